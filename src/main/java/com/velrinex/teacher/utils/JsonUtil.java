/*
 * Converts maps, string lists and string arrays into JSON text with org.json, and reads one value
 * or all array elements back out of JSON text. The three serializers return an empty string for
 * null or empty input rather than "{}" or "[]". The two readers catch JSONException, print its
 * stack trace and return null instead of throwing.
 */
package com.velrinex.teacher.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 将字典转换成JSON字符串形式<br/>
     * @param map
     * @return
     */
    public static String getStr4Map ( Map<String, Object> map )
    {
        // Empty string, not "{}", for a null or empty map.
        String str = "";
        if ( map != null && map.size() != 0 )
        {
            JSONObject json = new JSONObject();
            Set<String> keySet = map.keySet();
            for ( String key : keySet )
            {
                try {
                    // The exception is caught per key, so a value org.json rejects (for example a
                    // NaN Double) drops only that key; a null value leaves the key out.
                    json.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            str = json.toString();
        }
        return str;
    }

    /**
     * 将字符串列表转换成JSON字符串形式<br/>
     * @param list
     * @return
     */
    public static String getStr4List ( List<String> list )
    {
        String str = "";
        // Empty string, not "[]", for a null or empty list; for example ["a","b"] becomes
        // ["a","b"] as JSON text.
        if ( list != null && list.size() != 0 )
        {
            JSONArray jsonArray = new JSONArray();
            for ( String tempStr : list )
            {
                jsonArray.put(tempStr);
            }
            str = jsonArray.toString();
        }
        return str;
    }

    /**
     * 将字符串数组转换成JSON字符串形式<br/>
     * @param arr
     * @return
     */
    public static String getStr4Arr ( String[] arr )
    {
        String str = "";
        // Same rule as the list version: a null or zero-length array gives an empty string.
        if ( arr != null && arr.length != 0 )
        {
            JSONArray jsonArray = new JSONArray();
            for ( String tempStr : arr )
            {
                jsonArray.put(tempStr);
            }
            str = jsonArray.toString();
        }
        return str;
    }

    /**
     * 将json格式字符串转换成字典，并以键返回相对应的值<br/>
     * @param jsonStr 要转换成字典的json字符串
     * @param key     字典的键
     * @return
     */
    public static Object getVal4Key ( String jsonStr, String key )
    {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // opt gives null for a missing key, and this method also returns null when parsing failed,
        // so callers cannot tell the two apart; for example {"a":1} with key "a" gives 1 and with
        // key "b" gives null.
        return json == null ? null : json.opt(key);
    }

    /**
     * 将json格式字符串转换成列表
     * @param jsonStr
     * @return
     */
    public static List<Object> getList4Str ( String jsonStr )
    {
        List<Object> list = new ArrayList<Object>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparsable text gives null, while "[]" gives an empty list.
        if ( jsonArray == null )
        {
            list = null;
        }
        else
        {
            int jsonLength = jsonArray.length();
            for ( int i = 0; i < jsonLength; i ++ )
            {
                // Elements are copied in order as org.json returns them; for example [1,"x"] gives
                // a list holding 1 and "x".
                Object tmpObj = jsonArray.opt(i);
                if ( tmpObj != null )
                {
                    list.add(tmpObj);
                }
            }
        }
        return list;
    }
}
