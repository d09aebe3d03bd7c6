/*
 * Picks the server base URLs when the class loads and derives every endpoint from them. It also
 * holds request key names, header names, timeouts, message codes and result codes. The static
 * block first chooses hosts by requestMode, then lets the school.server system property replace
 * both base URLs. The URL_* endpoint fields come after that block in textual order, so they are
 * built from the final base URL. Changing requestMode or REQUEST_URL after class load does not
 * rebuild the endpoints.
 */
package com.velrinex.teacher.constants;

public class NetConsts {

    /**
     * 网络数据请求模式
     * 0-正式，1、2-测试
     */
    public static int requestMode = 0;

    /**
     * Not final, so the static block can reassign it. Because it is not a compile-time constant,
     * the endpoint strings below are joined at class initialization rather than inlined at compile
     * time.
     */
    public static String REQUEST_URL = "https://app-server.example";
    public static String COURSE_URL = "https://course-web.example/static/web/index.html#!/teacher";

    static {
        // requestMode is read only here, once, at class load. 0 keeps the production hosts, 1 and
        // 2 both assign the same plain-HTTP staging hosts, and any other value keeps the field
        // initializers.
        switch (requestMode) {
            case 0:
                REQUEST_URL = "https://app-server.example";
                COURSE_URL = "https://course-web.example/static/web/index.html#!/teacher";
                break;
            case 1:
                REQUEST_URL = "http://staging.app-server.example";
                COURSE_URL = "http://staging.course-web.example/static/web/index.html#!/teacher";
                break;
            case 2:
                REQUEST_URL = "http://staging.app-server.example";
                COURSE_URL = "http://staging.course-web.example/static/web/index.html#!/teacher";
                break;
            default:
                break;
        }
        // The system property school.server (e.g. http://127.0.0.1:8765) points the app at another server.
        String server = System.getProperty("school.server");
        if (server != null) {
            REQUEST_URL = server;
            COURSE_URL = server + "/static/web/index.html#!/teacher";
        }
    }

    /**
     * 请求地址链接头部
     */
    public static final String HEAD_URL_BASE = "";
    public static final String SECRET_KEY = "Secret Key";

    /**
     * These are parameter key names only; no values are assigned here.
     */
    public static final String CHANNEL = "channel";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String PACKAGE_NAME = "packageName";
    public static final String APP_KEY = "appKey";
    public static final String APP_TIME = "appTime";
    public static final String SIGN = "sign";
    /**
     * 网络请求超时时间
     */
    public static final int READ_TIMEOUT = 60000;
    /**
     * Timeouts are in milliseconds: 60 seconds for reads and 10 seconds to connect.
     */
    public static final int CONNECT_TIMEOUT = 10000;

    /**
     * 每页记录数
     */
    public static final String REQUEST_KEY_RECORD_PER_PAGE = "recordPerPage";

    /**
     * 当前页数
     */
    public static final String REQUEST_KEY_CURRENT_PAGE = "currentPage";

    /**
     * 请求成功
     */
    public static final int HTTP_SUCC_CODE = 200;
    /**
     * 返回吐司消息
     */
    public static final int TOAST = 1;
    /**
     * 请求错误
     */
    public static final int NET_ERROR = 2;
    /**
     * 请求成功
     */
    public static final int RESPONSE_SUCCESS = 3;
    /**
     * 加载中
     */
    public static final int LOAD = 4;
    /**
     * 同步加载
     */
    public static final int SYNCLOAD = 5;
    /**
     * 关闭加载框
     */
    public static final int DISSMISS = 6;
    /**
     * 请求处理返回码
     */
    public static final String RESP_SUCCESS = "0";
    /**
     * Result codes in string form are "0" for success, "-1" for system error and "-2" for no data.
     * The two int constants after them give success and failure as numbers.
     */
    public static final String RESP_SYSTEM_ERROR = "-1";
    public static final String RESP_NODATA = "-2";
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_FAIL = -1;

    /**
     * request 请求类型
     */
    public static final String CONNECT_METHOD_GET = "GET";
    /**
     * HTTP method names, header names and header values.
     */
    public static final String CONNECT_METHOD_POST = "POST";
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String USER_AGENT_KEY = "User-Agent";
    public static final String GZIP = "gzip";
    public static final String GZIP_DEFLATE = "gzip,deflate";
    public static final String IDENTITY = "identity";
    public static final String UTF_8 = "UTF-8";
    public static final String COOKIE = "Cookie";
    public static final String URL_LOG_IN = REQUEST_URL + "/api/teachers/login";
    public static final String URL_GET_ALBUMS = REQUEST_URL + "/api/albums";
    /**
     * Same path as URL_GET_ALBUMS.
     */
    public static final String URL_GET_COURSES_BY_ID = REQUEST_URL + "/api/albums";
    public static final String URL_GET_COURSES = REQUEST_URL + "/api/courses/alone";
    public static final String URL_UPLOAD_FILE = REQUEST_URL + "/api/file/upload/audio";
    public static final String URL_AUDIO_ADD = REQUEST_URL + "/api/resource/audio/add";
    public static final String URL_COURSE_DETAIL = REQUEST_URL + "/api/course";
    public static final String URL_REFRESH_TOKEN = REQUEST_URL + "/api/teachers/token/refresh";
    /**
     * The v2 course and lesson endpoints end with a slash. Appending an id such as 42 to
     * URL_GET_COURSESDETAIL_BY_ID gives the base followed by /v2/api/tapp/lessons/42.
     */
    public static final String URL_GET_NEWCOURSE = REQUEST_URL + "/v2/api/tapp/courses/";
    public static final String URL_GET_COURSES_BY_COURSEID = REQUEST_URL + "/v2/api/tapp/courses/";
    public static final String URL_GET_COURSESDETAIL_BY_ID = REQUEST_URL + "/v2/api/tapp/lessons/";
    public static final String URL_GET_QINIU_TOKEN = REQUEST_URL + "/v2/api/utils/qiniu/audioToken";
    public static final String URL_POST_RESOURCE = REQUEST_URL + "/v2/api/resources";


    public static final String IDTOKEN = "id";
    public static final String DATA = "data";
    public static final String SET_IMGSCOPE = "set_imgscope";
    public static final String USER_AGENT = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0";
    public static final String ACCEPT_VALUE = "*/*;version=";
    public static final String API_VERSION = "1.1.0";
    public static final String FORMAT_JSON = "JSON";
    public static final String MAC = "mac";
    public static final String UUID = "uuid";
    public static final String IMEI = "imei";
    public static final String TOKEN = "token";
    public static final String TIME_STAMP = "timeStamp";
    public static final String ANDROID = "android";
    public static final String PASSWORD = "pwd";
}
