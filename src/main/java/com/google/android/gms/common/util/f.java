/*
 * Answers device-type questions from the build type and from package manager features. The watch,
 * cn.google and iot answers are computed on the first call and then cached in static fields for
 * the life of the process.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class f {
    private static Boolean isWatch;
    private static Boolean isCnGoogle;
    private static Boolean isIot;

    public static boolean a() {
        // True only when Build.TYPE is exactly "user".
        return "user".equals(Build.TYPE);
    }

    @TargetApi(20)
    public static boolean a(Context context) {
        // Null means the value has not been computed yet; once it is set, later calls skip the
        // package manager.
        if (isWatch == null) {
            isWatch = m.h() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        }
        return isWatch;
    }

    @TargetApi(24)
    public static boolean b(Context context) {
        // True when a(context) is true and either m.l() is false or c(context) is true.
        return (!m.l() || c(context)) && a(context);
    }

    @TargetApi(21)
    public static boolean c(Context context) {
        if (isCnGoogle == null) {
            isCnGoogle = m.j() && context.getPackageManager().hasSystemFeature("cn.google");
        }
        return isCnGoogle;
    }

    public static boolean d(Context context) {
        if (isIot == null) {
            isIot = context.getPackageManager().hasSystemFeature("android.hardware.type.iot");
        }
        return isIot;
    }
}
