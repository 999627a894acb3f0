package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class f {
    private static Boolean a;
    private static Boolean b;
    private static Boolean c;

    public static boolean a() {
        boolean flag = com.google.android.gms.common.m.c;
        return "user".equals(Build.TYPE);
    }

    /**
     * Cached in a static field after the first call, so later calls ignore their context.
     */
    @TargetApi(20)
    public static boolean a(Context context) {
        if (a == null) {
            a = Boolean.valueOf(m.h() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch"));
        }
        return a.booleanValue();
    }

    @TargetApi(24)
    public static boolean b(Context context) {
        // True only when a(context) is true, and also needs c(context) whenever m.l() is true.
        return (!m.l() || c(context)) && a(context);
    }

    @TargetApi(21)
    public static boolean c(Context context) {
        if (b == null) {
            b = Boolean.valueOf(m.j() && context.getPackageManager().hasSystemFeature("cn.google"));
        }
        return b.booleanValue();
    }

    public static boolean d(Context context) {
        if (c == null) {
            c = Boolean.valueOf(context.getPackageManager().hasSystemFeature("android.hardware.type.iot"));
        }
        return c.booleanValue();
    }
}
