/*
 * Keeps alarms in memory as a list filled from every row of the alarms table, and finds entries by
 * database id. loadFromDatabase replaces the whole content on each call and releases the shared
 * database handle when done.
 */
package com.dorlavan.alarmclock.smallclass;

import android.content.Context;
import android.database.Cursor;

import com.dorlavan.alarmclock.AlarmDbHelper;

import java.util.ArrayList;

public class AlarmList extends ArrayList<Alarm> {

    public Alarm findById(long id) {
        Alarm result = null;
        for (int i = 0; i < size(); i++) {
            // Scans the whole list without stopping, so with duplicate ids the last match wins.
            // Returns null when nothing matches.
            result = get(i).id==id ? get(i) : result;
        }
        return result;
    }


    public void loadFromDatabase(Context context) {
        clear();
        Cursor cursor = AlarmDbHelper.getDatabase(context)
                .query("alarms", null, null, null, null, null, "is_enable desc, alarm_time");
        while (cursor!=null && cursor.moveToNext()) {
            Alarm alarm = new Alarm();
            alarm.id = cursor.getLong(cursor.getColumnIndex("_id"));
            alarm.hour = cursor.getInt(cursor.getColumnIndex("hours"));
            alarm.minute = cursor.getInt(cursor.getColumnIndex("minutes"));
            alarm.alarmTime = cursor.getLong(cursor.getColumnIndex("alarm_time"));
            alarm.firstBellDate = cursor.getLong(cursor.getColumnIndex("date_first_bell"));
            // Flag columns are stored as integers, and only 1 counts as true.
            alarm.enabled = cursor.getInt(cursor.getColumnIndex("is_enable"))==1;
            alarm.vibrate = cursor.getInt(cursor.getColumnIndex("is_vibrate"))==1;
            alarm.smooth = cursor.getInt(cursor.getColumnIndex("smoothness"))==1;
            alarm.volume = cursor.getInt(cursor.getColumnIndex("volume_level"));
            alarm.snoozeMinutes = cursor.getInt(cursor.getColumnIndex("snooze_duration"));
            alarm.repeatDays = cursor.getInt(cursor.getColumnIndex("repeat_days"));
            alarm.belled = cursor.getInt(cursor.getColumnIndex("is_belled"))==1;
            alarm.name = cursor.getString(cursor.getColumnIndex("name"));
            alarm.tonePath = cursor.getString(cursor.getColumnIndex("tone_path"));
            // The days_of_week integer becomes the weekday bit mask of RepeatDays.
            alarm.repeat = new RepeatDays(cursor.getInt(cursor.getColumnIndex("days_of_week")));
            add(alarm);
        }
        cursor.close();
        AlarmDbHelper.releaseDatabase();
    }


}
