/*
 * Builds a confirmation dialog for deleting a record: newInstance packs a title string resource id
 * and a record id into the fragment arguments, and onCreateDialog reads the title back to build an
 * AlertDialog with negative and positive buttons.
 */
package com.example.android.medlist1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

// Create a DialogFragment to get confirmation before deleting a record

public class AlertDialogFragment extends DialogFragment {

    /**
     * Values go into the argument Bundle rather than fields, so the framework can recreate the
     * fragment with them after a configuration change; title must be a string resource id.
     */
    public static AlertDialogFragment newInstance(int title, String Id) {
        AlertDialogFragment frag = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("id", Id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Expects the "title" key written by newInstance.
        int title = getArguments().getInt("title");

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setNegativeButton(R.string.delete_alert_button_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .setPositiveButton(R.string.delete_alert_button_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }
                )

                .create();
    }


}
// end AlertDialogFragment Class
