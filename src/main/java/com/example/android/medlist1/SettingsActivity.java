package com.example.android.medlist1;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/*
    Activity for settings that will modify shared preferences
*/

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);

        // Only the name preference gets a live summary. Binding fires the listener once with the
        // stored value, default "", so the summary shows before any change.
        bindPreferenceSummaryToValue(findPreference(getString(R.string.pref_name_key)));
    }

    /**
     * Attaches a listener that updates the preference's summary
     * to reflect its new value.
     */

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes
        preference.setOnPreferenceChangeListener(this);

        // Trigger the listener immediately with the preference's current value.
        onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // value must be non-null here; the initial call passes "" when nothing is stored.
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up correct display value in array of entries
            ListPreference listPreference = (ListPreference)preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // findIndexOfValue returns -1 for an unknown value, and the old summary is then kept.
            if (index >= 0) {
                preference.setSummary(listPreference.getEntries()[index]);
            }
        } else {
            preference.setSummary(stringValue);
        }
        // Returning true accepts every new value, so it is always saved.
        return true;
    }

}
