package com.dorlavan.alarmclock.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts AlarmService on any broadcast this receiver gets, except a package replacement of some
 * other app.
 */
public class BroadcastReceiverBoot extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getData() != null) {
			// For package broadcasts the data URI's scheme-specific part is the package name.
			boolean fromThisPackage = intent.getData().getSchemeSpecificPart().
					equals(context.getPackageName());

			// only react to updates of this package
			if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
				if (!fromThisPackage) {
					return;
				}
			}
		}

		AlarmService.start(context);
	}

}
