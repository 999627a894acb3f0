/*
 * Builds the settings screen from XML and adds a language choice to the "other" category. Labels
 * for three list preferences are made from the unit strings, while their stored values stay in
 * seconds. One item is coloured red and opens NotWorkAlarmActivity when tapped. Preference changes
 * are passed to the base class first, and then the window brightness or the alarm service are
 * updated here.
 */
package com.dorlavan.alarmclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.service.AlarmService;
import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;
import com.dorlavan.shared_lib.smallclass.NotWorkAlarmActivity;

public class PreferencesActivity extends SettingsPreferenceActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences_main);
        addLanguagePreference((PreferenceCategory) findPreference("pref_cat_other"));
        String minuteUnit = getString(R.string.short_minute);
        String secondUnit = getString(R.string.short_second);
        // Values are seconds and each label must keep the same index as its value; above 90 the
        // labels switch to minutes, so 120 shows as "2" and 300 as "5" with the minute unit.
        String[] smoothnessValues = {"30", "45", "60", "90", "120", "300"};
        String[] smoothnessEntries = new String[smoothnessValues.length];
        smoothnessEntries[0] = smoothnessValues[0] + " " + secondUnit;
        smoothnessEntries[1] = smoothnessValues[1] + " " + secondUnit;
        smoothnessEntries[2] = smoothnessValues[2] + " " + secondUnit;
        smoothnessEntries[3] = smoothnessValues[3] + " " + secondUnit;
        smoothnessEntries[4] = "2 " + minuteUnit;
        smoothnessEntries[5] = "5 " + minuteUnit;
        ListPreference smoothnessPreference = (ListPreference) findPreference("pref_time_of_smoothness");
        // Entries and values are set before updateSummary runs on the preference.
        smoothnessPreference.setEntries(smoothnessEntries);
        smoothnessPreference.setEntryValues(smoothnessValues);
        updateSummary(smoothnessPreference);
        // Seconds again; "0" is shown with the not_selected label, and 3600 is shown as "60" with
        // the minute unit.
        String[] autoValues = {"0", "5", "20", "40", "60", "120", "300", "600", "1800", "3600"};
        String[] autoEntries = new String[autoValues.length];
        // This one label and value array is shared by both the auto-snooze and the auto-disable
        // preferences.
        autoEntries[0] = getString(R.string.not_selected);
        autoEntries[1] = autoValues[1] + " " + secondUnit;
        autoEntries[2] = autoValues[2] + " " + secondUnit;
        autoEntries[3] = autoValues[3] + " " + secondUnit;
        autoEntries[4] = "1 " + minuteUnit;
        autoEntries[5] = "2 " + minuteUnit;
        autoEntries[6] = "5 " + minuteUnit;
        autoEntries[7] = "10 " + minuteUnit;
        autoEntries[8] = "30 " + minuteUnit;
        autoEntries[9] = "60 " + minuteUnit;
        Preference notWorkAlarmPreference = findPreference("pref_not_work_alarm");
        Spannable spannableString = new SpannableString(notWorkAlarmPreference.getTitle());
        // The span covers the whole title, from 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
        notWorkAlarmPreference.setTitle(spannableString);
        notWorkAlarmPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, NotWorkAlarmActivity.class);
                intent.putExtra(NotWorkAlarmActivity.extraBeforeText, PreferencesActivity.this.getString(R.string.pref_not_work_alarm_title));
                PreferencesActivity.this.startActivity(intent);
                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs after the activity starts.
                return false;
            }
        });
        ListPreference snoozeAutoPreference = (ListPreference) findPreference("pref_snooze_auto");
        snoozeAutoPreference.setEntries(autoEntries);
        snoozeAutoPreference.setEntryValues(autoValues);
        updateSummary(snoozeAutoPreference);
        ListPreference disableAutoPreference = (ListPreference) findPreference("pref_disable_auto");
        disableAutoPreference.setEntries(autoEntries);
        disableAutoPreference.setEntryValues(autoValues);
        updateSummary(disableAutoPreference);
        trackKey("pref_use_24hourformat");
        trackKey("pref_use_notification");
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        if (key.equals("pref_brightness")) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // A stored value of 0 to 255 is scaled to the window's 0 to 1 range, so 128 gives
            // about 0.502.
            int brightness = sharedPreferences.getInt("pref_brightness", 0);
            attributes.screenBrightness = brightness / 255.0f;
            if (brightness == 0) {
                // 0 is replaced with -1, which WindowManager.LayoutParams treats as "no override",
                // so the system brightness applies.
                attributes.screenBrightness = -1.0f;
            }
            getWindow().setAttributes(attributes);
        }
        if (key.equals("pref_use_notification")) {
            // Any change to the notification preference calls AlarmService.restart.
            AlarmService.restart(this);
        }
    }
}
