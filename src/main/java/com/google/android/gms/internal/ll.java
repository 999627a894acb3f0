/*
 * Holds seven public final fields set once by the constructor; the one-argument form sets only the
 * int code and leaves the rest null or 0.
 */
package com.google.android.gms.internal;

@nx
public final class ll {
    public final lg b;
    public final ls c;
    public final String d;
    public final lj e;
    public final int a;
    public final lu f;
    public final long g;

    /**
     * Callback with a code-only form and a form that also passes an lu.
     */
    public interface a {
        void a(int code);

        void a(int code, lu result);
    }

    public ll(int code) {
        this(null, null, null, null, code, null, 0);
    }

    public ll(lg b, ls c, String d, lj e, int a, lu f, long g) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.a = a;
        this.f = f;
        this.g = g;
    }
}
