/*
 * String keys and a group name for per-login stored values; SerializeManager reads UID from
 * MAIN_GROUP through FileConfig, with a default of -1, to prefix its file names.
 */
package com.velrinex.teacher.fromstudent;

public class SharedConstants {
    /**
     * Group name passed alongside a key, as in FileConfig.getValue(MAIN_GROUP, UID, -1).
     */
    public static final String MAIN_GROUP = "last_login";

    public static final String AVATAR = "avatar";
    public static final String UID = "uid";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "e_mail";
    public static final String SEX = "sex";
    public static final String CURRENT_VERSION = "current_version";
    public static final String LAST_SHOW_VERSION="last_show_version";
    public static final String NEW_VERSION_NAME = "new_version_name";
    public static final String TEACHER_ID = "teacher_id";
    public static final String SHOW_INTERESTS = "show_interests";
    public static final String INTERESTS_STATE = "interests_state";
    public static final String INTERESTING = "interesting";
    public static final String STUDENT_CREDIT = "student_credit";
    //过去一月的学习量
    public static final String STUDY_COUNT_MONTH="study_count_month";
    //评课时间
    public static final String EVALUATE_TIME="evaluate_time";
    public static final String LATEST_STUDY_TIME="latest_study_time";
    public static final String FIRST_IN ="first_in";
    public static final String WXUNIONID ="wxUnionId";
    public static final String TOKEN ="token";

    public static final String SCREEN_HEIGHT = "screen_height";
    /**
     * The constant name is spelled SCERRN_WIDTH while its stored key is "screen_width"; callers
     * must use the name as spelled.
     */
    public static final String SCERRN_WIDTH = "screen_width";
    public final static String NEED_POST_CHANNEL="need_post_channel";
    public final static String NEED_UPLOAD_DEVICE_TOKEN="need_upload_device_token";
}
