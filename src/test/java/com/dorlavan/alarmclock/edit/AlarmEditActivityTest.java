/*
 * Drives the alarm editor along the path a user takes from MainActivity: openEditor builds the
 * main screen, clicks add or a list row, and builds AlarmEditActivity from the intent the main
 * screen started. Edits go through change, which calls a preference's change listener directly.
 * save clicks the save button, then pauses and resumes the main screen before its list is read.
 * Results are checked on the main list, through shownAlarms and named, and through storedAlarms.
 * Each openEditor call replaces mainScreen and main, so save and the list helpers act on the
 * latest screen.
 */
package com.dorlavan.alarmclock.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AppTest;
import com.dorlavan.alarmclock.MainActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

public class AlarmEditActivityTest extends AppTest {
    /**
     * Content URI used as the chosen tone; the volume test also registers it with
     * ShadowMediaPlayer so the preview can play.
     */
    private static final String TONE = "content://media/internal/audio/media/7";

    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** Opens the editor as the main screen does: the add button, or a tap on row i. */
    private ActivityController<AlarmEditActivity> openEditor(int row) {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        idle();
        // A negative row picks the add button, as in openEditor(-1); otherwise row i of the list
        // is tapped.
        if (row < 0) {
            main.findViewById(R.id.btnAdd).performClick();
        } else {
            ListView list = main.findViewById(R.id.listView);
            // getChildAt counts visible rows, so it matches position row only while the list is
            // scrolled to the top.
            list.performItemClick(list.getChildAt(row), row, row);
        }
        // The intent is taken from the shadow rather than launched, so the editor gets exactly the
        // extras the main screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmEditActivity.class, intent).setup();
    }

    /**
     * Calls the listener the editor set, bypassing the click UI; its boolean result is ignored, so
     * a rejected value is not reported here.
     */
    private static void change(AlarmEditActivity editor, String key, Object value) {
        Preference preference = editor.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private void save(AlarmEditActivity editor) {
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        // back on the main screen
        mainScreen.pause().resume();
        idle();
    }

    private AlarmList shownAlarms() {
        ListView list = main.findViewById(R.id.listView);
        AlarmList alarms = new AlarmList();
        for (int i = 0; i < list.getCount(); i++) {
            alarms.add((Alarm) list.getItemAtPosition(i));
        }
        return alarms;
    }

    /** The alarm of that name on the main screen. */
    private Alarm named(String name) {
        for (Alarm alarm : shownAlarms()) {
            if (name.equals(alarm.name)) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aNewAlarmIsAddedEnabled() {
        AlarmEditActivity editor = openEditor(-1).get();
        ((TimePickerPreference) editor.findPreference("edit_time")).onTimeChanged(null, 7, 45);
        change(editor, "edit_name", "gym");
        change(editor, "edit_days", new HashSet<>(Arrays.asList("1", "3")));
        // Day values count weekdays from Monday as 0, so "1" and "3" give "Tue, Thu".
        assertEquals("Tue, Thu", editor.findPreference("edit_days").getSummary());
        save(editor);

        Alarm added = shownAlarms().get(0);
        assertEquals("gym", added.name);
        assertEquals(7, added.hour);
        assertEquals(45, added.minute);
        assertTrue(added.enabled);
        // The stored trigger time must equal a fresh computation on a new Alarm built from the
        // added one.
        assertEquals(Alarm.nextTriggerTime(new Alarm(added)), added.alarmTime);
        // One more than the two alarms the edit test finds.
        assertEquals(3, storedAlarms().size());
    }

    @Test
    public void editingUpdatesTheSameRowAndBackingOutWritesNothing() {
        ActivityController<AlarmEditActivity> controller = openEditor(1);
        AlarmEditActivity editor = controller.get();
        // Row 1 opens the "work" alarm, with vibrate off and a 10 minute snooze.
        assertEquals("work", editor.findPreference("edit_name").getSummary());
        assertFalse(((CheckBoxPreference) editor.findPreference("edit_vibrate")).isChecked());
        assertEquals("10 min", editor.findPreference("edit_snooze").getSummary());
        change(editor, "edit_name", "changed");
        // Destroying the editor without saving is backing out, so the name change must not reach
        // storage.
        controller.pause().stop().destroy();
        assertEquals("work", storedAlarms().get(1).name);

        editor = openEditor(1).get();
        change(editor, "edit_volume", 40);
        change(editor, "edit_tone", TONE);
        change(editor, "edit_vibrate", true);
        change(editor, "edit_snooze", "15");
        save(editor);
        // Still two alarms: saving an opened alarm updates it in place rather than adding one.
        assertEquals(2, storedAlarms().size());
        Alarm work = named("work");
        assertEquals(40, work.volume);
        assertEquals(TONE, work.tonePath);
        assertTrue(work.vibrate);
        assertEquals(15, work.snoozeMinutes);
    }

    @Test
    public void everyNDaysKeepsOneWeekday() {
        AlarmEditActivity editor = openEditor(1).get();
        change(editor, "edit_repeat_days", "3");
        // Choosing every 3 days cuts the weekday set to the single value "0".
        assertEquals(new HashSet<>(Arrays.asList("0")), ((MultiSelectListPreference) editor.findPreference("edit_days")).getValues());
        save(editor);
        ListView list = main.findViewById(R.id.listView);
        int position = shownAlarms().indexOf(named("work"));
        // A null convertView makes the adapter build a new row, so the summary reflects the saved
        // alarm.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("Every 3 days", ((TextView) row.findViewById(R.id.summaryText)).getText().toString());
        assertEquals(1, named("work").repeat.getDays());
    }

    @Test
    public void theVolumeBarMutesAndPreviewsTheTone() {
        // Gives the shadow player a 60000 ms entry with no preparation delay for the tone, so the
        // preview can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AlarmEditActivity> controller = openEditor(1);
        AlarmEditActivity editor = controller.get();
        change(editor, "edit_tone", TONE);
        VolumeBarPreference bar = (VolumeBarPreference) editor.findPreference("edit_volume");
        // The lookups below depend on the child order of this view: the label, then a row holding
        // the mute icon, seek bar and play icon.
        ViewGroup view = (ViewGroup) bar.getView(null, editor.getListView());
        TextView label = (TextView) view.getChildAt(0);
        LinearLayout seekRow = (LinearLayout) view.getChildAt(1);
        ImageView muteIcon = (ImageView) seekRow.getChildAt(0);
        SeekBar seekBar = (SeekBar) seekRow.getChildAt(1);
        ImageView playIcon = (ImageView) seekRow.getChildAt(2);
        assertEquals("Volume: 100%", label.getText().toString());

        // The first mute click shows "muted"; the second restores the previous 100.
        muteIcon.performClick();
        assertEquals("Volume: muted", label.getText().toString());
        muteIcon.performClick();
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(40);
        // setProgress alone does not end a drag, so the stop callback is called by hand to update
        // the label.
        bar.onStopTrackingTouch(seekBar);
        assertEquals("Volume: 40%", label.getText().toString());

        playIcon.performClick();
        MediaPlayer player = ReflectionHelpers.getField(bar, "player");
        assertTrue(player.isPlaying());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        // 40 percent on the bar plays at 0.4 player volume.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        playIcon.performClick();
        // A second play click stops the preview and clears the field.
        assertEquals(null, ReflectionHelpers.getField(bar, "player"));

        playIcon.performClick();
        player = ReflectionHelpers.getField(bar, "player");
        // Pausing the editor must stop a running preview; the old reference is kept so it can be
        // checked.
        controller.pause();
        assertFalse(player.isPlaying());
    }
}
