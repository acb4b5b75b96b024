package com.example.android.medlist1;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.android.medlist1.data.MedListContentProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Screen for entering a new medication. Saving validates the fields, inserts the row through the
 * content provider on a background task, and closes the activity once a row id comes back.
 */
public class AddActivityFragment extends Fragment {

    private EditText mEditTxtMed;
    private EditText mEditTxtDose;
    private EditText mEditTxtInstr;
    private CheckBox mCbxCat;
    private Button mBtnCancel;
    private Button mBtnSave;
    private String mUrl;
    private String mMedName;
    private ContentValues mValues;  // the entry found valid, saved once the duplicate check finds no match
    public AddActivityFragment() {
    }

    @Override
    public void onCreate(Bundle sIS) {
        super.onCreate(sIS);
        // Needed so this fragment's save item appears in the options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater i)
    {
        super.onCreateOptionsMenu(m, i);      // Call the superclass method first
        i.inflate(R.menu.menu_add_fragment, m);       // Inflate the menu items

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();              // Get id of the selected item

        switch (id) {

            // The menu save item runs the same path as the save button.
            case R.id.action_save:
                saveMedItem();
                break;

        }
        return super.onOptionsItemSelected(item); // Call the superclass method
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add, container, false);

    // Add Ad
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    // Cancel Button handler
        mBtnCancel = rootView.findViewById(R.id.edit_button_cancel);
        // Cancel closes the host activity and writes nothing.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    //Connect the edit fields
        mEditTxtMed = rootView.findViewById(R.id.edit_text_drug_name);
        mEditTxtDose = rootView.findViewById(R.id.edit_text_dosage);
        mEditTxtInstr = rootView.findViewById(R.id.edit_text_instr);
        mCbxCat = rootView.findViewById(R.id.check_box_nonprescription);


    // Save button Handler
        mBtnSave = rootView.findViewById(R.id.edit_button_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedItem();
            } }); // end OnClickListener

        return rootView;
    }

    /**
     * Opens mUrl in a viewer. An empty value, null and the literal text "null" are all skipped, so
     * no intent is launched for them.
     */
    private void clickAd() {
        if (mUrl != null && !mUrl.isEmpty()) {
            if (!mUrl.equals("null")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(mUrl);
                i.setData(u);
                startActivity(i);
            }
        }
    }

    /**
     * Reads and trims the fields and starts the duplicate-name check. The row is saved only when
     * the not-null validation returns an empty message and the check finds no match.
     */
    private void saveMedItem() {
        Context context = getActivity(); // determine context used in below methods.

        String dose, instr;
        boolean inCat;
// Get edit field strings
        mMedName = mEditTxtMed.getText().toString().trim();
        ValidateMedItemTask validateItem = new ValidateMedItemTask();
        // The duplicate check runs in the background and reports any match through its own
        // snackbar, or else saves the entry that saveToDatabase left for it.
        validateItem.execute(mMedName);
        dose = mEditTxtDose.getText().toString().trim();
        instr = mEditTxtInstr.getText().toString().trim();
        inCat = mCbxCat.isChecked();
// Validate the entries
        String message = Utility.validateEntriesNotNull(context, mMedName, dose, instr);   // declare message - edit entries validated when saved
        // An empty message means validation passed. Any other text is shown and nothing is saved.
        if(message.equals("")) saveToDatabase(context, inCat, mMedName, dose, instr);
        Utility.showSnackbar(getContext(), getView(), message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // increment nag count when fragment loaded

        Context context = getContext();    //  context used in below methods.

        int PromptNagCount = Utility.getPromptNagCountPreference(context);
        // The prompt shows while the stored count is at most the limit from resources. Each
        // showing adds one, so the prompt stops once the count passes the limit. The edit screen
        // uses the same counter.
        if (PromptNagCount <= Integer.parseInt(getString(R.string.nag_limit_prompts))) {  // nag limit for prompts defined in string controls how often prompt is shown
            Utility.showSnackbar(context, getView(), getString(R.string.prompt_add_window)); // show prompt
            PromptNagCount++; // increment prompt
            Utility.setPromptNagCountPreference(context, PromptNagCount); // store new prompt count
        }
    }
    private void saveToDatabase(Context context, boolean inCat, String med, String dose, String instr)  {
// Helper function to save the entry found valid
        mMedName = med;
        String cat;
        // The category is stored as the resource text itself. The edit screen compares against
        // this text to set its checkbox.
        if (inCat) {cat =  context.getString(R.string.category_nonprescription); }
        else { cat = context.getString(R.string.category_prescription); }
        // These keys must match the provider's column names.
        ContentValues values = new ContentValues();
        values.put("category", cat);
        values.put("med", mMedName);
        values.put("dose", dose);
        values.put("instr", instr);
        mValues = values;  // the duplicate check's onPostExecute, which runs after this, saves it
    }

    // Task to validate uniqueness of med name -- cannot be run on UI thread
    public class ValidateMedItemTask extends AsyncTask<String, Void, Integer> {
        // check database for match on the name of medication. zero count indicates no duplicates exist
        @Override
        protected Integer doInBackground(String... params) {
            // the medication name being checked is the selection argument
            Uri checkUri = MedListContentProvider.CONTENT_URI;
            // The name is passed as a selection argument rather than built into the where clause,
            // so quotes in a name do not break the query.
            String selectionArgs [] = {params[0]};
            Cursor c = getActivity().getContentResolver().query(checkUri,null, "med = ?", selectionArgs,null);
            // Any row with the same name counts as a duplicate.
            int matchCount = c.getCount();
            c.close();
            return matchCount;   // send back a number
        }

        @Override
        protected void onPostExecute(Integer matchCount) {    // turn the match count into a message
            // "xxx" means there is no message. Only a found match replaces it.
            String message = "xxx";  // presume validated
            if(matchCount > 0) {   // match was found
                message = mMedName + " "+ getResources().getString(R.string.validation_prev_entry);
            }   else if (matchCount == null) {     // verify result is non null
                message = getResources().getString(R.string.validation_error);
            }
            if (!message.equals("xxx")) {        // perform snackbar
                Utility.showSnackbar(getContext(), getView(), message);
            } else if (mValues != null) {   // no match: save the entry found valid
                InsertMedItemTask saveMedItem = new InsertMedItemTask();
                saveMedItem.execute(mValues);
            }
            mValues = null;
    }
    }  //    end of AsyncTask

/**
 * Inserts one row. The last path segment of the returned URI is parsed as the new row id, and -1
 * is treated as failure.
 */
public class InsertMedItemTask extends AsyncTask<ContentValues, Void, Integer> {
    // Save the entry to database

    @Override
    protected Integer doInBackground(ContentValues... params) {

        Uri uri = MedListContentProvider.CONTENT_URI;
        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri response = contentResolver.insert(uri, params[0]);
        // The provider must return a URI that ends in a numeric segment, or parseInt throws.
        String postColumnID = response.getLastPathSegment(); // inserted row id decides what to display.
        int intPostColumnID = Integer.parseInt(postColumnID);
        return intPostColumnID;
    }

    @Override
    protected void onPostExecute(Integer intColumnID) {
        String message;
        Context context = getActivity();
        if(intColumnID  == -1) {
            message = context.getString(R.string.insert_failure);      // Database insert failed
        } else {
            message = mMedName + " "+ context.getString(R.string.insert_success); // insertion was successful
            getActivity().finish(); // everything cool so close window
        }
        Utility.showSnackbar(getContext(),getView(),message);
    }
}
}
