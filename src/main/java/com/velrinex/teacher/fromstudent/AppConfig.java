/*
 * Lazily created singleton that holds server settings for the process. Its private constructor
 * picks the request, statistics and share base URLs from a mode stored in FileConfig, and fixes a
 * state string from the clock. The static URL fields stay unset until getInstance has run once, so
 * callers must get the instance before reading them. It also checks whether a login is stored and
 * opens the download page in a viewer.
 */
package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

public class AppConfig {
    private static AppConfig instance = null;
    /**
     * Mode 0 is used when nothing is stored. Values 0, 1 and 2 each choose a URL set; any other
     * value leaves the three URLs untouched, which on first construction means null.
     */
    private static int mode = 0;

    private final String lastWechatState;

    public static String ACTION_URL;
    public static String REQUEST_URL;

    public static String SHARE_URL;

    public static final String COURSE_COLLECT_STATE_CHANGE = "com.axhs.jdxk.coursecollectstatechange";
    public static final String ALBUM_COLLECT_STATE_CHANGE = "com.axhs.jdxk.albumcollectstatechange";
    public static final String HAS_NEW_VERSION = "com.axhs.jdxk.hasnewversion";
    public static final String BUY_NEW_COURSE_ACTION = "com.axhs.jdxk.buynewcourse";
    public static final String BUY_NEW_ALBUM_ACTION = "com.axhs.jdxk.buynewalbum";

    public static final String CHANGE_USER_ACTION = "com.axhs.jdxk.changeuser";

    private AlertDialog mUpdateDialog;

    private AlertDialog mEvaluateDialog;
    private boolean needShowUpdate = false;
    private boolean needShowEvaluate = false;

    public static int GET_PERRISSION = -1;

    private AppConfig() {
        mode = FileConfig.Instance().getValue("last_login", "test", mode);

        if (mode == 0) {
            REQUEST_URL = "https://student.learnapp.example";
            ACTION_URL = "https://stat.learnapp.example";
            SHARE_URL = "https://touch.learnapp.example/share/";
        } else if (mode == 1) {
            REQUEST_URL = "http://test.student.learnapp.example";
            ACTION_URL = "http://test.stat.learnapp.example";
            SHARE_URL = "http://test.touch.learnapp.example/share/";
        } else if (mode == 2) {
            REQUEST_URL = "http://dev.student.learnapp.example";
            ACTION_URL = "http://test.stat.learnapp.example";
            SHARE_URL = "http://test.touch.learnapp.example/share/";
        }

        // The system property school.server (e.g. http://127.0.0.1:8765) points REQUEST_URL at another server.
        REQUEST_URL = System.getProperty("school.server", REQUEST_URL);

        // The constructor runs only through the synchronized getInstance, so this is built once
        // per process and every getWechatState call returns the same millisecond timestamp text.
        lastWechatState = "" + System.currentTimeMillis();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getWechatState() {
        return lastWechatState;
    }

    public void update(Activity activity) {
        Uri uri = Uri.parse("https://touch.learnapp.example/download/origin");
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(downloadIntent);
    }

    public boolean hasUserLogin() {
        long uid = FileConfig.Instance().getValue("last_login", "uid", -1L);
        String token = FileConfig.Instance().getValue("last_login", "token", "");
        // A user counts as logged in only when a uid other than the -1 default and a non-empty
        // token are both stored.
        return (uid != -1 && token != null && token.length() > 0);
    }
}
