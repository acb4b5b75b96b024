package com.example.android.medlist1;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.android.medlist1.data.MedListContentProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edit screen for an existing medication. The fields are filled from the launching intent. Save
 * and delete go through the content provider, and reminders go through an alarm clock app.
 */
public class EditActivityFragment extends Fragment  {

    private EditText mEditTxtMed;
    private EditText mEditTxtDose;
    private EditText mEditTxtInstr;
    private CheckBox mCbxNonPrescr;
    private Button btnCancel;
    private Button btnSave;
    private Button btnSetAlarm;
    private String mIdStr;
    private String mMedNameStr;
    private String mDoseStr;
    private String mInstrStr;
    private String mCatStr;

    public EditActivityFragment (){}

    @Override
    public void onCreate(Bundle sIS) {
        super.onCreate(sIS);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater i)
    {
        super.onCreateOptionsMenu(m, i);      // Call the superclass method first
        i.inflate(R.menu.menu_edit_fragment, m);       // Inflate the menu items

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();              // Get id of the selected item

        switch (id) {
            case R.id.action_delete:
                alertForDelete();
                break;
            case R.id.action_save:
                saveMedItemEdits();
                break;

            case R.id.action_alarms_set:
                setReminder();
                break;
        }
        // Returning true marks every menu item as handled here, so none is passed on to the
        // superclass.
        return true;
    }

    @Override
    public View  onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_edit, container, false);

        //get the Ad and show on screen
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Get the intent used to start this activity, retrieve the data and display on screen
        Intent intent = getActivity().getIntent();
        // The fields are only connected when the intent carries the record id in EXTRA_TEXT. Save
        // and reminder use those fields, so this screen must be started with that extra.
        if (intent != null && intent.hasExtra(Intent.EXTRA_TEXT)) { // extra ID in EXTRA_TEXT -- for getting existing fields to edit
            mIdStr = intent.getStringExtra(Intent.EXTRA_TEXT);

            // The med, dose, instr and category extras are expected to be present. Category is
            // compared with equals below, so a missing one throws.
            mMedNameStr = intent.getExtras().getString("med");
            mDoseStr = intent.getExtras().getString("dose");
            mInstrStr = intent.getExtras().getString("instr");
            mCatStr = intent.getExtras().getString("category");

// Connect the EditText fields
            mEditTxtMed = rootView.findViewById(R.id.edit_text_drug_name);
            mEditTxtMed.setText(mMedNameStr);    // place text in edit field

            mEditTxtDose = rootView.findViewById(R.id.edit_text_dosage);
            mEditTxtDose.setText(mDoseStr);

            mEditTxtInstr = rootView.findViewById(R.id.edit_text_instr);
            mEditTxtInstr.setText(mInstrStr);

            mCbxNonPrescr = rootView.findViewById(R.id.check_box_nonprescription);
// Check the box for nonprescription entries
            if(mCatStr.equals(getActivity().getString(R.string.category_nonprescription))) {
                mCbxNonPrescr.setChecked(true);}
            else {
                mCbxNonPrescr.setChecked(false);
            }
        }

// Just get out with nothing done
        btnCancel =   rootView.findViewById(R.id.edit_button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The Save Button associated with the Edit activity
        btnSave =   rootView.findViewById(R.id.edit_button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedItemEdits();
            }
        });

        // button for setting reminder alarm -- set in private method, using intent
        btnSetAlarm =   rootView.findViewById(R.id.edit_button_set_reminder);
        btnSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReminder();
            }
        });
        return rootView;
    }

    private void saveMedItemEdits() {
        // Determine edit completion state, extract values from fields
        String mMedNameEdit = mEditTxtMed.getText().toString().trim();
        String mDoseEdit = mEditTxtDose.getText().toString().trim();
        String mInstrEdit = mEditTxtInstr.getText().toString().trim();
        String mCatEdit = getActivity().getString(R.string.category_prescription);
        if (mCbxNonPrescr.isChecked()) {
            mCatEdit = getActivity().getString(R.string.category_nonprescription);

        }
        boolean editChange = false; // unchanged unless a field differs from the loaded value
        // Only the name is compared against a trimmed loaded value. Dose and instructions are
        // compared with the loaded values as they are.
        if (!mMedNameEdit.equals(mMedNameStr.trim())) editChange = true;
        if (!mDoseEdit.equals(mDoseStr)) editChange = true;
        if (!mInstrEdit.equals(mInstrStr)) editChange = true;
        if (!mCatEdit.equals(mCatStr)) editChange = true;

        // Determine completeness, if ready - save
        String message = Utility.validateEntriesNotNull(getActivity(), mMedNameEdit, mDoseEdit, mInstrEdit);
        // If nothing changed and validation passed, nothing is written and only a message is
        // shown.
        if (!editChange && message.equals("")) {
            message = getActivity().getString(R.string.save_changes_abort);
        }                 // If no change, no save to data is performed
        else if (message.equals(""))
        {  // If entries changed and validation is passed, save values

            message = getActivity().getString(R.string.save_changes_proceed);
            ContentValues values = new ContentValues();
            // The update URI is built from this id, so it stays as loaded.
            values.put("_id", mIdStr); // ID always needed for update -- never changed
            values.put("category", mCatEdit);
            values.put("med", mMedNameEdit);
            values.put("dose", mDoseEdit);
            values.put("instr", mInstrEdit);
            ChangeMedItemTask changeItem = new ChangeMedItemTask();
            changeItem.execute(values);
        }
        Utility.showSnackbar(getContext(), getView(), message); // show snack bar message
    }

    @Override
    public void onStart() {
        super.onStart();
        // increment nag count only when the fragment is actually ready to use and displayed on the screen

        Context context = getContext();    //  context used in below methods.

        int PromptNagCount = Utility.getPromptNagCountPreference(context);
        if (PromptNagCount <= Integer.parseInt(getString(R.string.nag_limit_prompts))) {  // nag limit for prompts defined in string controls how often prompt is shown

            Utility.showSnackbar(context, getView(), getString(R.string.prompt_edit_window));

            PromptNagCount++; // increment prompt
            Utility.setPromptNagCountPreference(context, PromptNagCount); // store new prompt count
        }


    }

    public void alertForDelete() {
        // Prepare the AlertDialog message using the alert builder, providing dialog output
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_alert_title)
                .setMessage(R.string.delete_alert_message)

                .setNegativeButton(R.string.delete_alert_button_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string.delete_alert_button_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The id arrives as text and is parsed here. A non-numeric value
                                // throws.
                                int ID = Integer.parseInt(mIdStr);
                                DeleteMedItemTask deleteMedItem = new DeleteMedItemTask();
                                deleteMedItem.execute(ID);
                                dialog.cancel();

                            }
                        }) .show();  // Delete runs in background, result displayed in onPostExecute
        }

