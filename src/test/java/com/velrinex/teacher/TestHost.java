package com.velrinex.teacher;

import android.app.Application;
import android.content.Intent;

import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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

    /** Idles the main looper until the condition holds (Volley and AsyncTask answers come back), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Stores a logged-in session as the login screen does, from the stand-in server's answer. */
    public static void logIn() throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("school.server") + "/api/teachers/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"username\":\"13800000001\",\"password\":\"secret1\"}".getBytes());
        org.json.JSONObject data = new org.json.JSONObject(new String(connection.getInputStream().readAllBytes())).getJSONObject("data");
        SharedPrefHelper.setIfLogin(true);
        SharedPrefHelper.setUserId(data.getLong("id"));
        SharedPrefHelper.setCookie(connection.getHeaderField("Set-Cookie").split(";")[0]);
        SharedPrefHelper.setToken(data.getString("token"));
        SharedPrefHelper.setIdToken(data.getString("idToken"));
    }

    /** GETs a path of the stand-in server with the stored session, as the app's requests do. */
    public static org.json.JSONObject get(String path) throws Exception {
        java.net.URLConnection connection = new java.net.URL(System.getProperty("school.server") + path).openConnection();
        connection.setRequestProperty("Cookie", SharedPrefHelper.getCookie() + ";id=" + SharedPrefHelper.getIdToken());
        return new org.json.JSONObject(new String(connection.getInputStream().readAllBytes()));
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
