package com.example.android.medlist1;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

/*
    {@link MedListAdapter} exposes a list of meds
    from a {@link android.database.Cursor} to a {@link android.widget.ListView}.
 */

public class MedListAdapter extends CursorAdapter {

    /**
     * The fragment passes a null cursor and 0 flags. Rows appear only after swapCursor in
     * onLoadFinished.
     */
    public MedListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    // Prepares the Cursor passed for display in the ListView.
    private String convertCursorRowToUXFormat(Cursor cursor) {
        // Reads by the COL_MEDLIST_* indices, so it depends on the MEDLIST_COLUMNS order. Output
        // is med + " " + dose + "\n" + instructions, the same line layout as the share text.
        String med_name = cursor.getString(MainActivityFragment.COL_MEDLIST_MED_NAME);
        String dosage = cursor.getString(MainActivityFragment.COL_MEDLIST_DOSAGE);
        String instructions = cursor.getString(MainActivityFragment.COL_MEDLIST_INSTRUCTIONS);

        String medListRow = med_name + " " + dosage + "\n" + instructions;
        return medListRow;

    } // end of convertCursorRowToUXFormat method

    // newView is used when a new View item must be created; it inflates the list item layout.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        // The list_item_med root is not attached to parent; ListView adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_med,parent,false);

        return view;
    } // end of newView override method

    // bindView is used to connect the content the View (list_item.xml).
    @Override
    public void bindView(View view, Context context, Cursor cursor) { // View argument is the one created in newView

        // Assumes the list_item_med root is a TextView. Any other root throws ClassCastException.
        TextView tv = (TextView)view;

        tv.setText(convertCursorRowToUXFormat(cursor));

    } // end of bindView override method
}
