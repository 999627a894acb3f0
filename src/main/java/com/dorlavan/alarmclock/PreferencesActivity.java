package com.dorlavan.alarmclock;

import android.content.Intent;
import android.content.SharedPreferences;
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
        String string = getString(R.string.short_minute);
        String string2 = getString(R.string.short_second);
        // Entry values are durations in seconds, and the list and labels must keep the same length
        // and order. The last two labels are shown in minutes: 120 becomes "2" plus the minute
        // unit, and 300 becomes "5".
        String[] strArr = {"30", "45", "60", "90", "120", "300"};
        String[] strArr2 = new String[strArr.length];
        strArr2[0] = strArr[0] + " " + string2;
        strArr2[1] = strArr[1] + " " + string2;
        strArr2[2] = strArr[2] + " " + string2;
        strArr2[3] = strArr[3] + " " + string2;
        strArr2[4] = "2 " + string;
        strArr2[5] = "5 " + string;
        ListPreference listPreference = (ListPreference) findPreference("pref_time_of_smoothness");
        listPreference.setEntries(strArr2);
        listPreference.setEntryValues(strArr);
        updateSummary(listPreference);
        // "0" is labelled as not selected. From 60 on, labels are in minutes, so 3600 shows as
        // "60". Both auto-snooze and auto-disable share these arrays.
        String[] strArr3 = {"0", "5", "20", "40", "60", "120", "300", "600", "1800", "3600"};
        String[] strArr4 = new String[strArr3.length];
        strArr4[0] = getString(R.string.not_selected);
        strArr4[1] = strArr3[1] + " " + string2;
        strArr4[2] = strArr3[2] + " " + string2;
        strArr4[3] = strArr3[3] + " " + string2;
        strArr4[4] = "1 " + string;
        strArr4[5] = "2 " + string;
        strArr4[6] = "5 " + string;
        strArr4[7] = "10 " + string;
        strArr4[8] = "30 " + string;
        strArr4[9] = "60 " + string;
        Preference findPreference = findPreference("pref_not_work_alarm");
        Spannable spannableString = new SpannableString(findPreference.getTitle());
        // The span runs from 0 to the full length, covering the whole title.
        spannableString.setSpan(new ForegroundColorSpan(-65536), 0, spannableString.length(), 0);
        findPreference.setTitle(spannableString);
        findPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(PreferencesActivity.this, NotWorkAlarmActivity.class);
                intent.putExtra(NotWorkAlarmActivity.extraBeforeText, PreferencesActivity.this.getString(R.string.pref_not_work_alarm_title));
                PreferencesActivity.this.startActivity(intent);
                // Returning false leaves the click not marked as handled after the activity is
                // started.
                return false;
            }
        });
        ListPreference listPreference2 = (ListPreference) findPreference("pref_snooze_auto");
        listPreference2.setEntries(strArr4);
        listPreference2.setEntryValues(strArr3);
        updateSummary(listPreference2);
        ListPreference listPreference3 = (ListPreference) findPreference("pref_disable_auto");
        listPreference3.setEntries(strArr4);
        listPreference3.setEntryValues(strArr3);
        updateSummary(listPreference3);
        trackKey("pref_use_24hourformat");
        trackKey("pref_use_notification");
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        super.onSharedPreferenceChanged(sharedPreferences, str);
        if (str.equals("pref_brightness")) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            int i = sharedPreferences.getInt("pref_brightness", 0);
            // Maps the stored 0..255 value onto 0..1, so 128 gives about 0.502. A stored 0 becomes
            // -1, which tells the window to follow the system brightness.
            attributes.screenBrightness = ((float) i) / 255.0f;
            if (i == 0) {
                attributes.screenBrightness = -1.0f;
            }
            getWindow().setAttributes(attributes);
        }
        if (str.equals("pref_use_notification")) {
            // Any change to the notification preference calls AlarmService.start2.
            AlarmService.start2(this);
        }
    }
}
