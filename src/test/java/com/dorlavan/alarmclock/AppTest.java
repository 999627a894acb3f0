package com.dorlavan.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A fresh install for each test: the process-wide database helper is dropped with the old one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshInstall() {
        ReflectionHelpers.setStaticField(AlarmDbHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    protected AlarmList storedAlarms() {
        AlarmList alarms = new AlarmList();
        alarms.loadFromDatabase(app);
        return alarms;
    }

    protected Alarm stored(long id) {
        return storedAlarms().findById(id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
