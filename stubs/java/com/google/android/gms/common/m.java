// Stand-in for the Play services flag holder that f reads.
package com.google.android.gms.common;

public class m {
    public static boolean c = false;
}
