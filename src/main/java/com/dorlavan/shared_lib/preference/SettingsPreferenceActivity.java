/*
 * Base for settings screens. While the screen is resumed, it updates each list preference's
 * summary to its chosen entry whenever the stored value changes. A static set holds the keys whose
 * changes BaseActivity passes on to its subclass. pref_language is always in that set, and
 * subclasses add more with trackKey. addLanguagePreference builds the language list from the app's
 * languages array and tracks its key.
 */
package com.dorlavan.shared_lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.dorlavan.shared_lib.R;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Settings screen base: keeps list summaries up to date and passes changes of tracked keys on to
 * the open screens (BaseActivity.onPrefChanged).
 */
public class SettingsPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The set is static, so it is shared by all instances and read by BaseActivity through
     * isTracked. It only grows and is never cleared.
     */
    private static final Set<String> trackedKeys = new HashSet<>();

    static {
        trackedKeys.add("pref_language");
    }

    public static boolean is24HourFormat(Context context) {
        // A stored choice wins. With none stored, the system's 24-hour setting is used.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_use_24hourformat", DateFormat.is24HourFormat(context));
    }

    public static boolean isTracked(String key) {
        return trackedKeys.contains(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so summaries only update while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Adds the "pref_language" list: the system's language, then each language the app ships
     * strings for.
     */
    protected void addLanguagePreference(PreferenceCategory category) {
        String[] languages = getResources().getStringArray(R.array.languages);
        // Both arrays are one longer than the languages array, because slot 0 holds the
        // system-language choice "default".
        String[] entries = new String[languages.length + 1];
        String[] values = new String[languages.length + 1];
        entries[0] = getString(R.string.language_default);
        values[0] = "default";
        for (int i = 0; i < languages.length; i++) {
            Locale locale = new Locale(languages[i]);
            // Each language is named in its own language, so "fr" is shown as "français".
            entries[i + 1] = locale.getDisplayName(locale);
            values[i + 1] = languages[i];
        }
        ListPreference listPreference = new ListPreference(this);
        listPreference.setKey("pref_language");
        listPreference.setTitle(R.string.pref_language);
        listPreference.setDialogTitle(R.string.pref_language);
        listPreference.setEntries(entries);
        listPreference.setEntryValues(values);
        listPreference.setDefaultValue("default");
        category.addPreference(listPreference);
        updateSummary(listPreference);
        trackKey("pref_language");
    }

    protected void updateSummary(ListPreference listPreference) {
        // getEntry gives the entry that matches the current value, so the summary shows the
        // visible label and not the stored code.
        listPreference.setSummary(listPreference.getEntry());
    }

    protected void trackKey(String key) {
        trackedKeys.add(key);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys that are not on this screen give null, which fails the instanceof check and is
        // skipped.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            updateSummary((ListPreference) preference);
        }
    }
}
