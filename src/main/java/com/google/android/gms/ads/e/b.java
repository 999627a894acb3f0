/*
 * Wraps one ad view as a ViewGroup that passes the listener, size and unit id to a delegate
 * object. Layout centres a single child. Measuring uses the child's size when it is visible;
 * otherwise it uses the configured ad size in pixels. Both sizes are at least the suggested
 * minimum and are fitted to the parent's measure specs.
 */
package com.google.android.gms.ads.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.hd;
import com.google.android.gms.internal.nx;
import com.google.android.gms.internal.rs;

@nx
public final class b extends ViewGroup {
    /**
     * All ad settings are read from and written to this delegate; the view keeps no copies of its
     * own.
     */
    private hd delegate;

    protected b(Context context) {
        super(context);
        this.delegate = new hd();
    }

    public AdListener getAdListener() {
        return this.delegate.b();
    }

    public AdSize getAdSize() {
        return this.delegate.c();
    }

    public String getAdUnitId() {
        return this.delegate.e();
    }

    /**
     * Centres the only child in this view. For a width of 320 and a child 300 wide, the child's
     * left edge is (320 - 300) / 2 = 10. A child that is GONE is not laid out.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    /**
     * Only the first child is measured or used; any later children are ignored.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight = 0;
        View childAt = getChildAt(0);
        // With no visible child, the size comes from the ad size, and a NullPointerException while
        // reading it is logged and treated as zero by zero.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            AdSize adSize;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                rs.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                measuredWidth = adSize.getWidthInPixels(context);
                measuredHeight = adSize.getHeightInPixels(context);
            } else {
                measuredWidth = 0;
            }
        } else {
            // A visible child is measured under the parent's specs, and its measured size is used.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = childAt.getMeasuredWidth();
            measuredHeight = childAt.getMeasuredHeight();
        }
        // Each side is raised to the suggested minimum and then fitted to the spec; a child 320
        // wide under an AT_MOST 300 spec measures 300.
        setMeasuredDimension(View.resolveSize(Math.max(measuredWidth, getSuggestedMinimumWidth()), widthMeasureSpec), View.resolveSize(Math.max(measuredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.delegate.a(adListener);
    }

    public void setAdSize(AdSize adSize) {
        // A single size is wrapped in a one-element array for the delegate.
        this.delegate.a(new AdSize[]{adSize});
    }

    public void setAdUnitId(String adUnitId) {
        this.delegate.a(adUnitId);
    }
}
