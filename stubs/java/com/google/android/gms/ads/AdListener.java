// Stand-in for the ads SDK's listener type (the ad service is not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
}
