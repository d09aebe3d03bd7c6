package com.velrinex.teacher.utils;

/**
 * 日志开关：isDebug 为 false 时不输出日志（发布版本）
 */
public class Log {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
