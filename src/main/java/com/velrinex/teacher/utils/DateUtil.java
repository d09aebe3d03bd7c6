package com.velrinex.teacher.utils;

import com.velrinex.teacher.constants.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 按 pattern 格式化时间（东八区）
     */
    public static String getDateTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(AppConstants.TIME_ZONE_8));
        return format.format(new Date(millis));
    }

    /**
     * 时长格式化为 分:秒:毫秒
     */
    public static String getMillSecondsTime(long elapsedMs) {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_PATTERN_9);
        format.setTimeZone(TimeZone.getTimeZone(AppConstants.TIME_ZONE_0));
        return format.format(new Date(elapsedMs));
    }
}
