package com.velrinex.teacher.fromstudent.net.data;

import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * The request to delete notes (RequestManager.deleteNotebook, which nothing calls yet): a POST
 * with no parameters of its own.
 */
public class DeleteNotebookData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<String, String>();
    }

    @Override
    public String getStringParams() {
        return "";
    }
}
