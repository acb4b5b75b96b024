package com.example.android.medlist1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.medlist1.data.MedListContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the Robolectric tests: the app's data, its screens and what they show. */
final class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return context().getString(id);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static ContentValues values(String category, String med, String dose, String instr) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("med", med);
        values.put("dose", dose);
        values.put("instr", instr);
        return values;
    }

    /** Inserts a row through the provider, as the add screen does. */
    static void insert(String category, String med, String dose, String instr) {
        context().getContentResolver().insert(MedListContentProvider.CONTENT_URI,
                values(category, med, dose, instr));
    }

    /** Every row as "category|med|dose|instr", by id. */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context().getContentResolver().query(MedListContentProvider.CONTENT_URI,
                new String[] {"category", "med", "dose", "instr"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
            }
        }
        return rows;
    }

    /** Runs the main looper, on a clock that moves, until the condition holds or 10 s pass. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Taps the view, and lets a dialog button's listener run: AlertDialog posts it to the looper. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows that the list shows, once it shows the given count. */
    static List<String> listTexts(Activity main, int count) {
        ListView list = main.findViewById(R.id.listview_meds);
        waitFor(() -> list.getCount() == count && list.getChildCount() == count);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Whether a TextView in the activity's window, such as a snackbar's, shows the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forgets material's SnackbarManager, a singleton that outlives each test while the looper
     * messages that it waits for do not.
     */
    static void resetSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * Lets the snackbar on screen time out and leave, so that the next one shows at once. One that
     * waits behind another is held only weakly by SnackbarManager, and the app keeps none, so a
     * garbage collection while the first slides out drops it.
     */
    static void letSnackbarsGo() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Makes an app on the device take intents like this one. */
    static void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Activity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private TestSupport() {
    }
}
