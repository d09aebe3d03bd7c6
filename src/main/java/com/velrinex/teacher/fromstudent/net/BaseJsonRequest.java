/*
 * Sends one JSON-bodied Volley request built from a BaseJsonRequestData and reports the outcome to
 * a BaseRequest.BaseResponseListener as a code, message and parsed BaseResponse. The constructor
 * prepares the success and error callbacks, and sendRequest builds a fresh JsonObjectRequest with
 * a token header and adds it to a queue created on first use and shared by every instance of this
 * class. Both callbacks set mFinished, which gates cancelRequest (only while pending) and retry
 * (only after a result). The queue delivers callbacks on worker threads, not the UI thread.
 */
package com.velrinex.teacher.fromstudent.net;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.velrinex.teacher.fromstudent.FileConfig;
import com.velrinex.teacher.fromstudent.JSONHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonRequest<T extends BaseResponseData> {
    private String url = null;
    private BaseJsonRequestData data = null;
    private BaseRequest.BaseResponseListener<T> baseListener;
    private JsonObjectRequest mRequest;
    private static RequestQueue queue = null;
    private int method;
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;
    /**
     * True only between a delivered result and the next sendRequest, since both callbacks set it
     * and each send clears it.
     */
    private volatile boolean mFinished = false;

    public BaseJsonRequest(int method, String url, BaseJsonRequestData data,
                           BaseRequest.BaseResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.data = data;
        baseListener = listener;
        // Parses the body in two steps. The whole object goes into BaseResponse, whose raw class
        // gives the data field no type, and then "data" is parsed into the class the request data
        // names. A null first parse reports -1 with no message or response. A body that parses is
        // reported with the server's code and msg even when the "data" step throws, and a
        // non-object "data" value is only logged.
        this.listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mFinished = true;
                BaseResponse<T> br = new BaseResponse<>();
                br = JSONHelper.parseObject(response, BaseResponse.class);

                if (br != null && br.code == -1000) {
                    logOut();
                } else {
                    if (br == null) {
                        baseListener.onResponse(BaseJsonRequest.this.data, -1,
                                null, null);
                    } else {
                        try {

                            if (response.has("data")) {
                                JSONObject jsonObject = response.getJSONObject("data");

                                br.data = JSONHelper.parseObject(jsonObject, data.getResponseDataClass());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (baseListener != null) {
                            baseListener.onResponse(BaseJsonRequest.this.data,
                                    br.code, br.msg, br);
                        }
                    }
                }
            }

        };
        // With an HTTP reply the listener gets its status code and the error message, so a 500
        // reply gives code 500. Without one, as on a timeout or no connection, it gets -1 and a
        // fixed timeout message.
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mFinished = true;
                if (baseListener != null) {
                    if (error == null) {
                        baseListener.onResponse(BaseJsonRequest.this.data, -1,
                                null, null);
                    } else {
                        if (error.networkResponse != null) {
                            baseListener.onResponse(
                                    BaseJsonRequest.this.data,
                                    error.networkResponse.statusCode,
                                    error.getMessage(), null);
                        } else {
                            baseListener.onResponse(BaseJsonRequest.this.data,
                                    -1, "网络访问超时", null);
                        }
                    }
                }
            }
        };
    }

    public void sendRequest() {

        // The queue is static, so the first sendRequest on any instance starts it and later
        // instances reuse it.
        if (queue == null) {
            queue = new NoCacheNoUICallbackRequestQueue();
            queue.start();
        }

        mRequest = new JsonObjectRequest(method, url, data.jsonObject,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                // Read when Volley asks for headers, so a token saved after construction is still
                // sent; "" is the default.
                String token = FileConfig.Instance().getValue("last_login", "token", "");
                headers.put("token", token);

                return headers;
            }
        };

        mRequest.setShouldCache(false);
        // 8000 ms timeout and one retry; Volley adds timeout × 1.0 on retry, so the second attempt
        // waits 16000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));

        if (mFinished) {
            mFinished = false;
        }
        queue.add(mRequest);
    }

    /**
     * Does nothing before sendRequest, which is where mRequest is set.
     */
    public void cancelRequest() {
        if (!mFinished && mRequest != null) {
            mRequest.cancel();
        }
    }

    /**
     * Before the first send mFinished is false, so this does nothing until a result has arrived.
     */
    public void retry() {
        if (mFinished) {
            sendRequest();
        }
    }

    // 定义一个请求队列类，自定义队列delivery机制，没有缓存，没有UI线程callback，也不会创建监听UI线程的handler。
    private class NoCacheNoUICallbackRequestQueue extends RequestQueue {

        @SuppressWarnings("deprecation")
        private NoCacheNoUICallbackRequestQueue() {

            // No cache, an HttpURLConnection stack and 4 network threads. The delivery executor
            // runs results inline on the posting thread, or hands them to a new cached pool if
            // that thread is the main looper.
            super(new NoCache(), new BasicNetwork(new HurlStack()),
                    4, new ExecutorDelivery(
                    new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            if (Looper.getMainLooper() == Looper.myLooper()) {
                                // 在UI线程上，转到线程池中执行回调
                                Executors.newCachedThreadPool().execute(command);
                            }
                            // 非UI线程直接执行
                            else
                                command.run();
                        }
                    }));
        }

    }
    private void logOut(){
    }
}
