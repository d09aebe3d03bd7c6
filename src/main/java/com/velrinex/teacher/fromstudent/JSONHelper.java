package com.velrinex.teacher.fromstudent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

/**
 * JSON text to objects through Gson; null when the text does not parse into the class.
 */
public class JSONHelper {

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String json, Class<?> clazz) {
        try {
            return (T) new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parseObject(JSONObject json, Class<?> clazz) {
        return parseObject(json.toString(), clazz);
    }
}
