package com.velrinex.teacher.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 逗号分隔的列表的项数，例如 "12,13,14" 为 3；空串为 0
     */
    public static int getSplitCount(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        return str.split(",").length;
    }
}
