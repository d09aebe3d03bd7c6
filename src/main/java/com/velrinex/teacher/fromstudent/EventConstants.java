/*
 * Defines string constants only: lowercase parameter keys, lowercase values, and event identifiers
 * grouped by screen. The class has no methods or state, and callers read the static fields
 * directly. Each field is a static final String set from a literal, so the Java compiler copies
 * its value into every class that uses it. A changed value therefore reaches those callers only
 * after they are recompiled.
 */
package com.velrinex.teacher.fromstudent;

/**
 * The class serves only as a namespace; nothing creates or reads instance state.
 */
public class EventConstants {

    // key
    public static final String KEY_PAGE = "page";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TAB = "tab";
    public static final String KEY_POS = "pos";
    public static final String KEY_DESTINATION = "destination";
    /**
     * KEY_QUERY holds the plain word query, while VALUE_QUERY below holds a longer text, so the
     * two are not interchangeable.
     */
    public static final String KEY_QUERY = "query";
    public static final String KEY_TYPE = "type";

    // value
    public static final String VALUE_HOME = "home";
    /**
     * Except for VALUE_QUERY, each VALUE_ string is the lowercase form of its constant name's
     * suffix, e.g. VALUE_COURSELIST holds courselist.
     */
    public static final String VALUE_ALBUM = "album";
    public static final String VALUE_COURSE = "course";
    public static final String VALUE_TEACHER = "teacher";
    public static final String VALUE_DESCRIPTION = "description";
    /**
     * This is the only value with non-ASCII text and a trailing equals sign, so exact comparisons
     * must match both, and sources must be compiled with an encoding that keeps those characters
     * intact.
     */
    public static final String VALUE_QUERY = "搜索的query=";
    public static final String VALUE_GUEST = "guest";
    public static final String VALUE_PROJECT = "project";
    public static final String VALUE_MOBILE = "mobile";
    public static final String VALUE_WEIXIN = "weixin";
    public static final String VALUE_RELATED = "related";
    public static final String VALUE_NOTE = "note";
    public static final String VALUE_PURCHASED = "purchased";
    public static final String VALUE_LIKED = "liked";
    public static final String VALUE_RECOMMEND = "recommend";
    public static final String VALUE_ALIPAY = "alipay";
    public static final String VALUE_FEATURED = "featured";
    public static final String VALUE_LOGIN = "login";
    public static final String VALUE_REGISTER = "register";
    public static final String VALUE_FORGET = "forget";
    public static final String VALUE_PREVIOUS = "previous";
    public static final String VALUE_NEXT = "next";
    public static final String VALUE_COURSELIST = "courselist";

    // 主页
    public static final String HOME_TAB_EVENT = "Home_tab";
    /**
     * Event strings join a capitalized screen prefix and a lowercase action with an underscore,
     * e.g. Home_category; callers receive the string, so renaming a constant is invisible to them,
     * while editing a value changes the identifier they pass on.
     */
    public static final String HOME_CATEGORY_EVENT = "Home_category";
    public static final String HOME_ALBUM_EVENT = "Home_album";
    public static final String HOME_TEACHER_EVENT = "Home_teacher";
    public static final String HOME_SEARCH_EVENT = "Home_search";
    public static final String HOME_SCAN_EVENT = "Home_scan";
    public static final String HOME_BANNER_EVENT = "Home_banner";
    /**
     * HOME_OP and HOME_ALL_ALBUM drop the _EVENT suffix in their names but hold the same prefix
     * and action form as the other home identifiers.
     */
    public static final String HOME_OP = "Home_op";
    public static final String HOME_ALL_ALBUM = "Home_all_album";

    // 专辑
    public static final String ALBUM_TAB_EVENT = "Album_tab";
    public static final String ALBUM_COURSE_EVENT = "Album_course";
    public static final String ALBUM_TEACHER_EVENT = "Album_teacher";
    public static final String ALBUM_STUDY_EVENT = "Album_study";
    public static final String ALBUM_EXPAND_EVENT = "Album_expand";
    public static final String ALBUM_DOWNLOAD_EVENT = "Album_download";
    public static final String ALBUM_LIKE_EVENT = "Album_like";
    public static final String ALBUM_SHARE_EVENT = "Album_share";
    public static final String ALBUM_BUY_EVENT = "Album_buy";

    // 课程
    public static final String COURSE_TAB_EVENT = "Course_tab";
    public static final String COURSE_TEACHER_EVENT = "Course_teacher";
    public static final String COURSE_STUDY_EVENT = "Course_study";
    public static final String COURSE_DOWNLOAD_EVENT = "Course_download";
    public static final String COURSE_LIKE_EVENT = "Course_like";
    public static final String COURSE_SHARE_EVENT = "Course_share";
    public static final String COURSE_BUY_EVENT = "Course_buy";

