/*
 * Robolectric tests of the add and edit screens as reached from the main screen. setUp seeds two
 * rows, Aspirin and Bismuth, and sets promptnag to 4, and the tests then open a screen by the fab,
 * a menu item or a list tap. Each test fills fields, presses buttons or menu items, and checks the
 * snackbar text, whether the screen finishes, and the provider's rows. Some tests send AsyncTasks
 * into the background list so that they run only when runBackground is called. That lets a test
 * clear an earlier snackbar before a task's result shows. Others use waitFor to run the main
 * looper until a condition holds.
 */
package com.example.android.medlist1;

import static com.example.android.medlist1.TestSupport.insert;
import static com.example.android.medlist1.TestSupport.installHandler;
import static com.example.android.medlist1.TestSupport.letSnackbarsGo;
import static com.example.android.medlist1.TestSupport.listTexts;
import static com.example.android.medlist1.TestSupport.prefs;
import static com.example.android.medlist1.TestSupport.rows;
import static com.example.android.medlist1.TestSupport.shows;
import static com.example.android.medlist1.TestSupport.startNext;
import static com.example.android.medlist1.TestSupport.tap;
import static com.example.android.medlist1.TestSupport.text;
import static com.example.android.medlist1.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.AlarmClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.android.medlist1.data.MedListContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddAndEditTest {

    /**
     * The main screen started in setUp stays alive behind the screens it opens, so tests can check
     * that its list follows a save or a delete.
     */
    private MainActivity main;
    /** The screens' AsyncTasks, where a test holds them with ShadowPausedAsyncTask.overrideExecutor. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // SnackbarManager is a static singleton that outlives the previous test's looper, so it is
        // cleared first; otherwise a stale snackbar could block the ones this test waits for.
        TestSupport.resetSnackbars();
        // The last test starts this count at 2 and sees it stop at 4, so at 4 no add or edit help
        // snackbar covers the messages the tests look for.
        prefs().edit().putInt("promptnag", 4).commit();  // past the help snackbars
        // Inserted first into a fresh database, Aspirin gets id 1, which the test of a row deleted
        // meanwhile uses; it is also list position 0, ahead of Bismuth by name.
        insert("Prescription", "Aspirin", "81 mg", "daily");
        insert("Nonprescription", "Bismuth", "2 tabs", "as needed");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until both rows are shown, so the positions that openEdit clicks are valid.
        listTexts(main, 2);
    }

    private AddActivity openAdd() {
        // The click only records the started intent; startNext checks its class and then builds
        // the add screen from it.
        main.findViewById(R.id.fab).performClick();
        return startNext(main, AddActivity.class);
    }

    private EditActivity openEdit(int position) {
        ListView list = main.findViewById(R.id.listview_meds);
        // The adapter's row id goes with the click, and the edit screen opens on that row, as
        // editFillsInTheTappedRowAndSavesAChange checks by its fields.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return startNext(main, EditActivity.class);
    }

    /** Runs the held tasks in order, then whatever each starts, and lets each report. */
    private void runBackground() {
        // The loop takes the head before running it, so a task that queues another adds to the end
        // and is run on a later pass; it ends only when no task is left.
        while (!background.isEmpty()) {
            background.remove(0).run();
            // Advances the main looper by 20 ms of fake time so the result each task posts there,
            // such as a snackbar or finish, is delivered before the next task runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void fill(Activity screen, String med, String dose, String instr) {
        field(screen, R.id.edit_text_drug_name).setText(med);
        field(screen, R.id.edit_text_dosage).setText(dose);
        field(screen, R.id.edit_text_instr).setText(instr);
    }

    /**
     * Rows in the form TestSupport.rows gives, category|med|dose|instr, in id order.
     */
    private static final String ASPIRIN = "Prescription|Aspirin|81 mg|daily";
    private static final String BISMUTH = "Nonprescription|Bismuth|2 tabs|as needed";

    @Test
    public void addSavesTheTrimmedEntryAndTheListShowsIt() {
        // Holds the save's tasks so the first snackbar can time out before the result shows; one
        // queued behind another is held only weakly and could be dropped.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AddActivity add = openAdd();
        fill(add, "  Zinc ", " 50 mg", "with food  ");
        ((CheckBox) add.findViewById(R.id.check_box_nonprescription)).setChecked(true);
        add.findViewById(R.id.edit_button_save).performClick();
        letSnackbarsGo();  // the empty one of the passed checks
        runBackground();
        assertTrue(add.isFinishing());
        assertTrue(shows(add, "Zinc " + text(R.string.insert_success)));
        // Every field is stored trimmed: "  Zinc " becomes Zinc, " 50 mg" becomes 50 mg, "with
        // food  " becomes with food, and the checked box gives Nonprescription.
        assertEquals(Arrays.asList(ASPIRIN, BISMUTH, "Nonprescription|Zinc|50 mg|with food"), rows());
        // Zinc is the third row since the list orders by name; a row reads med, space, dose,
        // newline, instructions.
        assertEquals("Zinc 50 mg\nwith food", listTexts(main, 3).get(2));
    }

    @Test
    public void addNamesTheFirstEmptyFieldAndSavesNothingAndCancelCloses() {
        // The menu item is a second way to open the add screen besides the fab.
        shadowOf(main).clickMenuItem(R.id.action_add);
        AddActivity add = startNext(main, AddActivity.class);
        // Blanks count as empty. The second case empties both dose and instructions but expects
        // only the dose message, so only the first empty field is named.
        String[][] cases = {{"  ", "1", "x"}, {"Zinc", "", ""}, {"Zinc", "1", " "}};
        int[] messages = {R.string.validation_no_med, R.string.validation_no_dose, R.string.validation_no_instr};
        for (int i = 0; i < cases.length; i++) {
            fill(add, cases[i][0], cases[i][1], cases[i][2]);
            shadowOf(add).clickMenuItem(R.id.action_save);
            String message = text(messages[i]);
            waitFor(() -> shows(add, message));
            // Lets the message time out so the next case's snackbar shows at once instead of
            // queueing.
            letSnackbarsGo();
        }
        // None of the three refused saves closed the screen.
        assertFalse(add.isFinishing());
        add.findViewById(R.id.edit_button_cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList(ASPIRIN, BISMUTH), rows());
    }

    @Test
    public void addWarnsOfANameAlreadyInTheListAndSavesNothing() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        AddActivity add = openAdd();
        fill(add, "Aspirin", "100 mg", "at night");
        add.findViewById(R.id.edit_button_save).performClick();
        letSnackbarsGo();
        runBackground();  // the duplicate check, then whatever it starts
        // The name matches the seeded Aspirin row, so the save is refused with a message that
        // starts with the name, and the screen stays open.
        assertTrue(shows(add, "Aspirin " + text(R.string.validation_prev_entry)));
        assertFalse(add.isFinishing());
        assertEquals(Arrays.asList(ASPIRIN, BISMUTH), rows());
    }

    @Test
    public void editFillsInTheTappedRowAndSavesAChange() {
        // Position 1 is Bismuth, the nonprescription row, so its check box starts checked.
        EditActivity edit = openEdit(1);
        assertEquals("Bismuth", field(edit, R.id.edit_text_drug_name).getText().toString());
        assertEquals("2 tabs", field(edit, R.id.edit_text_dosage).getText().toString());
        assertEquals("as needed", field(edit, R.id.edit_text_instr).getText().toString());
        CheckBox nonprescription = edit.findViewById(R.id.check_box_nonprescription);
        assertTrue(nonprescription.isChecked());

        // The padded dose is stored as 1 tab, and unchecking the box stores the category as
        // Prescription.
        field(edit, R.id.edit_text_dosage).setText(" 1 tab ");
        nonprescription.setChecked(false);
        edit.findViewById(R.id.edit_button_save).performClick();
        // waitFor runs the main looper, sleeping between passes, until the save finishes the
        // screen.
        waitFor(edit::isFinishing);
        assertEquals(Arrays.asList(ASPIRIN, "Prescription|Bismuth|1 tab|as needed"), rows());
    }

    @Test
    public void editSavesNothingUnchangedOrEmptiedAndCancelCloses() {
        EditActivity edit = openEdit(0);
        // Aspirin, at position 0, is a prescription row, so the box starts unchecked.
        assertFalse(((CheckBox) edit.findViewById(R.id.check_box_nonprescription)).isChecked());
        // Saving with nothing changed gives save_changes_abort and, as the final rows show, writes
        // nothing.
        edit.findViewById(R.id.edit_button_save).performClick();
        waitFor(() -> shows(edit, text(R.string.save_changes_abort)));
        letSnackbarsGo();

        // An emptied field is refused with the same message as on the add screen.
        field(edit, R.id.edit_text_instr).setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> shows(edit, text(R.string.validation_no_instr)));
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.edit_button_cancel).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList(ASPIRIN, BISMUTH), rows());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRowFromTheList() {
        EditActivity edit = openEdit(0);
        // Delete first asks in an AlertDialog; its negative button closes it and leaves both rows.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // tap also idles the looper, since AlertDialog posts the button's listener there.
        tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(confirm.isShowing());
        assertEquals(Arrays.asList(ASPIRIN, BISMUTH), rows());

        shadowOf(edit).clickMenuItem(R.id.action_delete);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(edit::isFinishing);
        assertEquals(Collections.singletonList(BISMUTH), rows());
        // The main screen's list reloads to Bismuth alone.
        assertEquals(Collections.singletonList("Bismuth 2 tabs\nas needed"), listTexts(main, 1));
    }

    @Test
    public void saveAndDeleteOfARowDeletedMeanwhileSayTheyFailed() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        EditActivity edit = openEdit(0);
        // Removes Aspirin, id 1, behind the open edit screen, so the screen's later save and
        // delete find no row.
        edit.getContentResolver().delete(MedListContentProvider.buildMedicationID(1), null, null);
        field(edit, R.id.edit_text_dosage).setText("100 mg");
        edit.findViewById(R.id.edit_button_save).performClick();
        letSnackbarsGo();  // the one that says the change is being saved
        runBackground();
        // The update matched no row, so the screen reports save_changes_failure instead of
        // finishing.
        assertTrue(shows(edit, text(R.string.save_changes_failure)));
        letSnackbarsGo();
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        runBackground();
        // Confirming the delete of the missing row reports delete_failure and keeps the screen
        // open.
        assertTrue(shows(edit, text(R.string.delete_failure)));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void reminderSetsADailyAlarmNamedForTheMedWhenAnAlarmAppIsThere() {
        EditActivity edit = openEdit(0);
        // No app takes ACTION_SET_ALARM yet, so a toast says alarms are not available and nothing
        // starts.
        edit.findViewById(R.id.edit_button_set_reminder).performClick();
        assertEquals(text(R.string.alarms_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        installHandler(new Intent(AlarmClock.ACTION_SET_ALARM));
        // Both clock readings bracket the click, so the alarm time matches one of them even if the
        // minute turns during it.
        Calendar before = Calendar.getInstance();
        shadowOf(edit).clickMenuItem(R.id.action_alarms_set);
        Calendar after = Calendar.getInstance();
        Intent alarm = shadowOf(edit).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals("Aspirin", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        int hour = alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1);
        int minutes = alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1);
        assertTrue(hour + ":" + minutes, Arrays.asList(before, after).stream().anyMatch(c ->
                c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == minutes));
        // All seven days, Sunday first, are in EXTRA_DAYS, so the alarm repeats every day.
        assertEquals(new ArrayList<>(Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
                        Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY)),
                alarm.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS));

        // A blank name blocks the reminder with the same message as a blank save, and no intent
        // starts.
        field(edit, R.id.edit_text_drug_name).setText(" ");
        edit.findViewById(R.id.edit_button_set_reminder).performClick();
        waitFor(() -> shows(edit, text(R.string.validation_no_med)));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void addAndEditShowHelpWhileTheSharedCountIsWithinItsLimit() {
        // From 2, the add and edit help snackbars bring the shared count to 4, and another open of
        // the add screen leaves it there.
        prefs().edit().putInt("promptnag", 2).commit();
        AddActivity add = openAdd();
        waitFor(() -> shows(add, text(R.string.prompt_add_window)));
        letSnackbarsGo();
        EditActivity edit = openEdit(0);
        waitFor(() -> shows(edit, text(R.string.prompt_edit_window)));
        assertEquals(4, prefs().getInt("promptnag", -1));
        openAdd();
        assertEquals(4, prefs().getInt("promptnag", -1));
    }
}
