/*
 * Shows the current time in two text views laid out in a row, a large one for hours and minutes
 * and a smaller one for the AM/PM marker. Attaching to a window starts a tick that updates both
 * views and reposts itself at each whole second of uptime. Detaching sets a flag that stops the
 * reposting. setFormat only stores the mode, which the next tick applies.
 */
package com.dorlavan.shared_lib.smallclass;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Digital clock showing hours and minutes, with an AM/PM marker in 12-hour mode.
 */

public class DigitalClock extends LinearLayout {

    private Runnable tickRunnable;
    Calendar calendar;

    /**
     * Starts in 24-hour mode, so amPmView stays empty until setFormat(false) is called.
     */
    private boolean format24Hour = true;

    private TextView hourMinuteView;
    private TextView amPmView;

    public DigitalClock(Context context) {
        super(context);
        initViews(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DigitalClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        hourMinuteView = new TextView(context);
        hourMinuteView.setTextColor(Color.parseColor("#efefef"));
        hourMinuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        amPmView = new TextView(context);
        amPmView.setTextColor(Color.parseColor("#efefef"));
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        addView(hourMinuteView);
        addView(amPmView);
    }

    public void setFormat(boolean format24Hour) {
        this.format24Hour = format24Hour;
        if (this.format24Hour) {
            amPmView.setText("");
        }
    }


    private boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        // Created without a looper argument, so it binds to the thread calling onAttachedToWindow,
        // and every tick runs on that thread.
        final Handler handler = new Handler();

        // Runs once immediately, then reschedules itself until the view is detached.
        tickRunnable = new Runnable() {

            @Override
            public void run() {
                // A tick that was posted before detachment still runs once, but this check makes
                // it do nothing and post no further tick.
                if (!detached) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    if (format24Hour) {
                        hourMinuteView.setText(DateFormat.format("kk:mm", calendar));
                    } else {
                        hourMinuteView.setText(DateFormat.format("h:mm", calendar));
                        amPmView.setText(DateFormat.format("aa", calendar));
                    }

                    invalidate();

                    // Stay at one update per second, aligned to the start of the next second.
                    long uptime = SystemClock.uptimeMillis();
                    // Rounds up to the next whole second of uptime: at 12345 ms, 12345 % 1000 is
                    // 345, so the next tick is at 13000. At exactly 12000 it is also 13000, never
                    // the current instant.
                    long nextSecond = uptime + (1000 - (uptime % 1000));
                    handler.postAtTime(tickRunnable, nextSecond);
                }
            }
        };
        // Called directly so the time appears at once rather than after the first delay.
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
