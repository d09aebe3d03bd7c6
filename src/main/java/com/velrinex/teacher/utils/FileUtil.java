package com.velrinex.teacher.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * 字节数转换为 B/KB/MB
     */
    public static String formatFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("#.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024.0) + "KB";
        }
        return format.format(bytes / (1024.0 * 1024)) + "MB";
    }
}
