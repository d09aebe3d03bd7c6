/*
 * Builds a request that sends only the album id as a query string and expects the base response
 * type back.
 */
package com.velrinex.teacher.fromstudent.net.data;

import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;

import java.util.Map;

public class DoCollectAlbumData extends BaseRequestData {

    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public String getStringParams() {
        // For example, albumId 7 yields "?albumId=7"; getParams returns null, so nothing else is
        // sent.
        return "?albumId=" + albumId;
    }

}
