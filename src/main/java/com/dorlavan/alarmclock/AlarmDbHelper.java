/*
 * Keeps the alarms table in one shared SQLiteOpenHelper and exposes static methods that save,
 * copy-state or delete alarm rows. Each write opens the database through a reference count, runs
 * one insert, update or delete, releases it, and then starts AlarmService. The schema is version
 * 2: a new install creates the table with two seed rows, and a version 1 database gets three extra
 * columns. getDatabase and releaseDatabase must be called in pairs so that the connection closes
 * when the last user releases it.
 */
package com.dorlavan.alarmclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlavan.alarmclock.service.AlarmService;
import com.dorlavan.alarmclock.smallclass.Alarm;

import java.util.Calendar;

public class AlarmDbHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static AlarmDbHelper instance = null;
    private SQLiteDatabase database = null;
    /**
     * Number of getDatabase calls not yet matched by releaseDatabase; the connection stays open
     * while this is above zero.
     */
    private int openCount = 0;

    /**
     * Every call must be followed by releaseDatabase, or the count never returns to zero and the
     * database is never closed.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        return getInstance(context).openDatabase();
    }

    /**
     * Does nothing when no helper has been created yet.
     */
    public static void releaseDatabase() {
        if (instance != null) {
            instance.closeDatabase();
        }
    }

    private AlarmDbHelper(Context context) {
        // Version 2 must match the branch handled in onUpgrade; raising it needs a new upgrade
        // step there.
        super(context, "alarmclock.db", null, 2);
    }

    private static synchronized AlarmDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to an activity.
            instance = new AlarmDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * When snooze is true, the alarm is set to now plus snoozeMinutes. Otherwise a repeating alarm
     * is advanced and a one-shot alarm is disabled.
     */
    public static void saveAlarmWithReset(Context context, Alarm alarm, boolean snooze) {
        if (snooze) {
            Calendar calendar = Calendar.getInstance();
            // For example, with snoozeMinutes 10 at 07:00 the stored time becomes 07:10.
            calendar.add(Calendar.MINUTE, alarm.snoozeMinutes);
            alarm.alarmTime = calendar.getTimeInMillis();
        } else if (alarm.repeat.isRepeating()) {
            Alarm.nextTriggerTime(alarm);
        } else {
            alarm.enabled = false;
        }
        // All three branches write the alarm's own alarmTime field, unlike saveAlarm.
        writeAlarmRow(context, alarm, alarm.alarmTime);
    }

    public static void saveAlarm(Context context, Alarm alarm) {
        // The stored alarm_time comes from the value nextTriggerTime returns, not from the alarm's
        // current field.
        writeAlarmRow(context, alarm, Alarm.nextTriggerTime(alarm));
    }

    public static void writeAlarmRow(Context context, Alarm alarm, long alarmTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hours", alarm.hour);
        contentValues.put("minutes", alarm.minute);
        contentValues.put("is_enable", alarm.enabled);
        contentValues.put("is_vibrate", alarm.vibrate);
        contentValues.put("smoothness", alarm.smooth);
        contentValues.put("volume_level", alarm.volume);
        contentValues.put("snooze_duration", alarm.snoozeMinutes);
        contentValues.put("name", alarm.name);
        contentValues.put("tone_path", alarm.tonePath);
        contentValues.put("date_first_bell", alarm.firstBellDate);
        contentValues.put("repeat_days", alarm.repeatDays);
        contentValues.put("is_belled", alarm.belled);
        contentValues.put("alarm_time", alarmTime);
        contentValues.put("days_of_week", alarm.repeat.getDays());
        // An id of -1 marks an alarm that has no row yet, so it is inserted; any other id updates
        // the row with that _id.
        if (alarm.id == -1) {
            // The new row id is written back into the alarm; SQLiteDatabase.insert returns -1 on
            // failure, so a failed insert leaves the alarm looking new and the next save inserts
            // again.
            alarm.id = getDatabase(context).insert("alarms", null, contentValues);
        } else {
            getDatabase(context).update("alarms", contentValues, "_id=" + alarm.id, null);
        }
        // Released before starting the service, so the count drops back even though this method
        // opened the database.
        releaseDatabase();
        // The service is started after every insert or update.
        AlarmService.start(context);
    }

    static void deleteAlarm(Context context, long id) {
        // Same open, release and service start sequence as writeAlarmRow.
        getDatabase(context).delete("alarms", "_id = " + id, null);
        releaseDatabase();
        AlarmService.start(context);
    }

    // Reference-counted open: only the first caller actually opens the database
    private synchronized SQLiteDatabase openDatabase() {
        this.openCount++;
        if (this.openCount == 1) {
            // getWritableDatabase runs onCreate or onUpgrade the first time the file is opened at
            // a new or older version.
            this.database = getWritableDatabase();
        }
        return this.database;
    }

    private synchronized void closeDatabase() {
        this.openCount--;
        if (this.openCount == 0) {
            // Closing at zero means the next openDatabase call reopens the connection.
            close();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarms (_id integer primary key autoincrement, hours integer, minutes integer, days_of_week integer, alarm_time integer, is_enable integer, is_vibrate integer, volume_level integer, smoothness integer, snooze_duration integer, repeat_days integer, date_first_bell integer, is_belled integer, tone_path text default '', name text);");
        // Seed row at 12:00 with days_of_week 0; columns not listed stay null, and tone_path takes
        // its '' default.
        db.execSQL("insert into alarms(hours, minutes, days_of_week, snooze_duration, volume_level) VALUES(12, 0, 0, 5, 100);");
        // Second seed row at 08:00 named 'work', with a 10 minute snooze.
        db.execSQL("insert into alarms(hours, minutes, days_of_week, snooze_duration, volume_level, name) VALUES(8, 0, 31, 10, 100, 'work');");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled; other version pairs leave the table
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            // The three ALTER statements run in one transaction, so either all columns are added
            // or none are.
            db.beginTransaction();
            try {
                db.execSQL("alter table alarms add column repeat_days integer;");
                db.execSQL("alter table alarms add column date_first_bell integer;");
                db.execSQL("alter table alarms add column is_belled integer;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
