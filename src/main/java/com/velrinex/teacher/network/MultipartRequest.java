/*
 * Volley request that posts files as multipart. Add parts through getMultiPartEntity before
 * queuing, because getBody and getBodyContentType read the entity when Volley sends.
 */
package com.velrinex.teacher.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * multipart/form-data 文件上传请求，返回 JSON 对象
 */
public class MultipartRequest extends NormalPostRequest {
    private MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Null params, because the body comes from the entity instead of getParams.
        super(url, null, listener, errorListener);
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.getBody();
    }
}
