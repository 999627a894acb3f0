/*
 * Builds the alarm edit screen from a preference resource and loads every entry from one Alarm
 * object. Each change reaches onPreferenceChange, which writes the value back into that Alarm and
 * then rebuilds the summaries that depend on it. The repeat and snooze lists get their entries in
 * code. The volume bar is given the alarm's tone so it can play a preview, and that preview stops
 * in onPause. The save button stores the Alarm, shows the time left if the alarm is on, and closes
 * the screen.
 */
package com.dorlavan.alarmclock.edit;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmAdapter;
import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.service.AlarmService;
import com.dorlavan.alarmclock.smallclass.Alarm;

import java.util.HashSet;
import java.util.Set;

/**
 * Edits the Alarm under Alarm.extraKey, or a new one. The entries persist nothing: every value
 * goes into the Alarm, which only the save button writes.
 */
public class AlarmEditActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final String[] keys = {"edit_time", "edit_name", "edit_days", "edit_repeat_days",
            "edit_tone", "edit_volume", "edit_vibrate", "edit_smooth", "edit_snooze"};
    private Alarm alarm;
    private VolumeBarPreference volumeBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no alarm extra, the screen edits a new default Alarm.
        alarm = (Alarm) getIntent().getSerializableExtra(Alarm.extraKey);
        if (alarm == null) {
            alarm = new Alarm();
        }
        setContentView(R.layout.act_edit);
        // The preferences are added after setContentView, and before any findPreference call
        // below.
        addPreferencesFromResource(R.xml.alarm_edit);

        // Filled before their views are made, which read these values.
        ((TimePickerPreference) findPreference("edit_time")).setTime(alarm.hour, alarm.minute);
        volumeBar = (VolumeBarPreference) findPreference("edit_volume");
        volumeBar.setProgress(alarm.volume);
        volumeBar.attach(this, alarm.tonePath);

        ((EditTextPreference) findPreference("edit_name")).setText(alarm.name);
        showDays();
        // Every N days: 0 is off.
        String[] repeatValues = {"0", "2", "3", "4", "5", "7", "14"};
        // Entry 0 reads "not selected" for the value "0". The other entries are plurals, so the
        // value "3" is shown through every_n_days with a count of 3.
        String[] repeatEntries = new String[repeatValues.length];
        repeatEntries[0] = getString(R.string.not_selected);
        for (int i = 1; i < repeatValues.length; i++) {
            int n = Integer.parseInt(repeatValues[i]);
            repeatEntries[i] = getResources().getQuantityString(R.plurals.every_n_days, n, n);
        }
        ListPreference repeatDays = (ListPreference) findPreference("edit_repeat_days");
        repeatDays.setEntries(repeatEntries);
        repeatDays.setEntryValues(repeatValues);
        repeatDays.setValue(String.valueOf(alarm.repeatDays));
        ((CheckBoxPreference) findPreference("edit_vibrate")).setChecked(alarm.vibrate);
        ((CheckBoxPreference) findPreference("edit_smooth")).setChecked(alarm.smooth);
        String[] snoozeValues = {"0", "1", "3", "5", "10", "15", "20", "30"};
        String[] snoozeEntries = new String[snoozeValues.length];
        snoozeEntries[0] = getString(R.string.not_selected);
        for (int i = 1; i < snoozeValues.length; i++) {
            // The value "10" is shown as "10" followed by the short_minute string. Entry 0 reads
            // "not selected".
            snoozeEntries[i] = snoozeValues[i] + " " + getString(R.string.short_minute);
        }
        ListPreference snooze = (ListPreference) findPreference("edit_snooze");
        snooze.setEntries(snoozeEntries);
        snooze.setEntryValues(snoozeValues);
        snooze.setValue(String.valueOf(alarm.snoozeMinutes));

        for (String key : keys) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
        updateSummaries();
    }

    /**
     * Days are stored as the strings "0" to "6" for the days the repeat has set, the same form
     * that onPreferenceChange reads back.
     */
    private void showDays() {
        Set<String> days = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            if (alarm.repeat.isDaySet(i)) {
                days.add(String.valueOf(i));
            }
        }
        ((MultiSelectListPreference) findPreference("edit_days")).setValues(days);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onPreferenceChange(Preference preference, Object value) {
        String key = preference.getKey();
        if (key.equals("edit_time")) {
            // The time preference sends an int array of hour then minute.
            int[] time = (int[]) value;
            alarm.hour = time[0];
            alarm.minute = time[1];
        } else if (key.equals("edit_name")) {
            alarm.name = (String) value;
        } else if (key.equals("edit_days")) {
            Set<String> days = (Set<String>) value;
            // All seven days are rewritten, so any day missing from the set is cleared.
            for (int i = 0; i < 7; i++) {
                alarm.repeat.setDay(i, days.contains(String.valueOf(i)));
            }
        } else if (key.equals("edit_repeat_days")) {
            alarm.repeatDays = Integer.parseInt((String) value);
            if (alarm.repeatDays > 0) {
                // Every N days counts from one start weekday.
                alarm.repeat.normalizeDays();
                // The multi-select list is refilled because normalizeDays may have changed which
                // days are set.
                showDays();
            }
        } else if (key.equals("edit_tone")) {
            alarm.tonePath = (String) value;
            // The volume bar's preview follows the newly chosen tone.
            volumeBar.setUri(alarm.tonePath);
        } else if (key.equals("edit_volume")) {
            alarm.volume = (Integer) value;
            volumeBar.setProgress(alarm.volume);
        } else if (key.equals("edit_vibrate")) {
            alarm.vibrate = (Boolean) value;
        } else if (key.equals("edit_smooth")) {
            alarm.smooth = (Boolean) value;
        } else if (key.equals("edit_snooze")) {
            alarm.snoozeMinutes = Integer.parseInt((String) value);
        }
        updateSummaries();
        // Returning true lets the preference take the new value.
        return true;
    }

    private void updateSummaries() {
        findPreference("edit_name").setSummary(alarm.name);
        // buildSummary gives the interval whenever repeatDays is above 0, so in that case the days
        // entry shows the interval and not the weekdays.
        findPreference("edit_days").setSummary(AlarmAdapter.buildSummary(this, alarm));
        findPreference("edit_repeat_days").setSummary(alarm.repeatDays > 0
                ? AlarmAdapter.buildSummary(this, alarm) : getString(R.string.not_selected));
        // A snooze of 0 is shown as "0" followed by the minute unit.
        findPreference("edit_snooze").setSummary(alarm.snoozeMinutes + " " + getString(R.string.short_minute));
        String toneTitle = getString(R.string.silent);
        // A null or empty tone path counts as silent. If RingtoneManager finds no ringtone for the
        // URI, the raw path is shown.
        if (alarm.tonePath != null && alarm.tonePath.length() > 0) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarm.tonePath));
            toneTitle = ringtone != null ? ringtone.getTitle(this) : alarm.tonePath;
        }
        findPreference("edit_tone").setSummary(toneTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any tone preview when the screen leaves the foreground.
        volumeBar.stopPlayback();
    }

    public void btnSaveClick(View view) {
        AlarmDbHelper.saveAlarm(this, alarm);
        if (alarm.enabled) {
            // The time left is shown only for an enabled alarm. It is shown after the save.
            AlarmService.showTimeUntilAlarm(this, alarm);
        }
        finish();
    }
}
