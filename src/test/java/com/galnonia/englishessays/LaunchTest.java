/*
 * Checks the launch path. The launcher intent resolves to SplashScreenActivity, and creating it
 * adds one to the stored launch count and records a version name. Once its delay has passed it
 * starts MainActivity and finishes itself.
 */
package com.galnonia.englishessays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galnonia.englishessays.activities.MainActivity;
import com.galnonia.englishessays.activities.SplashScreenActivity;
import com.galnonia.englishessays.util.PrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherCountsTheLaunchAndHandsOverToMainAfterTheSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // Seeding 3 makes the increment visible: this single launch must leave 4.
        PrefsManager.getInstance(app).putInt("KEY_APP_LAUNCH_COUNT", 3);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertEquals(4, PrefsManager.getInstance(app).getInt("KEY_APP_LAUNCH_COUNT", 0));
        assertEquals("1.7", PrefsManager.getInstance(app).getString("VERSION_NAME", ""));

        // Nothing has started at 1400 ms, but the hand-over has happened by 1500 ms, so the splash
        // delay lies in that window.
        TestSupport.idleFor(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
