/*
 * Request data whose jsonObject BaseJsonRequest sends as the body.
 */
package com.velrinex.teacher.fromstudent.net;

import org.json.JSONObject;

public abstract class BaseJsonRequestData extends BaseRequestData{
    public JSONObject jsonObject;
}
