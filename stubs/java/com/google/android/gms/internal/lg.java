// Stand-in for an ads SDK type that this code only names.
package com.google.android.gms.internal;

public class lg {
}
