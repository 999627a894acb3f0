/*
 * Toggles the enabled flag of the alarm carried in the broadcast's extras and saves it, so tapping
 * the widget's alarm icon switches that alarm on or off.
 */
package com.dorlavan.alarmclock.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.smallclass.Alarm;

public class BroadcastReceiverBellClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm selectedAlarm = (Alarm) intent.getExtras().getSerializable(Alarm.extraKey);
        selectedAlarm.enabled = !selectedAlarm.enabled;
        AlarmDbHelper.saveAlarm(context, selectedAlarm);
    }
}