// Method to hand a repeating reminder alarm to the alarm clock app
    private void setReminder() {
        Context context = getContext();
        // On older Android releases a toast is shown and no alarm is set.
        if (Utility.getOldAndroidOS(getContext())) {  // block use on old Android versions
            Toast toast = Toast.makeText(context, getText(R.string.alarms_not_available), Toast.LENGTH_LONG);
            toast.show();
          return;   // return with no other action
        }
            String subject = mEditTxtMed.getText().toString().trim();
            if (!subject.equals("")) {
                Calendar cal = Calendar.getInstance();
                // HOUR runs from 0 to 11, so 12 is added for PM to get a 24-hour value. For
                // example, 3:20 PM gives hour 15 and minutes 20.
                int hour = cal.get(Calendar.HOUR);
                int minutes = cal.get(Calendar.MINUTE);
                int amPM = cal.get(Calendar.AM_PM);
                if (amPM == Calendar.PM) hour = hour + 12;
                // Listing all seven days makes the alarm repeat daily at the current time.
                ArrayList<Integer> days = new ArrayList<>();
                days.add(Calendar.SUNDAY);
                days.add(Calendar.MONDAY);
                days.add(Calendar.TUESDAY);
                days.add(Calendar.WEDNESDAY);
                days.add(Calendar.THURSDAY);
                days.add(Calendar.FRIDAY);
                days.add(Calendar.SATURDAY);
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, subject);
                intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
                intent.putExtra(AlarmClock.EXTRA_DAYS, days);

                // The alarm intent is started only when some app can handle it. Otherwise a toast
                // is shown.
                if (Utility.isIntentAvailable(context, intent)) {
                    startActivity(intent);
                }       else {
                    Toast toast = Toast.makeText(context, getText(R.string.alarms_not_available), Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {  //  Send user back to fix the incomplete fields
                Utility.showSnackbar(context, getView(), getString(R.string.validation_no_med));
            }
        }


    /**
     * Deletes one row by id in the background. Exactly one deleted row closes the activity. Any
     * other count shows a failure message.
     */
    public class DeleteMedItemTask extends AsyncTask<Integer, Void, Integer> {

        @Override  // params will be the integer ID, encoded into URI
        protected Integer doInBackground(Integer... params) {

            Uri deleteuri =  MedListContentProvider.buildMedicationID(params[0]);
            int numdel =  getActivity().getContentResolver().delete(deleteuri, null, null);
            return numdel;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            String message = "";

            if (i == 1) {
                getActivity().finish(); // close edit activity and return to main
            } else {
                message = getActivity().getString(R.string.delete_failure);
            }
            if(!message.equals("")) { Utility.showSnackbar(getContext(), getView(), message); }
        }

    }

    /**
     * Updates the row addressed by the id in the values. Exactly one updated row closes the
     * activity. Any other count shows a failure message.
     */
    public class ChangeMedItemTask extends AsyncTask<ContentValues, Void, Integer> {
        private final String LOG_TAG = ChangeMedItemTask.class.getSimpleName();

        @Override  // the ID from the values is encoded into URI
        protected Integer doInBackground(ContentValues... params) {

            // getAsInteger converts the id stored as a string under "_id".
            Uri updateuri =  MedListContentProvider.buildMedicationID(params[0].getAsInteger("_id"));
            int num = getActivity().getContentResolver().update(updateuri , params[0], null, null);
            return num;
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            String message = "";

            if(i == 1) {
                getActivity().finish(); // close edit activity and return to main
            }       else {  message = getActivity().getString(R.string.save_changes_failure); }    // update of the record failed
            if(!message.equals("")) {Utility.showSnackbar(getContext(), getView(), message);}


        }

    }

}
