/*
 * Builds and sends the app's HTTP calls to its server, one static method per endpoint. Each method
 * follows the same steps. It may ask the result handler to show a loading indicator, then creates
 * a Request and stamps it with one of the TAG_ constants. It then assembles the parameters and
 * passes handler, queue, URL, parameters and HTTP method to Request.sendRequestByVolley, except
 * uploadFile, which uses uploadFileByVolley. Login and audio records go as a JSONObject body; the
 * other calls pass a string map or put an identifier into the URL path. The class holds no state,
 * so the calls can be made in any order.
 */
package com.velrinex.teacher.api;

import com.android.volley.RequestQueue;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.network.HandleRequestResultInterface;
import com.velrinex.teacher.network.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Request type identifiers, distinct values from 100 to 111. Each method stamps one of them on
     * its Request through setRequestTag, so keep them distinct: a single handler interface is
     * passed along with every kind of request.
     */
    public static final int TAG_LOG_IN = 100;
    public static final int TAG_GET_ALBUMS = 101;
    public static final int TAG_GET_COURSES = 102;
    public static final int TAG_UPLOAD_FILE = 103;
    public static final int TAG_AUDIO_ADD = 104;
    public static final int TAG_GET_COURSES_BY_ID = 105;
    public static final int TAG_GET_COURSE_DETAIL = 106;
    public static final int TAG_REFRESH_TOKEN = 107;
    public static final int TAG_GET_ALBUMS_T = 108;
    public static final int TAG_GET_COURSES_BY_COURSEID = 109;
    public static final int TAG_GET_COURSESDETAIL_BY_ID = 110;
    public static final int TAG_GET_QINIUTOKEN = 111;


    /**
     * Sends the credentials as a JSON body by POST. ifShowLoading only decides whether
     * showNetLoading is called first; the request is sent either way.
     */
    public static void logIn(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, String userName, String password, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_LOG_IN);
        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_LOG_IN, data, com.android.volley.Request.Method.POST);
    }

    /**
     * pageNo and pageSize become string values by concatenation with "", so pageNo 2 and pageSize
     * 20 are sent as "2" and "20". type is always the fixed string "-2".
     */
    public static void getAlbums(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, int pageNo, int pageSize, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_ALBUMS);
        Map<String, String> data = new HashMap<>();
        data.put("type", "-2");
        data.put("pageNo", "" + pageNo);
        data.put("pageSize", "" + pageSize);
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_GET_ALBUMS, data, com.android.volley.Request.Method.GET);
    }

    public static void getCourses(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, int pageNo, int pageSize, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_COURSES);
        Map<String, String> data = new HashMap<>();
        data.put("pageNo", "" + pageNo);
        data.put("pageSize", "" + pageSize);
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_GET_COURSES, data, com.android.volley.Request.Method.GET);
    }

    /**
     * The id goes into the URL as a path segment, so id 42 gives URL_GET_COURSES_BY_ID + "/42",
     * and an empty map is passed as the data.
     */
    public static void getCoursesById(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, long id, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_COURSES_BY_ID);
        Map<String, String> data = new HashMap<>();
        String url = NetConsts.URL_GET_COURSES_BY_ID + "/" + id;
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, url, data, com.android.volley.Request.Method.GET);
    }

    public static void getCourseDetail(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, long id, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_COURSE_DETAIL);
        Map<String, String> data = new HashMap<>();
        // For id 42 the URL is URL_COURSE_DETAIL + "/42/all".
        String url = NetConsts.URL_COURSE_DETAIL + "/" + id + "/all";
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, url, data, com.android.volley.Request.Method.GET);
    }

    /**
     * There is no loading option and no parameters; an empty map is sent by POST.
     */
    public static void refreshToken(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue) {
        Request request = new Request();
        request.setRequestTag(TAG_REFRESH_TOKEN);
        Map<String, String> data = new HashMap<>();
        String url = NetConsts.URL_REFRESH_TOKEN;
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, url, data, com.android.volley.Request.Method.POST);
    }

    /**
     * Posts one recording's metadata. The course and page ids are sent as strings, and url is the
     * caller's argument, sent unchanged. No loading indicator is shown.
     */
    public static void audioAdd(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, RecordMedia recordMedia, String url) {
        Request request = new Request();
        request.setRequestTag(TAG_AUDIO_ADD);
        JSONObject data = new JSONObject();
        try {
            data.put("courseId", "" + recordMedia.getCourseId());
            data.put("coursePageId", "" + recordMedia.getCoursePageId());
            data.put("name", recordMedia.getName());
            data.put("url", url);
            // Length and timestamp are divided by 1000 with long integer division, which drops the
            // remainder: a length of 65500 is sent as 65.
            data.put("duration", recordMedia.getLength() / 1000L);
            data.put("postTime", recordMedia.getTimeStamp() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_AUDIO_ADD, data, com.android.volley.Request.Method.POST);
    }

    /**
     * Hands the local file path to Request.uploadFileByVolley instead of building a parameter map.
     */
    public static void uploadFile(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, String filePath, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_UPLOAD_FILE);
        request.uploadFileByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_UPLOAD_FILE, filePath);
    }

    /**
     * Uses offset paging rather than page numbers: limit 10 and offset 20 are sent as "10" and
     * "20" to URL_GET_NEWCOURSE, tagged TAG_GET_ALBUMS_T.
     */
    public static void getNewAlbums(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, int limit, int offset, boolean ifShowLoading) {
        if (ifShowLoading) {

            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_ALBUMS_T);
        Map<String, String> data = new HashMap<>();
        data.put("limit", "" + limit);
        data.put("offset", "" + offset);
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_GET_NEWCOURSE, data, com.android.volley.Request.Method.GET);
    }

    public static void getCoursesByCourseId(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, String courseId, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_COURSES_BY_COURSEID);
        Map<String, String> data = new HashMap<>();
        // No separator is inserted before courseId, so the URL constant itself must end with one.
        // For example, courseId "7" gives the constant + "7/lessons".
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_GET_COURSES_BY_COURSEID + courseId + "/lessons", data, com.android.volley.Request.Method.GET);
    }

    public static void getCourseDetailByLessonId(HandleRequestResultInterface handleRequestResultInterface, RequestQueue requestQueue, String lessonId, boolean ifShowLoading) {
        if (ifShowLoading) {
            handleRequestResultInterface.showNetLoading();
        }
        Request request = new Request();
        request.setRequestTag(TAG_GET_COURSESDETAIL_BY_ID);
        Map<String, String> data = new HashMap<>();
        // lessonId is appended directly with no separator and followed by "/pages", as in
        // getCoursesByCourseId.
        request.sendRequestByVolley(handleRequestResultInterface, requestQueue, NetConsts.URL_GET_COURSESDETAIL_BY_ID + lessonId + "/pages", data, com.android.volley.Request.Method.GET);
    }
}
