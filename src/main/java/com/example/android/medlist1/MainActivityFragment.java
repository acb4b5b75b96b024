package com.example.android.medlist1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.example.android.medlist1.data.MedListContentProvider;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A placeholder fragment containing a simple view.
 */
public class MainActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shows the med list from MedListContentProvider through a CursorLoader. It also builds the
     * share/export text, runs the nag prompts and loads the banner ad.
     */
    private static final String LOG_TAG = "MainActivityFragment";
    private MedListAdapter mMedListAdapter;
    /**
     * The same id is used for initLoader and restartLoader, so a restart replaces this loader
     * rather than adding one.
     */
    private static final int MEDLIST_LOADER = 0;

    /**
     * The order here defines the COL_MEDLIST_* indices below. MedListAdapter and the item click
     * handler read columns by index, not by name.
     */
    private static final String[] MEDLIST_COLUMNS = {
            "_id",
            "category",
            "med",
            "dose",
            "instr"
    };

    // These indices are tied to MEDLIST_COLUMNS.  If MEDLIST_COLUMNS changes, these
    // must change.
    static final int COL_MEDLIST_ID = 0;
    static final int COL_MEDLIST_CATEGORY = 1;
    static final int COL_MEDLIST_MED_NAME = 2;
    static final int COL_MEDLIST_DOSAGE = 3;
    static final int COL_MEDLIST_INSTRUCTIONS = 4;

    /**
     * Rebuilt on every onLoadFinished and empty until the first load. Both the share intent and
     * the export read this field.
     */
    private String mMedListStr = "";
    // The ShareActionProvider is declared here in order to gain access to the setShareIntent.
    // A "share provider" is not the same as the menu's share "intent" since it is an action
    // associated with a button that offers sharing but must be added to the action bar.
    private ShareActionProvider mShareActionProvider;
    /**
     * Starts with a space, so it sits apart from the indentation before it.
     */
    private static final String MEDLIST_SHARE_HASHTAG = " #ListMedsApp";

    public MainActivityFragment() {
    }

    // Monitors when Fragment is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);
    }
    // end of onCreate method


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_fragment, menu);

        // Hide the export menu item.
        MenuItem exportItem = menu.findItem(R.id.action_export);
        if (exportItem != null) {
            // Hidden, so no menu path reaches exportMedList. onOptionsItemSelected still handles
            // the id.
            exportItem.setVisible(false);
        }

        // Locate MenuItem with ShareActionProvider
        MenuItem menuItem = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        // Attach an intent to this ShareActionProvider.  You can update this at any time,
        // like when the user selects a new med entry that they want to share.
        if (mShareActionProvider != null ) {
            // The intent captures mMedListStr as it is now. If the menu is built before the load,
            // it starts empty until onLoadFinished replaces it.
            mShareActionProvider.setShareIntent(createShareMedListIntent());
        } else {
            Log.d(LOG_TAG, "Share Action Provider is null?");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            populateMedList();
        } else if (id == R.id.action_export) {
            exportMedList();
        } else if (id == R.id.action_recommend) {
            recommendToFriend();
        }
        // Returns true even for ids not handled here, so every item reaching the fragment counts
        // as consumed.
        return true;
    }


    // Invoked just after onCreate and returns the Fragment's layout.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The MedListAdapter will take data from the Cursor (source of data) and use it to
        // populate the list item views.
        // The adapter takes context (mainActivity) a Cursor and flags for how the adapter should
        // behave. We pass new MedListAdapter null cursor & 0 flags.
        // These will be populated via the LoaderManager onLoadFinished
        // This is a CursorAdapter (uses a Cursor object to bind data to a ListView) and is used
        // in this program because the data from the Content Provider returns a Cursor object.

        mMedListAdapter = new MedListAdapter(getActivity(),null,0);

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Get a reference to the ListView and attach the adapter to it
        ListView listView = rootView.findViewById(R.id.listview_meds);
        listView.setAdapter(mMedListAdapter);

        // AdMob banner code
        // Note: interstitial ads completed in MainActivity
        final List<String> testDeviceIds = Arrays.asList("ABCDEF012345");
        // The test-device configuration is global to MobileAds. It must be set before loadAd so
        // the request below uses it.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // END AdMob section

        // Handle a click on a list item by opening it for editing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // CursorAdapter returns a cursor at the correct position for getItem(), or null
                // if it cannot seek to that position.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                // The following are the possible keys for intent items.
                String rowID = cursor.getString(MainActivityFragment.COL_MEDLIST_ID);
                String medication = cursor.getString(MainActivityFragment.COL_MEDLIST_MED_NAME);
                String dosage = cursor.getString(MainActivityFragment.COL_MEDLIST_DOSAGE);
                String instructions = cursor.getString(MainActivityFragment.COL_MEDLIST_INSTRUCTIONS);
                String category = cursor.getString(MainActivityFragment.COL_MEDLIST_CATEGORY);
                // Only rows with a non-empty id open the editor. The id travels as a String in
                // EXTRA_TEXT, and the other columns use keys matching their column names.
                if (rowID != null && !rowID.equals("")) {

                    // Create an intent to use with the EditActivity.
                    Intent intent = new Intent(getActivity(), EditActivity.class)
                            .putExtra(Intent.EXTRA_TEXT, rowID)
                            .putExtra("med", medication)
                            .putExtra("dose", dosage)
                            .putExtra("instr", instructions)
                            .putExtra("category", category);

                    startActivity(intent);   // will invoke EditActivity
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the loader once. onStart restarts it, so the first start queries twice.
        getLoaderManager().initLoader(MEDLIST_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // restartLoader requeries on every start, so edits made in AddActivity or EditActivity
        // show when returning here.
        populateMedList();

        Activity thisActivity = getActivity();
        int nagCounter = Utility.getNagCountPreference(thisActivity);
        // The name prompt appears only while the counter is below the limit and no name is saved.
        // The counter rises only when the dialog opens, so a limit of 3 means at most three
        // prompts.
        if (nagCounter < Integer.parseInt(getString(R.string.nag_limit_name))) {
            if (Utility.getUserNamePreference(thisActivity).equals("")) {
                nagCounter = nagCounter + 1;
                Utility.setNagCountPreference (thisActivity,nagCounter);
                // Open Dialog for user to enter their name so it can be sent with the
                // email to family and friends.
                openUserNameDialog();
            }
        }

        // Display BRIEF help for using app ONLY IF prompt nag counter NOT reached
        int promptNagCounter = Utility.getPromptNagCountPreference(thisActivity);
        // Uses <=, so counting from 0 with a limit of 3 the snackbar appears four times.
        if (promptNagCounter <= Integer.parseInt(getString(R.string.nag_limit_prompts))) {
            Utility.showSnackbar(thisActivity, this.getView(), getString(R.string.prompt_main_window));
            promptNagCounter = promptNagCounter + 1;
            Utility.setPromptNagCountPreference(thisActivity, promptNagCounter);
        }
    }  // end onStart

    @Override
    public void onResume() {
        super.onResume();

        // If the nag count has been met (see nag_limit_recommend in strings.xml) then call
        // alertForRecommend. Otherwise bump up recommendNagCounter
        Context thisContext = getContext();
        int recommendNagCounter = Utility.getRecommendNagCountPreference(thisContext);
        // Same pattern as the interstitial: the counter must exceed the limit, and it is reset to
        // 0 before the dialog opens. With a limit of 4, the dialog comes on the sixth resume.
        if (recommendNagCounter > Integer.parseInt(getString(R.string.nag_limit_recommend))) {
            Utility.setRecommendNagCountPreference(thisContext,0);
            alertForRecommend();
        } else {
            recommendNagCounter = recommendNagCounter + 1;
            Utility.setRecommendNagCountPreference(thisContext,recommendNagCounter);
        }
    }

    /**
     * Discards the current loader's results and queries again with the current sort preference.
     */
    private void populateMedList () {
        getLoaderManager().restartLoader(MEDLIST_LOADER, null, this);
    }

    /**
     * Not cancelable, so the user must press save or cancel. Either button ends with the med-entry
     * toast.
     */
    private void openUserNameDialog() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        final View alertDialogView = factory.inflate(R.layout.prompt_name, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(alertDialogView);

        // get text (field where user enters their name) user entered in edittext field & display on screen
        final EditText userInput = alertDialogView.findViewById(R.id.editTextDialogUserInput);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.title_button_save),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String userName =  userInput.getText().toString();

                                //Display a result message stating if the name was saved, or wasn't
                                // Not saved can occur if input failed to be entered or if the save to
                                // Shared preferences failed.
                                String message = "";
                                // An empty name is reported and nothing is written.
                                if (userName.equals("")){ // Nothing was input so notify user
                                    message = getString(R.string.pref_name_not_entered);
                                } else if (Utility.validateStringForInvalidChars(getContext(), userName)) {
                                    message = userName + " " + getString(R.string.pref_name_invalid_chars);
                                } else { // Something was input so write it to Shared Preferences
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    SharedPreferences.Editor editor = prefs.edit();
                                    String keyName = getString(R.string.pref_name_key);
                                    editor.putString(keyName, userName);
                                    // commit is synchronous and returns whether the write
                                    // succeeded, which the message below reports. apply would give
                                    // no result.
                                    boolean saveResult = editor.commit();
                                    if (saveResult) { // Successful commit so Tell the user their name was saved
                                        message = userName + " " + getString(R.string.pref_name_saved);
                                    } else { // Commit failed so tell the user it wasn't saved
                                        message = userName + " " + getString(R.string.pref_name_save_failed);
                                    }
                                }

                                Utility.showSnackbar(getContext(), getView(), message);

                                // Shown after every save attempt, whatever the outcome.
                                Toast.makeText(getContext(),
                                        getString(R.string.pref_med_entry_prompt),
                                        Toast.LENGTH_LONG).show();
                            }
                        })
                .setNegativeButton(getString(R.string.title_button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Direct users to enter meds using the prompt below.
                                Toast.makeText(getContext(),
                                        getString(R.string.pref_med_entry_prompt),
                                        Toast.LENGTH_LONG).show();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    // End of openUserNameDialog()

    /** Returns a Share intent. In this app we use the "ACTION_SENDTO" intent and specify
     * the special email URI scheme so that only email apps handle it.
     */

    private Intent createShareMedListIntent() {

        // Builds the share email. With a saved name, the title is title_1 + " " + for + " " +
        // <name> + title_2 + " " + <date>. Without one, it is title_1 + title_2 + " " + <date>.
        String title = "";
        String subject = "";
        String userName = Utility.getUserNamePreference(getActivity());
        String dateStr = Utility.getFormattedTodayDate();

        // Prep the share Title line
        if (!userName.equals("")) {
            title = getString(R.string.share_title_1) + " "
                    + getString(R.string.share_title_for) + " "
                    + userName + getString(R.string.share_title_2)
                    + " " + dateStr;
            subject = userName + " " + getString(R.string.share_subject);}
        else {
            title = getString(R.string.share_title_1) + getString(R.string.share_title_2)
                    + " " + dateStr;
            subject = getString(R.string.share_subject);
        }
        String textBody = title + mMedListStr + "\n\n  " + MEDLIST_SHARE_HASHTAG;
        // ACTION_SENDTO with a bare "mailto:" limits handlers to email apps and sets no recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // email app
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, textBody);

        return emailIntent;
    } // end createShareMedListIntent

    /**
     * Builds the same text as the share email and writes it to a file on a background task.
     */
    private void exportMedList () {

        // On Android 6 or higher make sure write permission has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Stops with a toast when storage write permission is missing on Android 6+. Nothing
            // here requests the permission.
            Toast.makeText(getContext(), getContext().getString(R.string.permissions_message),
                    Toast.LENGTH_LONG).show();
            return;
        }

        String title = "";
        String userName = Utility.getUserNamePreference(getActivity());
        if (userName.equals("")) {
            // With no saved name, the title uses the export directory name in the name position.
            userName = getString(R.string.export_dir_name); // setup directory name for export file
        }
        String dateStrExport = Utility.getFormattedTodayDateExport(); // today's date for export
        String dateStr = Utility.getFormattedTodayDate(); // used on export of description text

        // Prep the Title line
        if (!userName.equals("")) {
            title = getString(R.string.share_title_1) + " "
                    + getString(R.string.share_title_for) + " "
                    + userName + getString(R.string.share_title_2)
                    + " " + dateStr;
        } else {
            title = getString(R.string.share_title_1) + getString(R.string.share_title_2)
                    + " "+ dateStr;
        }

        // Same body layout as createShareMedListIntent: title, med list, then the hashtag.
        title = title + mMedListStr + "\n\n  " + MEDLIST_SHARE_HASHTAG;

        // Call asynchronous task to export the data. Execute takes a String
        // array parameter containing the text to be exported
        String[] medListStr = {title};
        ExportMedListText exportTask = new ExportMedListText();
        // doInBackground gets this array as params, and only params[0] is written.
        exportTask.execute(medListStr);

        } // end exportMedList

    /*
    Method will:
    1. Prepare a friendly text message
    2. Start an email app to send it, if one is available ("mailto:" data limits the
        intent to activities that can handle email).
     */
    private void recommendToFriend() {
        String subject = getString(R.string.recommend_subject);
        String textBody = getString(R.string.recommend_text_1) + getString(R.string.recommend_text_2);

        Intent recommendIntent = new Intent(Intent.ACTION_SENDTO);
        recommendIntent.setData(Uri.parse("mailto:")); // email app
        recommendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        recommendIntent.putExtra(Intent.EXTRA_TEXT, textBody);
        // Checks for a handler first, because startActivity throws when no email app is installed.
        // With none, nothing happens.
        if (recommendIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(recommendIntent);
        }
    } // end recommendToFriend

    /**
     * Uses the platform AlertDialog, not the androidx one used for the name prompt.
     */
    public void alertForRecommend() {
        // Asks the user whether they would like to recommend this app to a friend.
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.recommend_alert_title)
                .setMessage(R.string.recommend_alert_message)
                .setNegativeButton(R.string.recomment_alert_button_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string.recommend_alert_button_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                recommendToFriend();
                            }
                        })
                .show();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sort order: Ascending, by category and med name or by med name, depending on
        // user settings.
        String sortOrder;
        boolean sortByCategory = Utility.getSortPreference(getActivity());
        if (sortByCategory) {
            // Sorts by category, then case-insensitively by med name within each category.
            sortOrder = "category ASC, med COLLATE NOCASE";
        } else {
            sortOrder = "med COLLATE NOCASE";
        }

        // CursorLoader(Context context, Uri uri, String[] projection, String selection,
        // String[] selectionArgs, String sortOrder)
        return new CursorLoader(
                getActivity(),
                MedListContentProvider.CONTENT_URI, // Table to Query from Content Provider
                MEDLIST_COLUMNS, // Columns to return (note we're not using any wildcards)
                null, // Columns for the "where" clause
                null, // Values for the "where" clause
                sortOrder // Sort Order for results as specified above
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Following constructs the med list string for use in menu item (share) and
        // for export.

        mMedListStr = ""; // reset any material previously here.
        // One block per row: "\n\n" + med + " " + dose + "\n" + instructions. A null column
        // appears as "null".
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i< cursor.getCount(); i++) {
                mMedListStr = mMedListStr + "\n\n" +
                        cursor.getString(COL_MEDLIST_MED_NAME) + " " +
                        cursor.getString(COL_MEDLIST_DOSAGE) + "\n" +
                        cursor.getString(COL_MEDLIST_INSTRUCTIONS);
                // Leaves the cursor past the last row. CursorAdapter moves to each position itself
                // before binding.
                cursor.moveToNext();
            }
        }

        // If onCreateOptionsMenu has already happened, we need to update the share intent now.
        if (mShareActionProvider != null) {
            // Needed when the menu was created before the load finished. Otherwise the share
            // intent keeps the old list text.
            mShareActionProvider.setShareIntent(createShareMedListIntent());
        }

        // swapCursor does not close the old cursor; the loader owns and closes it.
        mMedListAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mMedListAdapter.swapCursor(null);
    }

    /**
     * Writes params[0] to Downloads/<export_dir_name>/<name> <export date><export_file_type>, then
     * reports the result on the main thread.
     */
    public class ExportMedListText extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            Activity thisActivity = getActivity();
            try {
                // First setup filename to include the user's name
                String userName = Utility.getUserNamePreference(getActivity());
                if (userName.equals("")) {
                    userName = thisActivity.getString(R.string.export_dir_name);
                }
                String fileName = userName;
                fileName = fileName +" "+ Utility.getFormattedTodayDateExport() +
                        thisActivity.getText(R.string.export_file_type);

                // Now write the file to a subdirectory of the public Downloads
                // directory. If the path does not exist it is created.
                File downloadDir = Environment.
                        getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The directory always uses export_dir_name. The user name appears only in the
                // file name.
                File dir = new File(
                        downloadDir.toString() + "/" +
                                getText(R.string.export_dir_name));
                // The mkdirs result is ignored. If the directory is missing, FileWriter throws
                // IOException and the task returns false.
                dir.mkdirs(); // Makes the path if it doesn't exist
                File file = new File(dir, fileName);
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                // Write the text to be exported to the file.
                bufferedWriter.write(params[0]);
                bufferedWriter.flush();
                bufferedWriter.close();

                // Assure file is readable and writable after done with writing it
                if (!file.canRead()) {
                    file.setReadable(true);
                }
                if (!file.canWrite()) {
                    file.setWritable(true);
                }
                // Now add file to media scanner so the file will be visible to the user.
                String[] toBeScanned = new String[] {file.toString()};
                // Registers the file with the media scanner so it appears in file browsers and
                // over USB.
                MediaScannerConnection.scanFile(thisActivity, toBeScanned, null, null);

                return true;  // Success if no exceptions occurred
            } catch (IOException e) {
                // Only IOException is caught. Other exceptions end the task without a result
                // message.
                Log.e(LOG_TAG, getString(R.string.export_failure) + ". " + e.getMessage());
                return false;
            }
        } // end of doInBackGround

        @Override
        protected void onPostExecute(Boolean boolObj) {
            super.onPostExecute(boolObj);
            String message; // initialized in if then else below
            // boolObj is compared against the autoboxed true.
            if (boolObj.equals(true)) {
                message = getActivity().getString(R.string.export_success);
            } else {
                message = getActivity().getString(R.string.export_failure);
            }
            // Skipped when the view is gone, such as after a rotation during the export, so
            // nothing is shown then.
            if (getView() != null) { // Prevents exception if screen rotates while message displaying
                Utility.showSnackbar(getContext(), getView(), message);
            }
        }
    } // end of ExportMedListText class definition
}
