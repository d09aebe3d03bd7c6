package com.velrinex.teacher;

import android.app.Application;
import android.content.Intent;

import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: one stand-in server for the test run (the app reaches it
 * through the school.server setting), and the app's static caches pointed at the new test's
 * application.
 */
public class TestHost {
    public static final SchoolServer SERVER;

    static {
        try {
            SERVER = new SchoolServer(0, "stubs/stubserver/school-data.json");
            SERVER.start();
            System.setProperty("school.server", "http://127.0.0.1:" + SERVER.getPort());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Called first in each test: the app's statics still hold the previous test's application. */
    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(StartActivityHelper.class, "mContext", app);
        setStatic(SharedPrefHelper.class, "mSharedPreferences", null);
        setStatic(SharedPrefHelper.class, "mEditor", null);
        return app;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The next activity the app started, by class name. */
    public static String nextStarted(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
