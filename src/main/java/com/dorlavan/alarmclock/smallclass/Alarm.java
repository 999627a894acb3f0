/*
 * Holds one alarm's settings as a Serializable value, so it can travel in intent extras under
 * extraKey, and computes its next trigger time. computeNextTrigger combines the set hour and
 * minute, the belled flag, the repeatDays interval and the RepeatDays weekday mask into an
 * absolute time, and also stores that time in alarmTime. The format methods render the set time in
 * 12 or 24 hour style, depending on the app setting.
 */
package com.dorlavan.alarmclock.smallclass;

import android.content.Context;

import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Alarm implements Serializable {
    public static String extraKey = "extra_alarm_data";

    public long id = -1;
	// alarm set time
	public int hour = 8;
	public int minute = 0;
    public long alarmTime;

    // first schedule date
    public long firstBellDate;

    // user alarm preferences
    public int volume = 100;
	public int snoozeMinutes = 5; // minutes before alarm repeat
	public int repeatDays = 0;
    public RepeatDays repeat = new RepeatDays();
    public String name;
	public String tonePath = "";
    public boolean enabled = true;
    public boolean vibrate = true;
    public boolean smooth = false;

    // status that descibe passed event
    public boolean belled = false; // already bell once


    public Alarm() {
	}

	/**
	 * Copies settings only: id, firstBellDate and belled keep their defaults. repeat points to the
	 * same RepeatDays object as the source, so changing weekdays on one changes both.
	 */
	public Alarm(Alarm that) {
        this.hour = that.hour;
        this.minute = that.minute;
        this.alarmTime = that.alarmTime;
        this.volume = that.volume;
        this.snoozeMinutes = that.snoozeMinutes;
        this.repeat = that.repeat;
        this.repeatDays = that.repeatDays;
        this.name = that.name;
        this.tonePath = that.tonePath;
        this.enabled = that.enabled;
        this.vibrate = that.vibrate;
        this.smooth = that.smooth;
	}

    // next schedule counted from now
    public static long nextTriggerTime(Alarm alarm) {
        return computeNextTrigger(Calendar.getInstance(), alarm);
    }

    // calculate next schedule
    private static long computeNextTrigger(Calendar now, Alarm alarm) {
        Calendar test = Calendar.getInstance();
        test.setTimeInMillis(now.getTimeInMillis());
        int nowHour = test.get(Calendar.HOUR_OF_DAY);
        int nowMinute = test.get(Calendar.MINUTE);
        test.set(Calendar.HOUR_OF_DAY, alarm.hour);
        test.set(Calendar.MINUTE, alarm.minute);
        test.set(Calendar.SECOND, 0);
        test.set(Calendar.MILLISECOND, 0);
        int daysToAdd = 0;
        // Once an alarm with an interval has rung, the next time is today at the set time plus
        // repeatDays days, with no weekday check.
        if (alarm.repeatDays>0 && alarm.belled)
            daysToAdd = alarm.repeatDays;
        else {
            // do not set to today if it past of set time
            if (alarm.hour < nowHour || alarm.hour == nowHour && alarm.minute <= nowMinute)
                test.add(Calendar.DAY_OF_YEAR, 1);

            // This is -1 when no weekday is set, and the check below skips that value. Example:
            // now is Wednesday 09:00 and the alarm is 08:00 on Monday only. The date moves to
            // Thursday, daysUntilNext gives 4, and the result is Monday 08:00.
            daysToAdd = alarm.repeat.daysUntilNext(test);
        }
        if (daysToAdd > 0)
            test.add(Calendar.DAY_OF_YEAR, daysToAdd);

        alarm.alarmTime = test.getTimeInMillis();
        return alarm.alarmTime;
    }


    // for textview
    public String formatTimeText(Context context) {
        // Today's date carries the set hour and minute, and only those fields reach the HH:mm or
        // h:mm a pattern.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        return formatTime(context, date);

    }

    public String formatTime(Context context, Calendar date) {
        if (SettingsPreferenceActivity.is24HourFormat(context)) {
            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm", Locale.getDefault());
            return sdf.format(date.getTime());
        }
        else {
            SimpleDateFormat sdf=new SimpleDateFormat("h:mm a", Locale.getDefault());
            return sdf.format(date.getTime());
        }
    }

}
