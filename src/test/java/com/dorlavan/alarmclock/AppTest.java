/*
 * Base class for the Robolectric tests. Before each test it clears AlarmDbHelper's static instance
 * field by reflection, so the next database access builds a new helper instead of reusing the
 * previous test's one, then takes the current Application. Its helpers read alarms back from the
 * database, click a settings row and drain the main looper.
 */
package com.dorlavan.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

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
        // Reloads the whole list on each call, so the result reflects only what has been written
        // to the database.
        return storedAlarms().findById(id);
    }

    /** Clicks the settings entry of that key, as a user does. */
    protected static void clickPreference(PreferenceActivity settings, String key) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches rows by identity against findPreference to learn the position;
            // performItemClick needs only position and id, so no view is passed.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
