/*
 * Holds app-wide constant values: storage paths under the external storage root, time-zone IDs,
 * numbered date pattern strings, a wait interval, and paging key names with a default page size.
 */
package com.velrinex.teacher.constants;

import android.os.Environment;

public class AppConstants {

    /**
     * 应用所有文件目录
     */
    public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory()
            + "/jdxk";

    /**
     * 媒体录音缓存文件
     */
    public static final String APP_MEDIA_RECORD_PATH = APP_FILE_PATH + "/mediaRecord";
    /**
     * 系统格式化时间时区 0
     */
    public static final String TIME_ZONE_0 = "GMT+0:00";

    /**
     * 系统格式化时间时区 8
     */
    public static final String TIME_ZONE_8 = "GMT+8:00";
    /**
     * The patterns are known only by number. DATE_PATTERN_10 joins date and time with '#' instead
     * of a space.
     */
    public static final String DATE_PATTERN_1 = "yyyy.MM.dd HH:mm:ss";
    public static final String DATE_PATTERN_2 = "HH:mm";
    public static final String DATE_PATTERN_3 = "yyyy.MM.dd";
    public static final String DATE_PATTERN_4 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN_5 = "MM.dd";
    public static final String DATE_PATTERN_6 = "dd";
    public static final String DATE_PATTERN_7 = "MM-dd HH:mm";
    public static final String DATE_PATTERN_8 = "yyyy.MM.dd HH:mm";
    public static final String DATE_PATTERN_9 = "mm:ss:SS";
    public static final String DATE_PATTERN_10 = "yyyy-MM-dd#HH:mm:ss";
    /**
     * 等待时间（毫秒）
     */
    public static final long WAIT_TIME = 2000;
    public static final String ANDROID_TYPE = "Android";

    /**
     * Default page size of eight items. The string constants below are only key names.
     */
    public static final int DEFAULT_PER_PAGE_NUM = 8;

    public static final String PAGE_NUM = "pageNo";

    public static final String PER_PAGE = "pageSize";

    public static final String COUNT = "count";

    public static final String NOW_PAGE = "now_page";

    public static final String TOTAL_PAGE = "total_page";
}
