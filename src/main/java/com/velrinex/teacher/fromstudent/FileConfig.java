/*
 * Singleton that reads and writes settings by group and key. The keys "token" and "uid" go to the
 * login preferences from SharedPrefHelper, and "uid" is stored under SharedPrefHelper.USER_ID, so
 * the group argument is ignored for those two. Every other key lives in a private preferences file
 * named by the group.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.SharedPrefHelper;

/**
 * Settings kept in SharedPreferences, a file per group. The student pages' "token" and "uid" are
 * the token and user id that the teacher app stores at login (SharedPrefHelper).
 */
public class FileConfig {
    private static FileConfig instance;

    public static synchronized FileConfig Instance() {
        if (instance == null) {
            instance = new FileConfig();
        }
        return instance;
    }

    private SharedPreferences preferences(String group, String key) {
        // For the login keys, the group argument plays no part in which file is used.
        if ("token".equals(key) || "uid".equals(key)) {
            return SharedPrefHelper.getSharedPref();
        }
        return AppApplication.getInstance().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    private static String name(String key) {
        // Only "uid" is renamed; "token" and all other keys are stored under their own name.
        return "uid".equals(key) ? SharedPrefHelper.USER_ID : key;
    }

    /**
     * Each getter must match the stored type: reading a key stored as a string through getInt
     * throws ClassCastException.
     */
    public int getValue(String group, String key, int defaultValue) {
        return preferences(group, key).getInt(name(key), defaultValue);
    }

    public long getValue(String group, String key, long defaultValue) {
        return preferences(group, key).getLong(name(key), defaultValue);
    }

    public String getValue(String group, String key, String defaultValue) {
        return preferences(group, key).getString(name(key), defaultValue);
    }

    public void setValue(String group, String key, boolean value) {
        // apply writes to disk in the background and returns at once; reads right after it already
        // see the new value.
        preferences(group, key).edit().putBoolean(name(key), value).apply();
    }
}
