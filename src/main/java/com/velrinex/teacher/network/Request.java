/*
 * Wraps one Volley call and keeps its outcome for the code that handles it. A send or upload
 * method stores the result interface and queue, builds a form POST, a query-string GET, a JSON
 * POST or a multipart upload with the saved cookie, and queues it. The inner listeners write the
 * error message, status code and body into this object and pass the object itself to
 * HandleRequestResultInterface. That consumer reads it back through getCode, getMessage and the
 * data getters. The body is parsed into a JSONObject once, on first successful read, and that
 * parse is reused afterwards.
 */
package com.velrinex.teacher.network;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StringUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    //    返回json格式协议
    private static final String CODE = "code";
    /**
     * JSON keys read from the response body: CODE by getCode and getResCode, MESSAGE by
     * getMessage.
     */
    private static final String MESSAGE = "msg";


    /**
     * 网络请求错误信息
     */
    private String resError = null;

    /**
     * response返回内容
     */
    private String resBody = null;

    //返回码
    private int resCode;

    /**
     * 是否需要缓存数据到sharePreference
     */
    private boolean needCache = false;

    /**
     * 是否需要错误信息，toast提示
     */
    private boolean needErrorToast = true;

    private boolean needSecret = false;

    /**
     * 网络请求队列
     */
    private RequestQueue mRequestQueue;

    /**
     * 请求地址
     */
    private String mUrl;

    /**
     * Doubles as the SharedPrefHelper key when needCache is set. For example, tag 12 stores the
     * body under "12".
     */
    private int mRequestTag;

    /**
     * Always this. It is handed to the result interface, so ActivityHandler receives this Request
     * as msg.obj.
     */
    private Object mRequestInstance;

    /**
     * json字符串转换的json对象
     */
    private JSONObject mJsonObject;

    /**
     * response请求回应流程接口和loading流程接口
     */
    private HandleRequestResultInterface mHandleRequestResultInterface;

    /**
     * 请求参数
     */
    private Map<String, String> mData;

    /**
     * 控制loading框的消失
     */
    public boolean mDismissLoading = true;

    /**
     * 普通请求的初始化类
     */
    public Request() {

    }

    /**
     * 普通请求的初始化类
     * @param requestTag 请求标识，也用作缓存的key
     */
    public Request(int requestTag) {
        this();
        this.mRequestTag = requestTag;
    }

    /**
     * 普通post或get请求
     * @param handleRequestResultInterface 处理网络请求结果的接口
     * @param requestQueue 请求队列
     * @param url 网络请求地址
     * @param data 请求参数
     * @param type 请求方式，POST走post，其他走get
     */
    public void sendRequestByVolley(HandleRequestResultInterface handleRequestResultInterface,
                                    RequestQueue requestQueue, String url, Map<String, String> data, int type) {
        // Everything after the interface is assigned is caught. A failure while building or
        // queueing, such as a null data map, is reported synchronously on the caller's thread
        // through the same error path as a Volley failure.
        try {
            this.mHandleRequestResultInterface = handleRequestResultInterface;
            this.mRequestQueue = requestQueue;
            this.mUrl = url;
            this.mData = data;
            this.mRequestInstance = this;


            // Any type other than POST is sent as GET with the parameters in the query string.
            if (type == com.android.volley.Request.Method.POST) {
                NormalPostRequest normalPostRequest = new NormalPostRequest(mUrl, mData,
                        new SuccessResponseListener(), new ErrorResponseListener());

                normalPostRequest.setShouldCache(false);
                // A null data map throws here; the catch below reports it as a network error.
                Log.d("volley request:", "volley request:" + mUrl + "---" + mData.toString());

                // The cookie header is only added when a cookie is stored. It joins the cookie and
                // the id token, so cookie "a=1" with token "t" gives "a=1;id=t".
                if (!StringUtils.isEmpty(SharedPrefHelper.getCookie())) {
                    normalPostRequest.setSendCookie(SharedPrefHelper.getCookie() + ";" + "id=" + SharedPrefHelper.getIdToken());
                }
                mRequestQueue.add(normalPostRequest).setRetryPolicy(normalPostRequest.getRetryPolicy());
            } else {
                // The "?" is only appended when the parameters produce a non-empty string, so a
                // GET without parameters keeps its URL unchanged.
                String httpArgs = AppUtil.getHttpUrlWithParams(data);
                if (!StringUtils.isEmpty(httpArgs)) {
                    mUrl = mUrl + "?" + httpArgs;
                }
                Log.d("volley request:", "volley request:" + mUrl);

                NormalGetRequest normalGetRequest = new NormalGetRequest(mUrl, new
                        SuccessResponseListener(), new ErrorResponseListener());
                normalGetRequest.setShouldCache(false);
                if (!StringUtils.isEmpty(SharedPrefHelper.getCookie())) {
                    normalGetRequest.setSendCookie(SharedPrefHelper.getCookie() + ";" + "id=" + SharedPrefHelper.getIdToken());
                }
                mRequestQueue.add(normalGetRequest).setRetryPolicy(normalGetRequest.getRetryPolicy());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new ErrorResponseListener().onErrorResponse(new VolleyError(ex));
        }
    }

    /**
     * json格式post请求
     * @param handleRequestResultInterface 处理网络请求结果的接口
     * @param requestQueue 请求队列
     * @param url 网络请求地址
     * @param jsonObject 请求参数
     */
    public void sendRequestByVolley(HandleRequestResultInterface handleRequestResultInterface,
                                    RequestQueue requestQueue, String url, JSONObject jsonObject, int type) {

        // Always sent as POST. There is no try/catch here, so a null jsonObject throws to the
        // caller from the log line instead of reaching ErrorResponseListener.
        this.mHandleRequestResultInterface = handleRequestResultInterface;
        this.mRequestQueue = requestQueue;
        this.mUrl = url;
        this.mRequestInstance = this;
        Log.d("volley request:", "volley request:" + mUrl + "---" + jsonObject.toString());

        VolleyJsonObjectRequest volleyJsonObjectRequest = new VolleyJsonObjectRequest(com.android.volley.Request.Method.POST, mUrl,
                jsonObject, new SuccessResponseListener(), new ErrorResponseListener());
        volleyJsonObjectRequest.setShouldCache(false);

        if (!StringUtils.isEmpty(SharedPrefHelper.getCookie())) {
            volleyJsonObjectRequest.setSendCookie(SharedPrefHelper.getCookie() + ";" + "id=" + SharedPrefHelper.getIdToken());
        }
        mRequestQueue.add(volleyJsonObjectRequest).setRetryPolicy(volleyJsonObjectRequest.getRetryPolicy());
    }

    /**
     * 文件上传的方法
     * @param handleRequestResultInterface
     * @param requestQueue
     * @param url
     * @param filePath
     */
    public void uploadFileByVolley(HandleRequestResultInterface handleRequestResultInterface,
                                   RequestQueue requestQueue, String url, String filePath) {
        this.mHandleRequestResultInterface = handleRequestResultInterface;
        this.mRequestQueue = requestQueue;
        this.mUrl = url;
        this.mRequestInstance = this;

        // The file goes in a multipart part named "file". No log line or retry-policy call is made
        // here, unlike the other senders.
        MultipartRequest multipartRequest = new MultipartRequest(mUrl, new
                SuccessResponseListener(), new ErrorResponseListener());
        multipartRequest.setShouldCache(false);
        if (!StringUtils.isEmpty(SharedPrefHelper.getCookie())) {
            multipartRequest.setSendCookie(SharedPrefHelper.getCookie() + ";" + "id=" + SharedPrefHelper.getIdToken());
        }
        MultipartEntity entity = multipartRequest.getMultiPartEntity();
        entity.addFilePart("file", new File(filePath));
        mRequestQueue.add(multipartRequest);
    }

    public void setDismissLoading(boolean dismissLoading) {
        this.mDismissLoading = dismissLoading;
    }

    /**
     * 获取返回的message
     * @return String返回的字符串
     */
    public String getMessage() {
        // Returns "" when the body is not a JSON object or has no "msg" key. The second lookup
        // repeats the first with the same inputs, so it gives the same result.
        String result;
        if(getJSONObject() == null){
            result = "";
        } else{
            result = getJSONObject().optString(MESSAGE);
        }
        if("".equals(result)){
            if(getJSONObject() == null){
                result = "";
            } else{
                result = getJSONObject().optString(MESSAGE);
            }
        }
        return result;
    }

    /**
     * 返回的状态值
     * @return String 状态字符串
     */
    public String getCode() {
        // optString turns a numeric code into text, so {"code":200} gives "200". This string is
        // what ActivityHandler compares with RESP_SUCCESS.
        String result;
        if(getJSONObject() == null){
            result = "";
        } else {
            result = getJSONObject().optString(CODE);
        }
        if("".equals(result)){
            if(getJSONObject() == null){
                result = "";
            } else{
                result = getJSONObject().optString(CODE);
            }
        }
        return result;
    }

    public int getResCode() {
        // Gives -1 when the body cannot be parsed. optInt gives 0 when "code" is missing or not
        // numeric.
        return getJSONObject() == null ? -1 : getJSONObject().optInt(CODE);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getRequestTag() {
        return mRequestTag;
    }

    public void setRequestTag(int requestTag) {
        this.mRequestTag = requestTag;
    }

    public String getError() {
        return resError;
    }


    /**
     * 获取到json对象
     * @return JSONOBject 处理成json格式的Object对象
     */
    private JSONObject getJSONObject() {
        // A failed parse leaves mJsonObject null, so a later call parses again. After a successful
        // parse, the cached object is returned even if resBody changes.
        if (mJsonObject == null) {
            String httpBody = getResponseBody();
            try {
                mJsonObject = new JSONObject(httpBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonObject;
    }

    /**
     * 返回的数据中{}
     * @return jsonobject
     */
    public JSONObject getDataJSONObject() {
        // Tries "Data" first, then "data". It returns null when neither key holds a JSON object or
        // the body cannot be parsed.
        JSONObject jsonObject ;
        if(getJSONObject() == null){
            jsonObject = null;
        } else {
            jsonObject = getJSONObject().optJSONObject("Data");
        }

        if (jsonObject == null) {
            if(getJSONObject() == null){
                jsonObject = null;
            } else {
                jsonObject =  getJSONObject().optJSONObject("data");
            }

        }
        return jsonObject;
    }

    /**
     * 返回的数据中[]
     * @return jsonArray
     */
    public JSONArray getDataJSONArray() {
        // Same two-key lookup as getDataJSONObject, but for a JSON array.
        JSONArray jsonArray;
        if(getJSONObject() == null){
            jsonArray = null;
        } else {
            jsonArray = getJSONObject().optJSONArray("Data");
        }

        if (jsonArray == null) {
            if(getJSONObject() == null){
                jsonArray = null;
            } else {
                jsonArray = getJSONObject().optJSONArray("data");
            }

        }
        return jsonArray;
    }

    /**
     * 获取response的code码
     * @return
     */
    public int getResponseCode() {
        // HTTP_SUCC_CODE after a success, or the server status after an error with a network
        // response. Otherwise it keeps the int default 0.
        return resCode;
    }

    /**
     * 获取response的字符数据
     * @return
     */
    public String getResponseBody() {
        // Never returns null, so callers and getJSONObject can use the result without checks.
        if (null == resBody) {
            return "";
        }
        return resBody;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public boolean isNeedErrorToast() {
        return needErrorToast;
    }

    public void setNeedErrorToast(boolean needErrorToast) {
        this.needErrorToast = needErrorToast;
    }



    public boolean isNeedSecret() {
        return needSecret;
    }

    public void setNeedSecret(boolean needSecret) {
        this.needSecret = needSecret;
    }

    /**
     * 网络请求异常返回信息
     */
    private class ErrorResponseListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("volley error:", "volley error:" + error.toString() + "---" + error.getMessage());
            // Volley errors without a message leave resError null. ActivityHandler then falls
            // through to the status-code check.
            resError = error.getMessage();
            if (error.networkResponse != null) {
                resCode = error.networkResponse.statusCode;
            }

            // mDismissLoading is not checked here. ActivityHandler's RESPONSE_SUCCESS case does
            // the dismissal for errors.
            mHandleRequestResultInterface.handleNetError(mRequestInstance);
        }
    }

    /**
     * 网络请求正常返回
     */
    private class SuccessResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            Log.d("volley response:", "volley response:" + jsonObject.toString());
            // Volley calls this only on success and passes no status, so HTTP_SUCC_CODE is set for
            // ActivityHandler's check.
            resCode = NetConsts.HTTP_SUCC_CODE;
            // Stored as text so getJSONObject can parse it lazily, and so the cache holds the same
            // string.
            resBody = jsonObject.toString();

            // The result is posted before the dismiss message. Both go to the same handler in that
            // order, so the result is handled first.
            mHandleRequestResultInterface.handleResponseSuccess(mRequestInstance);
            if (mDismissLoading) {
                mHandleRequestResultInterface.handleDismissLoading(mRequestInstance);
            }

            // Caching happens after both messages are posted and overwrites any earlier body
            // stored under the same tag.
            if (needCache) {
                SharedPrefHelper.put(getRequestTag()+"", resBody);
            }
        }
    }
}
