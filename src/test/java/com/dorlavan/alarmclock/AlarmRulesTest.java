/*
 * Robolectric tests of the alarm rules: how RepeatDays names, normalises and counts forward
 * through its seven-bit day mask, when Alarm.nextTriggerTime fires, what
 * AlarmDbHelper.saveAlarmWithReset stores, and that a version-1 database upgrades without losing
 * rows. Expected times are built from the current clock through nowPlusMinutes and alarmAt, so
 * each expectation is relative to now rather than a fixed date.
 */
package com.dorlavan.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;
import com.dorlavan.alarmclock.smallclass.RepeatDays;

import org.junit.Test;

import java.util.Calendar;

/**
 * The rules the main screen, the editor and the scheduling rest on.
 */
public class AlarmRulesTest extends AppTest {

    /** An alarm at the hour and minute of now plus the given minutes. */
    private static Alarm alarmAt(Calendar time) {
        // Only hour and minute are copied from the calendar; the date is dropped, so the
        // scheduling rules alone decide which day the alarm falls on.
        Alarm alarm = new Alarm();
        alarm.hour = time.get(Calendar.HOUR_OF_DAY);
        alarm.minute = time.get(Calendar.MINUTE);
        return alarm;
    }

    private static Calendar nowPlusMinutes(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed so the expected time equals a trigger built from
        // hour and minute alone.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static int weekdayBit(Calendar day) {
        // Maps Calendar's Sunday=1 to Saturday=7 onto a Monday-first index: Monday (2) gives 0,
        // Saturday (7) gives 5, Sunday (1) gives 6, matching the masks below, where 4 is Wednesday
        // and 64 is Sunday.
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    @Test
    public void repeatDaysDescribeItself() {
        // 127 sets all seven bits; 1 | 4 | 64 is Monday, Wednesday and Sunday.
        assertEquals("Every day", new RepeatDays(127).describe(app));
        assertEquals("Wednesday", new RepeatDays(4).describe(app));
        assertEquals("Mon, Wed, Sun", new RepeatDays(1 | 4 | 64).describe(app));
    }

    @Test
    public void daysUntilNextWrapsAroundTheWeek() {
        Calendar saturday = Calendar.getInstance();
        saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // From Saturday, mask 1 (Monday) is two days ahead, mask 32 (bit 5, Saturday) is today,
        // giving 0, and an empty mask has no next day, giving -1.
        assertEquals(2, new RepeatDays(1).daysUntilNext(saturday));
        assertEquals(0, new RepeatDays(32).daysUntilNext(saturday));
        assertEquals(-1, new RepeatDays(0).daysUntilNext(saturday));
    }

    @Test
    public void normalizeDaysKeepsTheFirstDay() {
        // 4 | 16 is Wednesday and Friday; normalising keeps only the lowest set bit, 4, and an
        // empty mask becomes 1, Monday.
        RepeatDays days = new RepeatDays(4 | 16);
        days.normalizeDays();
        assertEquals(4, days.getDays());
        days.setDays(0);
        days.normalizeDays();
        assertEquals(1, days.getDays());
    }

    @Test
    public void nextTriggerTime() {
        // A time an hour ahead fires today at exactly that minute.
        Calendar later = nowPlusMinutes(60);
        assertEquals(later.getTimeInMillis(), Alarm.nextTriggerTime(alarmAt(later)));

        // An hour ago has already passed, so the trigger moves to the same minute on the next day.
        Calendar past = nowPlusMinutes(-60);
        Alarm tomorrow = alarmAt(past);
        past.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(past.getTimeInMillis(), Alarm.nextTriggerTime(tomorrow));

        // The alarm copies its hour and minute before the calendar moves three days ahead; setting
        // only that weekday makes the later day the next trigger instead of today.
        Alarm weekly = alarmAt(later);
        later.add(Calendar.DAY_OF_YEAR, 3);
        weekly.repeat.setDay(weekdayBit(later), true);
        assertEquals(later.getTimeInMillis(), Alarm.nextTriggerTime(weekly));

        // The expectation is 8:00 three days from today, although no hour is set on this alarm.
        Alarm everyThreeDays = new Alarm();
        everyThreeDays.repeatDays = 3;
        everyThreeDays.belled = true;
        Calendar expected = nowPlusMinutes(0);
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.set(Calendar.MINUTE, 0);
        expected.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(expected.getTimeInMillis(), Alarm.nextTriggerTime(everyThreeDays));
    }

    @Test
    public void saveAlarmWithResetSnoozesAdvancesOrDisables() {
        // A 10-minute snooze must store a time 600000 ms (10 × 60000) after the save, bounded by
        // clock readings taken before and after the call.
        Alarm snoozed = new Alarm();
        snoozed.snoozeMinutes = 10;
        long before = System.currentTimeMillis();
        AlarmDbHelper.saveAlarmWithReset(app, snoozed, true);
        long snoozedTime = stored(snoozed.id).alarmTime;
        assertTrue(snoozedTime >= before + 600000 && snoozedTime <= System.currentTimeMillis() + 600000);
        assertTrue(stored(snoozed.id).enabled);

        // A daily alarm one minute in the past moves to the same minute tomorrow and stays
        // enabled.
        Calendar past = nowPlusMinutes(-1);
        Alarm repeating = alarmAt(past);
        repeating.repeat.setDays(127);
        AlarmDbHelper.saveAlarmWithReset(app, repeating, false);
        past.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(past.getTimeInMillis(), stored(repeating.id).alarmTime);
        assertTrue(stored(repeating.id).enabled);

        // A default alarm saved with the flag false is stored disabled.
        Alarm oneShot = new Alarm();
        AlarmDbHelper.saveAlarmWithReset(app, oneShot, false);
        assertFalse(stored(oneShot.id).enabled);
    }

    @Test
    public void upgradeFromVersionOneAddsColumnsAndKeepsRows() {
        // Builds the version-1 table by hand at the app's database path and closes it, so the
        // helper opening it next has to run its upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("alarmclock.db"), null);
        old.execSQL("CREATE TABLE alarms (_id integer primary key autoincrement, hours integer, minutes integer, days_of_week integer, alarm_time integer, is_enable integer, is_vibrate integer, volume_level integer, smoothness integer, snooze_duration integer, tone_path text default '', name text);");
        old.execSQL("insert into alarms(hours, minutes, days_of_week, is_enable, name) VALUES(6, 30, 3, 1, 'gym');");
        old.setVersion(1);
        old.close();

        AlarmList alarms = storedAlarms();
        assertEquals(1, alarms.size());
        assertEquals("gym", alarms.get(0).name);
        assertEquals(6, alarms.get(0).hour);
        // repeatDays and belled, absent from the version-1 table, come out as 0 and false after
        // the upgrade.
        assertEquals(0, alarms.get(0).repeatDays);
        assertFalse(alarms.get(0).belled);
    }
}
