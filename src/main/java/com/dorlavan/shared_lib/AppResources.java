package com.dorlavan.shared_lib;

/**
 * Resource ids of the shared library's texts.
 */
public final class AppResources {
    public static final class string {
        public static final int pref_not_work_alarm = R.string.pref_not_work_alarm;
        public static final int write_to_developer = R.string.write_to_developer;
    }
}