    // 播放页
    public static final String COURSEPAGE_LIKE_EVENT = "CoursePage_like";
    /**
     * Play-page identifiers keep the inner capital of the CoursePage prefix, so a case-insensitive
     * match would be needed to equate them with the lowercase coursepage used by the pinch and
     * swipe identifiers.
     */
    public static final String COURSEPAGE_BUY_EVENT = "CoursePage_buy";
    public static final String COURSEPAGE_REPORT_EVENT = "CoursePage_report";
    public static final String COURSEPAGE_NOTE_EVENT = "CoursePage_note";
    public static final String COURSEPAGE_RATE_EVENT = "CoursePage_rate";
    public static final String COURSEPAGE_NEXT_EVENT = "CoursePage_next";
    public static final String COURSEPAGE_PREVIOUS_EVENT = "CoursePage_previous";
    public static final String COURSEPAGE_CLOSE_EVENT = "CoursePage_close";
    /**
     * Here the gesture comes first and the screen second in lowercase, the reverse of the
     * screen-first order used by the other identifiers in this group.
     */
    public static final String PINCH_COURSEPAGE_EVENT = "Pinch_coursepage";
    public static final String COURSEPAGE_BACK_EVNET = "CoursePage_back";

    // 老师
    public static final String TEACHER_TAB_EVENT = "Teacher_tab";
    /**
     * The teacher group repeats the album group's actions (tab, course, study, expand, download,
     * like, share, buy) and swaps album's teacher action for album.
     */
    public static final String TEACHER_ALBUM_EVENT = "Teacher_album";
    public static final String TEACHER_COURSE_EVENT = "Teacher_course";
    public static final String TEACHER_STUDY_EVENT = "Teacher_study";
    public static final String TEACHER_EXPAND_EVENT = "Teacher_expand";
    public static final String TEACHER_DOWNLOAD_EVENT = "Teacher_download";
    public static final String TEACHER_LIKE_EVENT = "Teacher_like";
    public static final String TEACHER_SHARE_EVENT = "Teacher_share";
    public static final String TEACHER_BUY_EVENT = "Teacher_buy";

    // 已购
    public static final String MYCOURSE_TAB_EVENT = "MyCourse_tab";
    /**
     * The purchased group reuses tab, album, course, study, download and buy from the screens
     * above and adds note.
     */
    public static final String MYCOURSE_ALBUM_EVENT = "MyCourse_album";
    public static final String MYCOURSE_COURSE_EVENT = "MyCourse_course";
    public static final String MYCOURSE_STUDY_EVENT = "MyCourse_study";
    public static final String MYCOURSE_DOWNLOAD_EVENT = "MyCourse_download";
    public static final String MYCOURSE_NOTE_EVENT = "MyCourse_note";
    public static final String MYCOURSE_BUY_EVENT = "MyCourse_buy";

    // 我的
    public static final String MYINFO_MYINFO_EVENT = "MyInfo_myinfo";
    public static final String MYINFO_BING_EVENT = "MyInfo_bind";
    public static final String MYINFO_PASSWORD_EVENT = "MyInfo_password";
    public static final String MYINFO_BUYHISTORY_EVENT = "MyInfo_buyhistory";
    public static final String MYINFO_FEEDBACK_EVENT = "MyInfo_feedback";
    public static final String MYINFO_SETTINGS_EVENT = "MyInfo_setting";
    public static final String MYINFO_LOGOUT_EVENT = "MyInfo_logout";
    // 搜索
    public static final String SEARCH_TAB_EVENT = "Search_tab";
    /**
     * Search_search repeats the word because the screen prefix and the action are both search.
     */
    public static final String SEARCH_SEARCH_EVENT = "Search_search";
    public static final String SEARCH_COURSE_EVENT = "Search_course";
    public static final String SEARCH_ALBUM_EVENT = "Search_album";
    public static final String SEARCH_TEACHER_EVENT = "Search_teacher";
    // 支付
    public static final String PURCHASE_PAR_EVENT = "Purchase_pay";
    /**
     * This and the next two identifiers extend Purchase_pay with another suffix, so a prefix test
     * on Purchase_pay would also match them, and only exact equality tells the four apart.
     */
    public static final String PURCHASE_PAY_SUCCESS_EVENT = "Purchase_pay_success";
    public static final String PURCHASE_PAY_CANCLE_EVENT = "Purchase_pay_cancle";
    public static final String PURCHASE_PAY_AGAIN_EVENT = "Purchase_pay_again";

    // 注册
    public static final String REGISTER_LOGIN_EVENT = "Register_login";
    public static final String REGISTER_CLOSE_EVNET = "Register_close";
    public static final String REGISTER_REGISTER_EVENT = "Register_register";
    public static final String REGISTER_PAGE_EVENT = "Register_page";
    public static final String REGISTER_WEIXIN_EVENT = "Register_weixin";
    public static final String REGISTER_CODE_EVENT = "Register_code";
    /**
     * The two success identifiers likewise extend Register_register and Register_login, so the
     * same care with prefix matching applies.
     */
    public static final String REGISTER_REGISTER_SUCCESS_EVENT = "Register_register_success";
    public static final String REGISTER_LOGIN_SUCCESS_EVENT = "Register_login_success";

    // 滑动
    public static final String SWIPE_HOME_EVENT = "Swipe_home";
    public static final String SWIPE_ALBUM_EVENT = "Swipe_album";
    public static final String SWIPE_COURSE_EVENT = "Swipe_course";
    public static final String SWIPE_COURSEPAGE_EVENT = "Swipe_coursepage";
    public static final String SWIPE_TEACHER_EVENT = "Swipe_teacher";
    public static final String SWIPE_SEARCH_EVENT = "Swipe_search";
    public static final String SWIPE_MYCOURSE_EVENT = "Swipe_mycourse";

}
