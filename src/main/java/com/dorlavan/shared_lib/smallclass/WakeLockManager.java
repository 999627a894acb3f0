/*
 * Keeps one static wake lock that, once acquired, turns the screen on and keeps it on until
 * releaseWakeLock is called.
 */
package com.dorlavan.shared_lib.smallclass;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a single shared wake lock that wakes the device and keeps the screen on.
 */
public class WakeLockManager {
    private static PowerManager.WakeLock wl = null;

    public static void acquireWakeLock(Context context) {

        // Releasing and nulling the field first means a fresh lock is normally built on each call,
        // so repeated calls leave one lock held.
        releaseWakeLock();

        if (wl == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK;
            wl = pm.newWakeLock(flags, context.getPackageName());
        }

        wl.acquire();
    }

    public static void releaseWakeLock() {
        try {
            if (wl != null) {
                wl.release();
                wl = null;
            }
        } catch (Exception ex) {

        }
    }
}
