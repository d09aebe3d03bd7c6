/*
 * GET request whose query is already in the url. Null params give no body; headers and JSON
 * parsing come from NormalPostRequest.
 */
package com.velrinex.teacher.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * GET 请求（参数已拼在 url 中），返回 JSON 对象
 */
public class NormalGetRequest extends NormalPostRequest {

    public NormalGetRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }
}
