/*
 * Volley request that sends form params, plus a Cookie header if one is set, and hands the reply
 * to the listener as a JSONObject. Subclasses choose the method through the protected constructor
 * and may replace the body. Parsing runs on Volley's worker thread before the result is delivered
 * to the listener.
 */
package com.velrinex.teacher.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.velrinex.teacher.constants.NetConsts;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST 请求，返回 JSON 对象；setSendCookie 后带 Cookie 头
 */
public class NormalPostRequest extends com.android.volley.Request<JSONObject> {
    private Map<String, String> mParams;
    private Response.Listener<JSONObject> mListener;
    /**
     * getHeaders returns this live map, so a cookie set before the request is sent is included; it
     * starts empty.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public NormalPostRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    protected NormalPostRequest(int method, String url, Map<String, String> params,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    /**
     * Replaces any earlier cookie, since the map holds one value per key.
     */
    public void setSendCookie(String cookie) {
        mHeaders.put(NetConsts.COOKIE, cookie);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the body; null or empty gives no body.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes using the charset from the Content-Type header, or Volley's default when
            // none is named.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad charset, or a body that is not a JSON object (a JSON array included), reaches
            // the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener must be non-null; it receives only successfully parsed objects.
        mListener.onResponse(response);
    }
}
