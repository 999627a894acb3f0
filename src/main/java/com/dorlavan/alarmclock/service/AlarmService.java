/*
 * Keeps the app's next-alarm state in sync. doWork cancels the pending broadcast to
 * BroadcastReceiverAlarm and picks the earliest enabled alarm from the database. It schedules that
 * alarm's time, or stops the service when there is none. It then refreshes the ongoing
 * notification, the widgets and the system "next alarm" text. The static start and restart helpers
 * launch the service. showTimeUntilAlarm formats the remaining time as a toast and is used after a
 * snooze.
 */
package com.dorlavan.alarmclock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.MainActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;
import com.dorlavan.alarmclock.widget.WidgetProvider;
import com.dorlavan.shared_lib.AppUtils;
import com.dorlavan.shared_lib.alarm.AlarmService2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class AlarmService extends AlarmService2
{
    /**
     * One id serves notify and cancel, so there is at most one notification, replaced in place.
     */
    public static int notificationId = 100;

	// Helper method to find the next alarm
	private static Alarm findNextAlarm(Context context)
	{
		// Enabled alarms sorted by time, earliest first
		Set<Alarm> enabledAlarms = new TreeSet<Alarm>(new Comparator<Alarm>()
		{
			// Alarms with equal times compare as 0, so the TreeSet keeps only the first one added,
			// which is enough to find the earliest time.
			@Override
			public int compare(Alarm alarm1, Alarm alarm2)
			{
				return compareByTime(alarm1, alarm2);
			}

			public int compareByTime(Alarm lhs, Alarm rhs)
			{
				// Returns just the sign of the long difference; casting the difference to int
				// could overflow and flip the order.
				int sign = 0;
				long difference = lhs.alarmTime - rhs.alarmTime;
				if (difference > 0L)
				{
					sign = 1;
				}
				if (difference < 0L)
				{
					sign = -1;
				}
				return sign;
			}
		});
		// Add enabled alarms to the collection
		AlarmList alarms = new AlarmList();
		alarms.loadFromDatabase(context);
		for (Alarm alarm : alarms)
		{
			if (alarm.enabled)
			{
				enabledAlarms.add(alarm);
			}
		}
		// The set's first element is the smallest alarmTime; null is returned when no alarm is
		// enabled.
		if (enabledAlarms.iterator().hasNext())
		{
			// Find the next alarm from the sorted set
			return enabledAlarms.iterator().next();
		} else
		{
			return null;
		}
	}

	@Override
	protected void doWork()
	{
		// Cancel any existing alarms
		cancelAlarm(BroadcastReceiverAlarm.class);
		// Find the next alarm
		Alarm nextAlarm = findNextAlarm(this);
		// With no alarm, stopSelf is called but the code below still runs with null: the
		// notification is cancelled and a null next-alarm text is written.
		if (nextAlarm != null)
		{
			// Schedule the next alarm
			scheduleAlarm(BroadcastReceiverAlarm.class, nextAlarm.alarmTime);
		} else
		{
			// No alarms to schedule
			stopSelf();
		}

		// Show notification
		showNotification(this, nextAlarm);
		// Update all widgets
		WidgetProvider.updateAllWidgets(this);

		// Update "next alarm" formatted time
		String timeText = (nextAlarm != null ? nextAlarm.formatTimeText(this) : null);
		// From API 23 writing system settings needs a user grant; below that it is always allowed.
		boolean canWriteSettings = (Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true);
		if (canWriteSettings)
		{
			Settings.System.putString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, timeText);
		}
	}

	public static void restart(Context context)
	{
		restartService(context, AlarmService.class);
	}

	public static void start(Context context)
	{
		startService(context, AlarmService.class);
	}

    private static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(
                notificationId);
    }

    public void showNotification(Context context, Alarm nextAlarm)
    {
        // Check if notifications are enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Turning the preference off removes a notification already shown.
        if (!prefs.getBoolean("pref_use_notification", true))
        {
            cancelNotification(context);
            return;
        }
        // Get the notification manager
        NotificationManager manager = (NotificationManager) context.getSystemService(
                NOTIFICATION_SERVICE);
        // Cancel the notification
        if (nextAlarm == null)
        {
            cancelNotification(context);
            return;
        }
        // Show the notification
        Notification notification = buildNotification(nextAlarm);
        manager.notify(notificationId, notification);
    }

    public Notification buildNotification(Alarm alarm)
    {
        Intent editIntent = new Intent(this, MainActivity.class);
        // Together these flags bring an existing MainActivity to the front instead of stacking a
        // new one.
        editIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        editIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, editIntent, 0);
        String title = getString(R.string.m_alarm_set);
        if (alarm.name != null && alarm.name.length() > 0) title = alarm.name;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Ongoing and not auto-cancelled, so the notification stays until cancelNotification
        // removes it.
        builder
            .setContentIntent(pendingIntent)
            .setTicker(title)
            .setColor(Color.BLUE)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentTitle(title)
            .setContentText(describeTime(alarm))
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        Notification notification = builder.build();
        return notification;
    }

    private String describeTime(Alarm alarm)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.alarmTime);

        // Only day-of-year numbers are compared. If today is day 100, an alarm on day 101 shows
        // the weekday, and one on day 108 (difference 8) shows the short date.
        if (calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
        { // If alarm is set for today, then show "Today 5:30 pm".
            String timeFormat = alarm.formatTime(this, calendar);
            return getString(R.string.today) + " " + timeFormat;
        } else if (calendar.get(Calendar.DAY_OF_YEAR)
                - Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 6)
        { // If alarm is set more than one week from now, then show the
            // short date and time.
            String dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                    .format(calendar.getTime());
            String timeFormat = alarm.formatTime(this, calendar);
            return dateFormat + " " + timeFormat;
        } else
        { // If alarm is set within a week from now, then show
            // "Wednesday 5:30 pm".
            String dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault())
                    .format(calendar.getTime());
            String timeFormat = alarm.formatTime(this, calendar);
            return dayFormat + " " + timeFormat;
        }
    }
	
	public static void showTimeUntilAlarm(Context context, Alarm alarm)
	{
		Calendar currentTime = Calendar.getInstance();
		Calendar alarmTime = (Calendar) currentTime.clone();
		alarmTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The difference is set as epoch milliseconds in GMT, so the calendar fields read as a
		// duration: 93,930,000 ms becomes 2 January 02:05:30, which is 1 day, 2 hours and 5
		// minutes.
		alarmTime.setTimeInMillis(alarm.alarmTime - currentTime.getTimeInMillis());

		// A remainder ending in 59 seconds is rounded up, so 4 min 59 s shows as 5 min.
		if (alarmTime.get(Calendar.SECOND) == 59)
		{
			alarmTime.add(Calendar.SECOND, 1);
		}

		// Day-of-year starts at 1, so one is taken off to get whole days.
		int days = alarmTime.get(Calendar.DAY_OF_YEAR) - 1;
		int hours = alarmTime.get(Calendar.HOUR_OF_DAY);
		int minutes = alarmTime.get(Calendar.MINUTE);

		ArrayList<String> parts = new ArrayList<String>();
		if (days > 0)
		{
			parts.add(AppUtils.formatDays(context, days));
		}
		if (hours > 0)
		{
			parts.add(hours + " " + context.getString(R.string.short_hour));
		}
		if (minutes > 0)
		{
			parts.add(minutes + " " + context.getString(R.string.short_minute));
		}

		String toastText = "";
		for (int i = 0; i < parts.size(); i++)
		{
			toastText = toastText + parts.get(i);
			// Commas go between all but the last two parts and the localized "and" before the
			// last, so three parts give "days, hours and minutes".
			if (i < parts.size() - 2)
			{
				toastText = toastText + ", ";
			}
			if (i == parts.size() - 2)
			{
				toastText = toastText + " " + context.getString(R.string.and) + " ";
			}
		}

		// Under one minute no part is added, so only the seconds are shown.
		if (parts.isEmpty())
		{
			int sec = alarmTime.get(Calendar.SECOND);
			toastText = sec + " " + context.getString(R.string.short_second);
		}
		// The joined text is inserted into the localized message template.
		toastText = String.format(context.getString(R.string.m_this_alarm_bell), toastText);
		AppUtils.showInfoToast(context, toastText);
	}
}
