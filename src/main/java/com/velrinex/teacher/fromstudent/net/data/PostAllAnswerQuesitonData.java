/*
 * Builds a JSON-bodied request that returns null for both the param map and the query string, and
 * reads its reply as the base response type with no extra fields.
 */
package com.velrinex.teacher.fromstudent.net.data;

import com.velrinex.teacher.fromstudent.net.BaseJsonRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;

import java.util.Map;

public class PostAllAnswerQuesitonData extends BaseJsonRequestData {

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
        return null;
    }
}
