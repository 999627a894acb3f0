/*
 * Checks AlarmService's scheduling and ongoing notification, the boot receiver, and the toast that
 * tells the time left. Saves through AlarmDbHelper queue a start of AlarmService.
 * runStartedService pops that intent, checks its class and runs doWork on a fresh service. Results
 * come from the shadow AlarmManager and NotificationManager, and timeUntil reads the latest toast.
 */
package com.dorlavan.alarmclock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;

import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.AppTest;
import com.dorlavan.alarmclock.PreferencesActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmServiceTest extends AppTest {

    /** Runs the service as the system does after AlarmService.start or restart started it. */
    private void runStartedService() {
        // Fails on a null intent if nothing was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Results are read right after doWork returns, with no polling.
        Robolectric.setupService(AlarmService.class).doWork();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification shownNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AlarmService.notificationId);
    }

    @Test
    public void schedulesTheEarliestEnabledAlarmOrNone() throws Exception {
        Calendar now = Calendar.getInstance();
        Alarm later = new Alarm();
        // One and two hours ahead, modulo 24, so both fall after now within the coming day.
        later.hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        Alarm sooner = new Alarm();
        sooner.hour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        AlarmDbHelper.saveAlarm(app, later);
        AlarmDbHelper.saveAlarm(app, sooner);

        shadowOf(app).getNextStartedService();
        // onStartCommand is called directly and the schedule may land after it returns, so the
        // test polls up to 100 times, 50 ms apart, 5 s in all.
        Robolectric.setupService(AlarmService.class).onStartCommand(null, 0, 1);
        for (int i = 0; i < 100 && alarmManager().peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
        }
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager().peekNextScheduledAlarm();
        // Only the earliest enabled alarm is scheduled.
        assertEquals(1, alarmManager().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        // saveAlarm is expected to have filled in sooner.alarmTime.
        assertEquals(sooner.alarmTime, scheduled.triggerAtTime);
        assertEquals(BroadcastReceiverAlarm.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        sooner.enabled = false;
        later.enabled = false;
        AlarmDbHelper.saveAlarm(app, sooner);
        AlarmDbHelper.saveAlarm(app, later);
        runStartedService();
        // With no enabled alarm, nothing is scheduled and no notification is shown.
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertNull(shownNotification());
    }

    @Test
    public void theNotificationNamesTheNextAlarmUntilTurnedOff() {
        Alarm alarm = new Alarm();
        Calendar time = Calendar.getInstance();
        // A trigger time of now gives the "Today" form.
        AlarmDbHelper.writeAlarmRow(app, alarm, time.getTimeInMillis());
        runStartedService();
        Notification notification = shownNotification();
        assertEquals("Alarm set", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today " + alarm.formatTime(app, time), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        PreferencesActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
        // Unchecking the setting stops the service, whose stop is popped, and starts it again; the
        // new run posts no notification.
        clickPreference(settings, "pref_use_notification");
        assertTrue(!((CheckBoxPreference) settings.findPreference("pref_use_notification")).isChecked());
        shadowOf(app).getNextStoppedService();
        runStartedService();
        assertNull(shownNotification());
    }

    /** The day form by the service's rule: the difference of the two days of the year. */
    private String dayForm(Calendar time) {
        // Compares days of the year: a difference above 6 gives a short date, otherwise a weekday
        // name. For example, 3 days ahead gives a weekday and 8 gives a date. Across a year end
        // the difference turns negative, which also gives the weekday name.
        int days = time.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return days > 6 ? DateFormat.getDateInstance(DateFormat.SHORT).format(time.getTime())
                : new SimpleDateFormat("EEEE", Locale.getDefault()).format(time.getTime());
    }

    @Test
    public void theNotificationTellsTheDayInThreeForms() {
        Alarm alarm = new Alarm();
        alarm.name = "trip";
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, 3);
        AlarmDbHelper.writeAlarmRow(app, alarm, time.getTimeInMillis());
        runStartedService();
        assertEquals("trip", shownNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(dayForm(time) + " " + alarm.formatTime(app, time),
                shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Three plus five is eight days ahead, past 6, so the short date form is expected.
        time.add(Calendar.DAY_OF_YEAR, 5);
        AlarmDbHelper.writeAlarmRow(app, alarm, time.getTimeInMillis());
        runStartedService();
        assertEquals(dayForm(time) + " " + alarm.formatTime(app, time),
                shownNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void bootAndOwnUpdateScheduleAgain() {
        BroadcastReceiverBoot receiver = new BroadcastReceiverBoot();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A replaced package other than this app starts nothing; a replacement of this app's own
        // package does.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        assertNull(shadowOf(app).getNextStartedService());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** At the end of that second: the service reads the clock later. */
    private static String timeUntil(Context context, long millis) {
        Alarm alarm = new Alarm();
        // For example, millis 30000 puts the alarm 30999 ms ahead, so a read up to 999 ms later
        // still leaves 30 whole seconds.
        alarm.alarmTime = System.currentTimeMillis() + millis + 999;
        AlarmService.showTimeUntilAlarm(context, alarm);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void timeUntilAlarmText() {
        // 58 s past the minute: the text holds for a lag of up to a minute, as 59 s rounds up.
        assertEquals("This alarm will ring in 1 day, 2 h and 5 min", timeUntil(app, ((24 + 2) * 60 + 5) * 60000L + 58000));
        // Zero hours are left out: 3 days and 1 minute.
        assertEquals("This alarm will ring in 3 days and 1 min", timeUntil(app, (3 * 24 * 60 + 1) * 60000L + 58000));
        assertEquals("This alarm will ring in 5 min", timeUntil(app, 4 * 60000L + 59000));
        // Under a minute, the text is given in seconds.
        assertEquals("This alarm will ring in 30 s", timeUntil(app, 30000));
    }
}
