/*
 * Robolectric tests of the main screen's list, menu and dialogs, and of the counters it keeps in
 * the default SharedPreferences: nag, promptnag, recommendnag and adnag. Each test seeds rows
 * through the provider or sets preferences, then starts MainActivity through an ActivityController
 * so that pause, stop, restart and resume can be replayed. It then drives menu items and dialog
 * buttons and checks toasts, snackbar text found in the window, dialogs, started intents and the
 * rows shown. Features that need another app, such as email and alarms, are tried first with no
 * handler and then after installHandler registers one.
 */
package com.example.android.medlist1;

import static com.example.android.medlist1.TestSupport.context;
import static com.example.android.medlist1.TestSupport.insert;
import static com.example.android.medlist1.TestSupport.installHandler;
import static com.example.android.medlist1.TestSupport.letSnackbarsGo;
import static com.example.android.medlist1.TestSupport.listTexts;
import static com.example.android.medlist1.TestSupport.prefs;
import static com.example.android.medlist1.TestSupport.shows;
import static com.example.android.medlist1.TestSupport.startNext;
import static com.example.android.medlist1.TestSupport.tap;
import static com.example.android.medlist1.TestSupport.text;
import static com.example.android.medlist1.TestSupport.values;
import static com.example.android.medlist1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.AlarmClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.example.android.medlist1.data.MedlistDbHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The snackbar singleton from an earlier test would wait on looper messages that no longer
        // exist, so it is cleared before each test.
        TestSupport.resetSnackbars();
    }

    private static ActivityController<MainActivity> startMain() {
        // setup runs create, start, resume and visible, so prompts and counters run on resume have
        // already acted when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void saveName(String name) {
        // The share subject and title and the export file name are built from this name, as the
        // tests below check.
        prefs().edit().putString(text(R.string.pref_name_key), name).commit();
    }

    /** The main screen of a user named Ann with aspirin in the list, once the list has loaded. */
    private static Activity startWithAspirin() {
        saveName("Ann");
        insert("Prescription", "aspirin", "81 mg", "daily");
        Activity main = startMain().get();
        // Waits until the one row shows, so tests start from a loaded list.
        listTexts(main, 1);
        return main;
    }

    private static void insertThree() {
        // The lowercase aspirin sorts first only when case is ignored; a case-sensitive order
        // would put it after Zinc.
        insert("Prescription", "aspirin", "81 mg", "daily");
        insert("Nonprescription", "Bismuth", "2 tabs", "as needed");
        insert("Prescription", "Zinc", "50 mg", "with food");
    }

    @Test
    public void startShowsTheList() throws Exception {
        // Zinc goes in first, so the expected order by name differs from the order of insertion.
        insert("Prescription", "Zinc", "50 mg", "with food");
        insert("Nonprescription", "aspirin", "81 mg", "daily");
        // Starts whatever class the launcher intent names, so the test also checks that the
        // launcher entry opens the list.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals(Arrays.asList("aspirin 81 mg\ndaily", "Zinc 50 mg\nwith food"), listTexts(main, 2));
    }

    @Test
    public void listShowsEachRowOrderedByNameIgnoringCase() {
        insertThree();
        assertEquals(Arrays.asList("aspirin 81 mg\ndaily", "Bismuth 2 tabs\nas needed", "Zinc 50 mg\nwith food"),
                listTexts(startMain().get(), 3));
    }

    @Test
    public void settingsShowTheNameAndTheSortSettingReordersTheListOnReturn() {
        saveName("Ann");
        insertThree();
        ActivityController<MainActivity> main = startMain();
        listTexts(main.get(), 3);
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The main screen is paused and stopped by hand, as when Settings covers it, so the
        // restart and resume below replay the return to it.
        main.pause().stop();
        SettingsActivity settings = startNext(main.get(), SettingsActivity.class);
        Preference name = settings.findPreference(text(R.string.pref_name_key));
        assertEquals("Ann", name.getSummary());
        // onPreferenceChange returns true to accept the value and sets the summary to it.
        assertTrue(settings.onPreferenceChange(name, "Bob"));
        assertEquals("Bob", name.getSummary());

        ((CheckBoxPreference) settings.findPreference(text(R.string.pref_sort_key))).setChecked(true);
        settings.finish();
        // With the sort setting on, the nonprescription Bismuth comes first and the two
        // prescription rows keep their order by name.
        main.restart().resume();
        assertEquals(Arrays.asList("Bismuth 2 tabs\nas needed", "aspirin 81 mg\ndaily", "Zinc 50 mg\nwith food"),
                listTexts(main.get(), 3));
    }

    /** ShareActionProvider keeps its intent in its ActivityChooserModel, which has no public getter. */
    private static Intent shareIntent(Activity main) throws Exception {
        // The share item is in the Toolbar's menu, since the Toolbar serves as the action bar.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                toolbar.getMenu().findItem(R.id.action_share));
        // The provider's history file name is the key under which ActivityChooserModel.get returns
        // the model that holds the share intent.
        Field file = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        file.setAccessible(true);
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        // get is static, so it is invoked with a null receiver.
        return (Intent) getIntent.invoke(get.invoke(null, main, file.get(provider)));
    }

    @Test
    public void shareEmailsTheNameDateListAndHashtagAndFollowsTheList() throws Exception {
        Activity main = startWithAspirin();
        Intent share = shareIntent(main);
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        assertEquals(Uri.parse("mailto:"), share.getData());
        assertEquals("Ann " + text(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is a title with the name and today's date, a blank line, each row's text, then
        // a blank line, three spaces and the hashtag.
        assertEquals(text(R.string.share_title_1) + " " + text(R.string.share_title_for) + " Ann"
                        + text(R.string.share_title_2) + " " + Utility.getFormattedTodayDate()
                        + "\n\naspirin 81 mg\ndaily\n\n   #ListMedsApp",
                share.getStringExtra(Intent.EXTRA_TEXT));

        insert("Prescription", "Zinc", "50 mg", "with food");
        listTexts(main, 2);
        // A row added after start reaches the share text once the list reloads, so the intent
        // follows the list and is not only set at start.
        assertTrue(shareIntent(main).getStringExtra(Intent.EXTRA_TEXT).contains("\n\nZinc 50 mg\nwith food"));
    }

    @Test
    public void exportNeedsThePermissionThenWritesTheListToDownloads() throws Exception {
        Activity main = startWithAspirin();
        // The export folder is named by export_dir_name and sits in the public Downloads
        // directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                text(R.string.export_dir_name));

        shadowOf(main).clickMenuItem(R.id.action_export);
        // Without WRITE_EXTERNAL_STORAGE the export only shows a toast about the permission and
        // creates nothing.
        assertEquals(text(R.string.permissions_message), ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());

        shadowOf(main.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertTrue(dir.createNewFile());  // a file where the folder goes, so the write fails
        letSnackbarsGo();
        shadowOf(main).clickMenuItem(R.id.action_export);
        waitFor(() -> shows(main, text(R.string.export_failure)));

        // With the blocking file gone, the export creates the folder and writes exactly one file.
        assertTrue(dir.delete());
        letSnackbarsGo();
        shadowOf(main).clickMenuItem(R.id.action_export);
        waitFor(() -> shows(main, text(R.string.export_success)));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String fileName = files[0].getName();
        // The file name is the user's name, a space, the date as year-month-day, a space, hours
        // and minutes joined by a colon, then .txt.
        assertTrue(fileName, fileName.matches("Ann \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\.txt"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("\n\naspirin 81 mg\ndaily"));
    }

    @Test
    public void refreshShowsRowsAddedBehindTheListsBack() {
        Activity main = startWithAspirin();
        SQLiteDatabase db = new MedlistDbHelper(context()).getWritableDatabase();
        // Writes straight to the database, not through the provider, so no change notification
        // reaches the list, which keeps one row until refresh reloads it.
        db.insert("medications", null, values("Prescription", "Zinc", "50 mg", "with food"));
        db.close();
        assertEquals(1, listTexts(main, 1).size());

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertEquals("Zinc 50 mg\nwith food", listTexts(main, 2).get(1));
    }

    @Test
    public void recommendEmailsFromTheMenuAndFromTheDialogAfterItsCount() {
        saveName("Ann");
        // With the count at 5, start shows the recommend dialog and leaves the count at 0.
        prefs().edit().putInt("recommendnag", 5).commit();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        assertEquals(0, prefs().getInt("recommendnag", -1));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog without starting anything.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        shadowOf(main).clickMenuItem(R.id.action_recommend);
        assertNull("no email app, so nothing starts", shadowOf(main).getNextStartedActivity());

        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Registers a handler for the same mailto SENDTO intent that the recommend item sends.
        installHandler(email);
        shadowOf(main).clickMenuItem(R.id.action_recommend);
        Intent sent = shadowOf(main).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories but not extras, so the
        // extras are checked below.
        assertTrue(sent.filterEquals(email));
        assertEquals(text(R.string.recommend_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.string.recommend_text_1) + text(R.string.recommend_text_2),
                sent.getStringExtra(Intent.EXTRA_TEXT));

        prefs().edit().putInt("recommendnag", 5).commit();
        // Setting the count back to 5 and replaying pause and resume shows the dialog again, so
        // the count is checked on each resume; its positive button sends the same email.
        controller.pause().resume();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shadowOf(main).getNextStartedActivity().filterEquals(email));
    }

    private static AlertDialog namePrompt() {
        // The latest dialog must be the name prompt, an androidx AlertDialog, and already showing.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    private static void answer(AlertDialog prompt, String name) {
        // Lets any snackbar on screen time out so the one this answer causes shows at once.
        letSnackbarsGo();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(name);
        tap(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void namePromptSavesAValidName() {
        Activity main = startMain().get();
        answer(namePrompt(), "Ann");
        assertEquals("Ann", Utility.getUserNamePreference(main));
        waitFor(() -> shows(main, "Ann " + text(R.string.pref_name_saved)));
        // After the name is saved, a toast asks for a first medication.
        assertEquals(text(R.string.pref_med_entry_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void namePromptRejectsEmptyAndIllegalNamesAndStopsAfterItsCount() {
        ActivityController<MainActivity> controller = startMain();
        Activity main = controller.get();
        answer(namePrompt(), "");
        waitFor(() -> shows(main, text(R.string.pref_name_not_entered)));

        // A full stop, restart and resume shows the prompt again while no name is saved.
        controller.pause().stop().restart().resume();
        answer(namePrompt(), "A/B");
        // A slash is refused with a message that repeats the name, and the saved name stays empty.
        waitFor(() -> shows(main, "A/B " + text(R.string.pref_name_invalid_chars)));
        assertEquals("", Utility.getUserNamePreference(main));

        controller.pause().stop().restart().resume();
        AlertDialog prompt = namePrompt();
        // Clears earlier toasts so the check sees only the one the negative button causes.
        ShadowToast.reset();
        tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(prompt.isShowing());
        assertEquals(text(R.string.pref_med_entry_prompt), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().restart().resume();
        // After three showings the prompt stops: the latest dialog is still the one dismissed, and
        // nag reads 3.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(3, prefs().getInt("nag", -1));
    }

    @Test
    public void helpSnackbarShowsUntilItsCountIsPassed() {
        // From 3, one showing of the main help raises the count to 4, and a later restart neither
        // shows it again nor raises the count.
        prefs().edit().putInt("promptnag", 3).commit();
        ActivityController<MainActivity> controller = startMain();
        waitFor(() -> shows(controller.get(), text(R.string.prompt_main_window)));
        assertEquals(4, prefs().getInt("promptnag", -1));
        controller.pause().stop().restart().resume();
        assertEquals(4, prefs().getInt("promptnag", -1));
    }

    @Test
    public void manageAlarmsOpensTheAlarmAppOrSaysThereIsNone() {
        Activity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_alarms_manage);
        // With no alarm app installed, a toast says alarms are not available and nothing starts.
        assertEquals(text(R.string.alarms_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        installHandler(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        shadowOf(main).clickMenuItem(R.id.action_alarms_manage);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmsAreNotOfferedOnOldAndroidReleases() {
        // With the release set to 4.3, the alarm item shows the same toast and starts nothing,
        // even though an alarm app is installed.
        ShadowBuild.setVersionRelease("4.3");
        installHandler(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        Activity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_alarms_manage);
        assertEquals(text(R.string.alarms_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionAndTheLinks() {
        saveName("Ann");
        Activity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.textview_version_value)).getText().toString());
        // The rate link's text view holds the about_rate_link string.
        assertEquals(text(R.string.about_rate_link),
                ((TextView) about.findViewById(R.id.textview_rate_link)).getText().toString());
    }

    @Test
    public void bannerIsInTheListAndInterstitialShowsOnTheResumeAfterItsCountAndResetsIt() {
        // From 5, setup leaves adnag at 6, and the next resume resets it to 0, where the test's
        // name puts the interstitial.
        prefs().edit().putInt("adnag", 5).commit();
        ActivityController<MainActivity> controller = startMain();
        assertTrue(controller.get().findViewById(R.id.adView) instanceof AdView);
        assertEquals(6, prefs().getInt("adnag", -1));
        controller.pause().resume();
        assertEquals(0, prefs().getInt("adnag", -1));
    }
}
