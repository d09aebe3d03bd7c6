/*
 * Supplies a request's GET query suffix, its form params and the class that "data" parses into.
 */
package com.velrinex.teacher.fromstudent.net;

import java.util.Map;

public abstract  class BaseRequestData {
    public abstract String getStringParams();
    public abstract Class<?> getResponseDataClass();
    public abstract Map<String, String> getParams();
}
