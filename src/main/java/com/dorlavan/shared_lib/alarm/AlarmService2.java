/*
 * A base started service that runs subclass work on a background thread and offers helpers to
 * schedule and cancel wake-up alarms that broadcast to a given receiver class. Each start command
 * hands control to doWork on a new thread, and returning START_STICKY lets the system recreate the
 * service after its process is killed. scheduleIntentAlarm picks the AlarmManager call that suits
 * the running API level. The static helpers start or restart a service by its class.
 */
package com.dorlavan.shared_lib.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class AlarmService2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread is made per start command, so if doWork is still running when the service
        // is started again, the two runs overlap.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        });
        t.start();
        return START_STICKY;
    }

    /**
     * Empty hook for subclasses; it runs off the main thread.
     */
    protected void doWork() {
    }

    protected void cancelAlarm(Class intentClass) {
        Intent intent = new Intent(this, intentClass);
        // Request code 0 and an intent for the same class match the PendingIntent made by
        // scheduleAlarm, so this cancels that alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }

    protected void scheduleAlarm(Class intentClass, long timeinMiliSeconds) {
        scheduleIntentAlarm(new Intent(this, intentClass), timeinMiliSeconds);
    }

    protected void scheduleIntentAlarm(Intent intent, long timeinMiliSeconds) {
        Context context = getApplicationContext();

        int sdkInt = Build.VERSION.SDK_INT;

        // FLAG_CANCEL_CURRENT drops any matching pending intent, so scheduling again for the same
        // intent replaces the earlier alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The time is wall-clock milliseconds; on API 21, for example, the middle branch uses
        // setExact, while API 23 and up use the idle-allowed variant.
        if (sdkInt < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeinMiliSeconds, pIntent);
        } else if (Build.VERSION_CODES.KITKAT <= sdkInt && sdkInt < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeinMiliSeconds, pIntent);
        } else if (sdkInt >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeinMiliSeconds, pIntent);
        }
    }

    public static void restartService(Context context, Class serviceClass) {
        context.stopService(new Intent(context, serviceClass));
        context.startService(new Intent(context, serviceClass));
    }

    public static void startService(Context context, Class serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
