/*
 * Static helpers shared across the app: typed getters and setters over the default
 * SharedPreferences, date strings for display and export, checks on medication form input, and
 * small UI pieces (a coloured Snackbar and the about dialog). Every preference method opens the
 * default SharedPreferences from the given Context, so a getter and setter that use the same key
 * string ("nag", "adnag", "promptnag", "recommendnag", "addWindowAd", "oldOS") read and write one
 * stored value. The sort and user-name preferences take both key and default from string resources
 * instead. The class holds no fields; all state lives in preferences or in the views passed in.
 */
package com.example.android.medlist1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {



    /**
     * The resource default is text, so it becomes true only when it equals exactly "true"
     * (case-sensitive); any other text gives false. The default is used only while the key has
     * never been stored.
     */
    public static boolean getSortPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sortByCategoryDefault = context.getString(R.string.pref_sort_default);

        String prefKey = context.getString(R.string.pref_sort_key);
        boolean result = prefs.getBoolean(prefKey, sortByCategoryDefault.equals("true"));
        return result;
    }


    /**
     * Returns the stored name, or the resource default when the key is absent.
     */
    public static String getUserNamePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userNameDefault = context.getString(R.string.pref_name_default);
        String prefKey = context.getString(R.string.pref_name_key);
        String result = prefs.getString(prefKey, userNameDefault);
        return result;
    }


    /**
     * Reads the "nag" counter written by setNagCountPreference; 0 until the first write.
     */
    public static int getNagCountPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("nag", 0);
        return result;
    }

    /**
     * Defaults to true when "oldOS" has never been written, unlike the counters, which default to
     * 0.
     */
    public static boolean getOldAndroidOS(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = prefs.getBoolean("oldOS", true);
        return result;
    }

    /**
     * Reads the "adnag" counter written by setAdNagCountPreference; 0 until the first write.
     */
    public static int getAdNagCountPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("adnag", 0);
        return result;
    }

    /**
     * Reads the "promptnag" counter written by setPromptNagCountPreference; 0 until the first
     * write.
     */
    public static int getPromptNagCountPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("promptnag", 0);
        return result;
    }
    /**
     * Reads the "recommendnag" counter written by setRecommendNagCountPreference; 0 until the
     * first write.
     */
    public static int getRecommendNagCountPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("recommendnag", 0);
        return result;
    }

    /**
     * Reads the value stored by setAddWindowAdPreference; 0 until the first write.
     */
    public static int getAddWindowAdPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int result = prefs.getInt("addWindowAd", 0);
        return result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * getter called right after sees the new value, but the caller gets no success result.
     */
    public static void setAddWindowAdPreference(Context context, int loads) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("addWindowAd", loads);
        editor.apply();
    }




    /**
     * Same write pattern as setAddWindowAdPreference, for the "oldOS" key.
     */
    public static void setOldAndroidOS(Context context, boolean pref) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("oldOS", pref);
        editor.apply();
    }

    /**
     * Same write pattern, for the "nag" key read by getNagCountPreference.
     */
    public static void setNagCountPreference(Context context, int pref) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nag", pref);
        editor.apply();
    }


    public static void setAdNagCountPreference(Context context, int pref) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("adnag", pref);
        editor.apply();
    }



    public static void setPromptNagCountPreference(Context context, int pref) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("promptnag", pref);
        editor.apply();
    }

    public static void setRecommendNagCountPreference(Context context, int pref) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("recommendnag", pref);
        editor.apply();
    }
    //===================================================================================
    // DATE FORMAT
    //===================================================================================

    static String getFormattedTodayDate() {

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        String result = "";

        // Only the language code is compared, so any Spanish locale, whatever its country, takes
        // the fixed pattern.
        String language = Locale.getDefault().getLanguage();

        if (language.equals("es")) {
            // Uses the default locale, so the month abbreviation comes out in Spanish. The output
            // has the day without a leading zero, the abbreviated month, then the four-digit year.
            SimpleDateFormat esdf = new SimpleDateFormat("d MMM yyyy");
            result = esdf.format(today);
        } else {
            //default date format
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // Every other language gets that locale's own MEDIUM date style.
            result = df.format(today);
        }


        return result;
    }

    static String getFormattedTodayDateExport() {

        //hard coded to US Locale
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        String result = "";

            // Fixing Locale.US keeps digits and layout the same on every device. Fields run from
            // year down to minute on a 24-hour clock, so these strings sort as text in time order.
            SimpleDateFormat exportFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

         result = exportFormat.format(today);


        return result;
    }


    /**
     * Checks the fields in the order name, dose, instructions and returns the message for the
     * first empty one only. If name and dose are both empty, only the no-med message comes back.
     * Returns "" when all three are filled, so callers test the result for emptiness. Null and ""
     * are treated alike; whitespace-only text passes.
     */
    static String validateEntriesNotNull(Context context, String medName, String dose, String instr)
    {
        String msg="";
        if (medName == null || medName.equals("")) {
            msg = context.getString(R.string.validation_no_med);
        } else if (dose == null || dose.equals("")) {
            msg = context.getString(R.string.validation_no_dose);
        } else if (instr == null || instr.equals("")) {
            msg = context.getString(R.string.validation_no_instr);
        }


        return msg;
    }



    static boolean validateStringForInvalidChars(Context context,String input)
    {
        String illegalChars = context.getString(R.string.pref_text_illegal_chars);
        // The resource text is placed inside [ ] without escaping, so each character in it counts
        // as one illegal character. The text must be valid regex character-class syntax.
        String regex = "["+illegalChars+"]";


        Pattern pattern = Pattern.compile(regex);

        // Now create matcher object.
        Matcher m = pattern.matcher(input);


        //if findResult == true then there were illegal chars found in the string
        boolean findResult = m.find();
        // true means at least one illegal character appears anywhere in the input; false means the
        // input is acceptable.
        return findResult;

    }


    /**
     * Shows a long-duration Snackbar on the given view with its background painted in the accent
     * colour. The Context is used only for the colour lookup.
     */
    static void showSnackbar(Context context, View view, String msg) {

        int duration = Snackbar.LENGTH_LONG;
        Snackbar snackbar = Snackbar.make(view, msg, duration).setAction("Action", null);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));

        snackbar.show();

    }



    /**
     * Inflates the about layout, fills in the app's version name and makes the three link views
     * clickable. It then shows a cancelable dialog whose OK button only dismisses it.
     */
    static void showAboutDialog(final Context context)
    {

        LayoutInflater li = LayoutInflater.from(context);
        final View view = li.inflate(R.layout.about, null);

        AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(context);
        aboutBuilder.setView(view);


        TextView versionView = view.findViewById(R.id.textview_version_value);
        try {
            // getPackageInfo throws a checked exception, hence the try. On any failure the stack
            // trace is printed and the version view keeps its layout text.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;

            versionView.setText(version);
       }
        catch (Exception e) {
            e.printStackTrace();

        }

        TextView rateLinkView = view.findViewById(R.id.textview_rate_link);
        // LinkMovementMethod makes links inside the view's text respond to taps.
        rateLinkView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacyLinkView = view.findViewById(R.id.textview_privacy_link);
        privacyLinkView.setMovementMethod(LinkMovementMethod.getInstance());


        TextView upgradeLinkView = view.findViewById(R.id.textview_upgrade_link);
        upgradeLinkView.setMovementMethod(LinkMovementMethod.getInstance());


        // set dialog message
        aboutBuilder
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.about_button_label_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });


        // create alert dialog
        AlertDialog alertDialog = aboutBuilder.create();

        // show it
        alertDialog.show();

    }


    /**
     * MATCH_DEFAULT_ONLY limits the lookup to activities that accept CATEGORY_DEFAULT, the set
     * startActivity considers. Checking first lets callers avoid an ActivityNotFoundException.
     */
    static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, flags);
        return list.size() > 0;
    }



    // true for Android 2.3.x and 3.1 through 4.3.x
    static boolean checkAndroidVersion() {
        boolean result = false;
        // Compares the release text, not the SDK number. For example, "4.2.2" contains "4.2." and
        // gives true, while "4.4" matches none of the tests and gives false.
        String versionCheck = android.os.Build.VERSION.RELEASE;
        if(versionCheck.contains("2.3.") || versionCheck.equals("3.1") || versionCheck.contains("3.1.") ||
                versionCheck.equals("3.2") || versionCheck.contains("3.2.") || versionCheck.equals("4.0") ||
                versionCheck.contains("4.0.") || versionCheck.equals("4.1") || versionCheck.contains("4.1.") ||
                versionCheck.equals("4.2") || versionCheck.contains("4.2.") || versionCheck.equals("4.3") ||
                versionCheck.contains("4.3.")) {
            result = true;
        }

        return result;
    }

}
