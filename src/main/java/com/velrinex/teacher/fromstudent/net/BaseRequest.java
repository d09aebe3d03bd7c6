/*
 * Follows the same flow as BaseJsonRequest but over StringRequest. GET requests carry the data's
 * string params on the URL, other methods send getParams as a form body, and headers add the app
 * version and a composed User-Agent. Server code -1000 is reported to the listener, and then an
 * UnLoginDialog is shown on the main thread over the current activity. HTTP error replies report
 * -2 rather than their status. doGetMore swaps the request data and resends. BaseResponseListener,
 * which both request classes report to, is also defined here.
 */
package com.velrinex.teacher.fromstudent.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.velrinex.teacher.fromstudent.FileConfig;
import com.velrinex.teacher.fromstudent.JSONHelper;
import com.velrinex.teacher.fromstudent.StudentBaseActivity;
import com.velrinex.teacher.fromstudent.UnLoginDialog;
import com.velrinex.teacher.fromstudent.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest<T extends BaseResponseData> {
    private String url = null;
    private BaseRequestData data = null;
    private BaseResponseListener<T> baseListener;
    private StringRequest mRequest;
    private static RequestQueue queue = null;
    private int method;
    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;
    private volatile boolean mFinished = false;
    /**
     * Bound to the main looper, so the dialog is shown on the UI thread although Volley callbacks
     * arrive on a worker thread; every message it gets shows the dialog, whatever its what value.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new UnLoginDialog(StudentBaseActivity.getCurActivity()).show();
        }
    };
    public BaseRequest(int method, String url, BaseRequestData data,
                       BaseResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.data = data;
        baseListener = listener;
        this.listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mFinished = true;
                BaseResponse<T> br = new BaseResponse<>();
                br = JSONHelper.parseObject(response, BaseResponse.class);

                if(br != null && br.code == -1000) {
                    baseListener.onResponse(BaseRequest.this.data,
                            br.code, "", br);
                    // For -1000 the listener has already run with an empty msg, and the dialog
                    // follows 200 ms later.
                    mHandler.sendEmptyMessageDelayed(0,200);
                }else{
                    if (br == null) {
                        baseListener.onResponse(BaseRequest.this.data, -1,
                                null, null);
                    } else {
                        try {
                            // The payload class below comes from the constructor's data argument,
                            // while the listener receives the current field, which doGetMore may
                            // have replaced.
                            JSONObject resObj = new JSONObject(response);

                            if (resObj.has("data")) {
                                JSONObject jsonObject = resObj.getJSONObject("data");

                                br.data = JSONHelper.parseObject(jsonObject, data.getResponseDataClass());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (baseListener != null) {
                            baseListener.onResponse(BaseRequest.this.data,
                                    br.code, br.msg, br);
                        }
                    }
                }

            }

        };
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mFinished = true;
                if (baseListener != null) {
                    if (error == null) {
                        baseListener.onResponse(BaseRequest.this.data, -1,
                                null, null);
                    } else {
                        // Any error with an HTTP reply, such as 404 or 500, becomes -2 with the
                        // error's message; no reply gives -1 and the timeout text.
                        if (error.networkResponse != null) {
                            baseListener.onResponse(
                                    BaseRequest.this.data,
                                    -2,
                                    error.getMessage(), null);
                        } else {
                            baseListener.onResponse(BaseRequest.this.data,
                                    -1, "网络访问超时", null);
                        }
                    }
                }
            }
        };
    }

    public void sendRequest() {

        if (queue == null) {
            queue = new NoCacheNoUICallbackRequestQueue();
            queue.start();
        }
        String requestUrl = url;
        // No separator is added: if getStringParams returns "?page=2", the URL is url followed by
        // exactly that. Volley sends no body for GET, so getParams only matters for other methods.
        if (method == Request.Method.GET) {
            requestUrl += data.getStringParams();
        }
        mRequest = new StringRequest(method, requestUrl,
                listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read from the data field when Volley builds the body, which it form-encodes.
                return data.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sends the token, version name and a User-Agent such as
                // "JDXK-[12];[Android]([maker];[model];[9])-JDXK" for version code 12 on release
                // 9.
                String token = FileConfig.Instance().getValue("last_login", "token", "");
                headers.put("token", token);
                headers.put("version", Util.getVersionName());
                StringBuilder sb = new StringBuilder();
                sb.append("JDXK-");
                sb.append("[").append(Util.getVersionCode()).append("];");
                sb.append("[Android]");
                sb.append("([");
                sb.append(Build.MANUFACTURER).append("];[").append(Build.MODEL).append("];[").append(Build.VERSION.RELEASE).append("])");
                sb.append("-JDXK");
                headers.put("User-Agent", sb.toString());
                return headers;
            }

        };

        mRequest.setShouldCache(false);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        if (mFinished) {
            mFinished = false;
        }
        queue.add(mRequest);
    }

    public void cancelRequest() {
        if (!mFinished && mRequest != null) {
            mRequest.cancel();
        }
    }

    public void retry() {
        if (mFinished) {
            sendRequest();
        }
    }

    /**
     * Replaces the request data and sends at once, whatever mFinished says; a null argument sends
     * nothing.
     */
    public void doGetMore(BaseRequestData data) {
        if (data != null) {
            this.data = data;
            sendRequest();
        }
    }

    // 定义一个请求队列类，自定义队列delivery机制，没有缓存，没有UI线程callback，也不会创建监听UI线程的handler。
    private class NoCacheNoUICallbackRequestQueue extends RequestQueue {

        @SuppressWarnings("deprecation")
        private NoCacheNoUICallbackRequestQueue() {

            // This queue is a separate static instance from BaseJsonRequest's, so each class runs
            // its own 4 network threads.
            super(new NoCache(), new BasicNetwork(new HurlStack()),
                    4,
                    new ExecutorDelivery(new Executor() {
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

    /**
     * Code 0 is BaseResponse.RESPONSE_CODE_OK. -1 means a failed parse or no HTTP reply, and an
     * HTTP error reply gives -2 in BaseRequest or its status in BaseJsonRequest. Otherwise the
     * code is the server's. response is non-null only when the body parsed.
     */
    public interface BaseResponseListener<T> {
        void onResponse(BaseRequestData request, int code, String msg,
                        BaseResponse<T> response);
    }



}
