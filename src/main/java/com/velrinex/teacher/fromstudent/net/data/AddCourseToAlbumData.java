/*
 * Builds a request that sends only the course id as a query string and expects the base response
 * type back.
 */
package com.velrinex.teacher.fromstudent.net.data;

import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;

import java.util.Map;

public class AddCourseToAlbumData extends BaseRequestData {

    public long courseId;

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
        // For example, courseId 42 yields "?courseId=42"; no form params are sent because
        // getParams returns null.
        return "?courseId="+courseId;
    }
}
