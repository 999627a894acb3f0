/*
 * Exercises the ringing screen: ring stores an alarm due now, calls BroadcastReceiverAlarm by hand
 * and builds AlarmActivity from the activity intent the receiver started. Each test writes its
 * settings to the default shared preferences, mostly before ringing. It then advances the main
 * looper with idleFor, drags the slide buttons, or sends keys and sensor events. Outcomes are read
 * from the player field, the shadow vibrator, the window and the stored alarm. The alarm and
 * ringing fields hold the latest ring call, so a test that rings twice checks only the second
 * alarm after its second call.
 */
package com.dorlavan.alarmclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.AppTest;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AnimateArrowsLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class AlarmActivityTest extends AppTest {
    private static final String TONE = "content://media/internal/audio/media/9";

    private Alarm alarm;
    private AlarmActivity ringing;

    private void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    /** Stores an enabled alarm due now and lets the scheduled broadcast start the ringing screen. */
    private void ring(boolean smooth) {
        // Five snooze minutes by default, which the snooze test's time window assumes.
        ring(smooth, 5);
    }

    private void ring(boolean smooth, int snoozeMinutes) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        alarm = new Alarm();
        alarm.name = "wake up";
        alarm.tonePath = TONE;
        alarm.volume = 80;
        alarm.smooth = smooth;
        alarm.snoozeMinutes = snoozeMinutes;
        // Stored with the current time as its trigger time, so it is due at once.
        AlarmDbHelper.writeAlarmRow(app, alarm, System.currentTimeMillis());
        // The write also queues a start of AlarmService, which is dropped here.
        shadowOf(app).getNextStartedService();
        // The receiver gets an empty intent, so it must start the ringing screen without any
        // extras.
        new BroadcastReceiverAlarm().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        ringing = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        // Lets 100 ms of posted start-up work run on the main looper.
        idleFor(100);
    }

    private static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due in that span,
        // so posted timers follow this clock, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(ringing, "player");
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Drags a slide button to the right end of its track. */
    private void slide(int buttonId, int trackId) {
        View button = ringing.findViewById(buttonId);
        View track = ringing.findViewById(trackId);
        long time = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        // The move goes to where the button's centre sits at the track's right end: the track's
        // right edge minus half the button width. For example, a 100 px button on a track ending
        // at 600 is moved to x 550.
        float start = button.getLeft() + button.getWidth() / 2f;
        float end = track.getRight() - button.getWidth() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, end, y, 0));
        // Lets posted work run between the move and the release.
        idleFor(50);
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, end, y, 0));
    }

    private int litArrow(AnimateArrowsLayout arrows) {
        for (int i = 0; i < arrows.getChildCount(); i++) {
            if (((ImageView) arrows.getChildAt(i)).getImageAlpha() == 255) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void ringsWithTheAlarmsToneNameAndVibration() {
        // 51 out of 255 is the expected 0.2 window brightness.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_brightness", 51).commit();
        ring(false);
        TextView title = ringing.findViewById(R.id.titleAlarm);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("wake up", title.getText().toString());
        assertTrue(player().isPlaying());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player()).getTheAudioStreamType());
        assertEquals(0.8f, shadowOf(player()).getLeftVolume(), 0.001f);
        assertTrue(shadowOf(vibrator()).isVibrating());
        assertEquals(0.2f, ringing.getWindow().getAttributes().screenBrightness, 0.001f);

        // The arrows are the second child of the top track's parent.
        AnimateArrowsLayout arrows = (AnimateArrowsLayout) ((ViewGroup) ringing.findViewById(R.id.btn_top_chost).getParent()).getChildAt(1);
        int lit = litArrow(arrows);
        idleFor(50);
        // One step per 50 ms, wrapping after the twentieth arrow: when arrow 19 is lit, arrow 0 is
        // next.
        assertEquals((lit + 1) % 20, litArrow(arrows));
        // After a full cycle of 20 steps, exactly one arrow is still lit.
        idleFor(50 * 20);
        int litCount = 0;
        for (int i = 0; i < 20; i++) {
            litCount += ((ImageView) arrows.getChildAt(i)).getImageAlpha() == 255 ? 1 : 0;
        }
        assertEquals(1, litCount);
    }

    @Test
    public void aSmoothAlarmRisesFromSilence() {
        setting("pref_time_of_smoothness", "30");
        ring(true);
        float first = shadowOf(player()).getLeftVolume();
        // A smooth alarm starts near silence: below 0.1, against the alarm's 0.8.
        assertTrue(first < 0.1f);
        idleFor(15000);
        float later = shadowOf(player()).getLeftVolume();
        // After 15000 ms of looper time it has risen by more than 0.2 but not yet reached 0.8.
        assertTrue(later > first + 0.2f && later < 0.8f);
    }

    @Test
    public void slidingTheTopButtonDismisses() {
        ring(false);
        slide(R.id.btn_top, R.id.btn_top_chost);
        assertTrue(ringing.isFinishing());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertNull(player());
        assertFalse(stored(alarm.id).enabled);
    }

    @Test
    public void slidingTheBottomButtonSnoozesAndASecondEndChangesNothing() {
        ring(false);
        long before = System.currentTimeMillis();
        slide(R.id.btn_bottom, R.id.btn_bottom_chost);
        assertTrue(ringing.isFinishing());
        Alarm snoozed = stored(alarm.id);
        assertTrue(snoozed.enabled);
        // Five minutes from the slide, with 10 s allowed for the test's own run time.
        assertTrue(snoozed.alarmTime >= before + 5 * 60000 && snoozed.alarmTime < before + 5 * 60000 + 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This alarm will ring in "));

        // a volume key (dismiss) after the snooze changes nothing
        ringing.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(stored(alarm.id).enabled);
        assertEquals(snoozed.alarmTime, stored(alarm.id).alarmTime);
    }

    @Test
    public void withoutSnoozeMinutesSnoozeDismisses() {
        // With zero snooze minutes, the snooze slide ends the alarm as a dismissal would.
        ring(false, 0);
        slide(R.id.btn_bottom, R.id.btn_bottom_chost);
        assertTrue(ringing.isFinishing());
        assertFalse(stored(alarm.id).enabled);
    }

    @Test
    public void volumeKeysActAsSet() {
        setting("pref_side_buttons", "0");
        ring(false);
        ringing.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(ringing.isFinishing());
        // The setting changes while the alarm rings, so it is read at each key press; "2" snoozes,
        // consuming the key and moving the trigger time more than a minute ahead.
        setting("pref_side_buttons", "2");
        assertTrue(ringing.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(ringing.isFinishing());
        assertTrue(stored(alarm.id).alarmTime > System.currentTimeMillis() + 60000);

        // "1" dismisses; the second ring replaces alarm and ringing with a new alarm.
        setting("pref_side_buttons", "1");
        ring(false);
        ringing.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(ringing.isFinishing());
        assertFalse(stored(alarm.id).enabled);
    }

    @Test
    public void shakingDismisses() throws Exception {
        setting("pref_shake_phone", "1");
        // The accelerometer feature and sensor must exist for the activity to listen for shakes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        ring(false);
        for (int i = 0; i < 4 && !ringing.isFinishing(); i++) {
            // Real 250 ms sleeps space the events in wall time, while their timestamps are just 0
            // to 3; readings alternate between 0 and 30 on all three axes, for at most four
            // events.
            Thread.sleep(250);
            float value = i % 2 == 0 ? 0 : 30;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{value, value, value}).setTimestamp(i).build());
        }
        assertTrue(ringing.isFinishing());
        assertFalse(stored(alarm.id).enabled);
    }

    @Test
    public void aFailedToneKeepsTheAlarmVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is preset to 2 and the tone made to throw, so the check is that a
        // failed start leaves the alarm stream at 2.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(TONE)), new RuntimeException());
        ring(false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void endsByItselfAfterTheSetSeconds() {
        // With auto snooze off and auto dismiss at 5, the screen ends after 5000 ms and the alarm
        // is turned off.
        setting("pref_snooze_auto", "0");
        setting("pref_disable_auto", "5");
        ring(false);
        idleFor(5000);
        assertTrue(ringing.isFinishing());
        assertFalse(stored(alarm.id).enabled);

        // Auto snooze at 20 with dismiss at 5: the earlier 5 still ends the screen at 5000 ms.
        setting("pref_snooze_auto", "20");
        ring(false);
        idleFor(5000);
        assertTrue(ringing.isFinishing());

        // With dismiss off, auto snooze at 20 applies: still ringing at 19000 ms, ended by 20000
        // ms, and the alarm stays on.
        setting("pref_disable_auto", "0");
        ring(false);
        idleFor(19000);
        assertFalse(ringing.isFinishing());
        idleFor(1000);
        assertTrue(ringing.isFinishing());
        assertTrue(stored(alarm.id).enabled);
    }
}
