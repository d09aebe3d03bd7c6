package com.velrinex.teacher;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrinex.teacher.bean.LessonPages;
import com.velrinex.teacher.db.helper.JdxkDbHelper;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.service.JdxkService;

import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;
import com.velrinex.teacher.widget.RecordView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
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
            SERVER = new SchoolServer(0, 0, "stubs/stubserver/school-data.json");
            SERVER.start();
            System.setProperty("school.server", "http://127.0.0.1:" + SERVER.getPort());
            System.setProperty("qiniu.upload", "http://127.0.0.1:" + SERVER.getFilePort());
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
        setStatic(JdxkDbHelper.class, "instance", null);
        setStatic(RecordMediaDaoHelper.class, "mInstance", null);
        JdxkDbHelper.getInstance(app).init();
        // As on Android, a missing or unreadable image file decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        return app;
    }

    /** Runs the main looper on until the condition holds (Volley and AsyncTask answers come back), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Volley's request threads now running. */
    public static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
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

    /**
     * Android's part for recording and uploading: permissions granted, storage mounted, JdxkService
     * bound, and the network of the given type (1 is Wi-Fi).
     */
    public static void recordingHost(Application app, int networkType) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JdxkService service = Robolectric.setupService(JdxkService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JdxkService.class), service.onBind(null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Records a take: the countdown, the microphone, stop. The microphone is a thread that writes
     * the take's file as soon as the recorder is given one (a running take moves Robolectric's
     * clock on, so the recorder's check a moment later may come within one idle step).
     */
    public static File recordTake(RecordView view) throws Exception {
        Object before = ReflectionHelpers.getField(view, "recordMediaPath");
        File[] take = new File[1];
        Thread microphone = new Thread(() -> {
            for (int i = 0; i < 100000 && take[0] == null; i++) {
                Object path = ReflectionHelpers.getField(view, "recordMediaPath");
                if (path != null && !path.equals(before)) {
                    try {
                        Files.write(Paths.get((String) path), new byte[4096]);
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                    take[0] = new File((String) path);
                }
                LockSupport.parkNanos(100000);
            }
        });
        microphone.start();
        view.findViewById(R.id.iv_record).performClick();
        ShadowLooper.idleMainLooper(RecordView.RECORD_COUNTDOWN_TIME + 100, TimeUnit.MILLISECONDS);
        microphone.join();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take[0].getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.findViewById(R.id.iv_record).performClick();
        return take[0];
    }

    /** Names the finished take in the upload dialog and taps upload. */
    public static void uploadTake(RecordView view, String name) {
        view.findViewById(R.id.iv_complete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.bt_ok).performClick();
    }

    /** The newest item of a kind that the app registered at the stand-in server. */
    public static com.google.gson.JsonObject lastSent(String kind) {
        com.google.gson.JsonArray sent = SERVER.sent(kind);
        return sent.get(sent.size() - 1).getAsJsonObject();
    }

    /** A lesson's pages from the stand-in server, as CourseListActivity hands them on. */
    public static ArrayList<LessonPages> lessonPages(String lessonId) throws Exception {
        return new Gson().fromJson(get("/v2/api/tapp/lessons/" + lessonId + "/pages").getJSONObject("data")
                .getJSONArray("pages").toString(), new TypeToken<List<LessonPages>>(){}.getType());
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
