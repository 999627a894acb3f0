package com.dorlavan.alarmclock;

import com.ndedev.alarmclock.free.R;

/**
 * Attribute arrays of the app's own views.
 */
public final class Styles {
    public static final class StyleAttrs {
        /**
         * 0 max, 1 default progress, 2 prefix, 3 suffix, 4 icon, 5 persistent.
         */
        public static final int[] SeekBarPreferenceAttrs = R.styleable.SeekBarPreference;
    }
}
