/*
 * Sets Build.TYPE by reflection, first to "eng" and then to "user", and checks f.a() after each.
 * It then turns on the watch and IoT system features in Robolectric's shadow package manager and
 * checks the four context-taking calls against them.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {
    @Test
    public void answersFromThePlatform() {
        Application app = RuntimeEnvironment.getApplication();
        // Build.TYPE is a static final field, so it is set through Robolectric's ReflectionHelpers
        // and not by assignment.
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "eng");
        assertFalse(f.a());
        ReflectionHelpers.setStaticField(Build.class, "TYPE", "user");
        assertTrue(f.a());
        // Both features are turned on before any of the four context-taking calls, so each call
        // sees both of them.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.watch", true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.iot", true);
        assertTrue(f.a(app));
        assertFalse(f.b(app));
        assertFalse(f.c(app));
        assertTrue(f.d(app));
    }
}
