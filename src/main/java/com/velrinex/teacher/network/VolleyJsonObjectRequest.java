package com.velrinex.teacher.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velrinex.teacher.constants.NetConsts;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON 请求体的请求。响应头的 Set-Cookie（name=value）放进返回的 JSON 的 "Cookie" 字段
 */
public class VolleyJsonObjectRequest extends JsonObjectRequest {
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public VolleyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setSendCookie(String cookie) {
        mHeaders.put(NetConsts.COOKIE, cookie);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = super.parseNetworkResponse(response);
        String setCookie = response.headers == null ? null : response.headers.get("Set-Cookie");
        if (result.isSuccess() && setCookie != null && !result.result.has(NetConsts.COOKIE)) {
            try {
                result.result.put(NetConsts.COOKIE, setCookie.split(";")[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
