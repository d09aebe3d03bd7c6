package com.velrinex.teacher.fromstudent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Small helpers of the student pages: strings, digests, streams, screen, package and network.
 */
public class Util {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    /**
     * The MD5 digest of the text as 32 lower-case hex digits, used as a file name and cache key.
     */
    public static String getMD5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for an http(s) address, false for a local path.
     */
    public static boolean isNetImg(String path) {
        return AppUtil.checkUrl(path);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readInputStream(InputStream in) throws IOException {
        return AppUtil.readStream(in);
    }

    /**
     * The screen's width and height in pixels.
     */
    public static int[] getScreenWidthAndSizeInPx() {
        DisplayMetrics dm = AppApplication.getInstance().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            AppApplication app = AppApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The active network's type (1 is Wi-Fi), -1 without a network.
     */
    public static int getCurrentNetType(Context context) {
        return NetUtil.getNetworkType(context);
    }

    public static boolean isAppRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" with hours: 65 gives "01:05".
     */
    public static String getSecondFormat(long seconds, boolean withHours) {
        if (withHours) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * One binary digit for a flag: 1 when set.
     */
    public static int getBitTo10(boolean bit) {
        return bit ? 1 : 0;
    }
}
