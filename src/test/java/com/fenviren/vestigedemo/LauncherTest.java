/*
 * Checks that the manifest's launcher entry is SplashActivity and that, built through its launch
 * intent, it shows the splash layout's root and image views.
 */
package com.fenviren.vestigedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void theManifestsLauncherShowsTheSplashLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // Fails if the manifest's launcher moves to another activity.
        assertEquals("com.fenviren.vestigedemo.activity.SplashActivity", launch.getComponent().getClassName());

        // Loaded by name from the intent, so the test builds whatever class the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the layout is inflated before the view lookups.
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.splashrl));
        assertNotNull(splash.findViewById(R.id.splash_image));
    }
}
