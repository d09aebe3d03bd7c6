/*
 * Checks which screen the launch splash opens after its one-second wait, depending on whether a
 * logged-in flag is stored. launch() resets the app's statics, builds LogoActivity from the
 * package's launch intent, and asserts that nothing has started yet. It then advances the main
 * looper by one second and returns the class name of the next started activity. Each test compares
 * that name with the screen it expects.
 */
package com.velrinex.teacher;

import android.app.Application;
import android.content.Intent;

import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.activity.LogoActivity;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.utils.SharedPrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns null when the splash has started nothing by the end of the second, so a wrong or
     * absent start fails the assertEquals in the caller.
     */
    private String launch() throws Exception {
        Application app = TestHost.reset();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LogoActivity.class, launcher).setup();
        assertNull("nothing opens before the splash's second", TestHost.nextStarted(app));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return TestHost.nextStarted(app);
    }

    @Test
    public void withNothingStoredTheSplashOpensLogin() throws Exception {
        assertEquals(LogInActivity.class.getName(), launch());
    }

    @Test
    public void withTheLoginFlagStoredTheSplashOpensMain() throws Exception {
        // reset() runs first so that setIfLogin writes into this test's application. launch()
        // resets the static handles again, but the flag is already stored in that application's
        // preferences.
        TestHost.reset();
        SharedPrefHelper.setIfLogin(true);
        assertEquals(MainActivity.class.getName(), launch());
    }
}
