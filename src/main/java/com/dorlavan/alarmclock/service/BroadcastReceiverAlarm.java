/*
 * Handles the scheduled alarm broadcast: it takes a wake lock so the device stays awake, then
 * starts AlarmActivity in a new task, which a receiver context requires. AlarmActivity releases
 * the lock in onDestroy.
 */
package com.dorlavan.alarmclock.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorlavan.shared_lib.smallclass.WakeLockManager;

public class BroadcastReceiverAlarm extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WakeLockManager.acquireWakeLock(context);
		// Launch the alarm activity
		Intent i = new Intent(context, AlarmActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		
		context.startActivity(i);
	}
}
