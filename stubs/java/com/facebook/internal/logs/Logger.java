// Stand-in for the analytics SDK's start-up call: the analytics service is not rebuilt, so it records nothing.
package com.facebook.internal.logs;

import android.content.Context;

public class Logger {
    public static void a(Context context) {
    }
}
