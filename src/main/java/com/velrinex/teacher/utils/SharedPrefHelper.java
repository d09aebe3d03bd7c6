/*
 * Keeps app-wide settings and session values (login flag, cookie, token, id, user id, phone,
 * recording counter) in one private SharedPreferences file. It uses a cached preferences instance
 * and a single shared Editor. The typed getters and setters all go through put and get, which
 * choose the stored type from a runtime class: put from the value being written, get from the
 * default passed. A getter must therefore pass a default of the same type the key was written
 * with. Each put, remove and clear commits synchronously.
 */
package com.velrinex.teacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrinex.teacher.application.AppApplication;

import java.util.Map;

/**
 * 一些SharedPreferences共用方法的封装
 * <p/>
 */
public class SharedPrefHelper {
    /**
     * Loaded on the first getSharedPref call from the AppApplication instance; every method reads
     * and writes this one file.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Every write reuses this one editor, and each commit writes whatever edits are pending on it.
     */
    private static SharedPreferences.Editor mEditor;
    public static final String APP_SHARD = "jdxkShared";
    //共用常量
    public static final String IF_LOGIN = "ifLogin"; //登录与否
    public static final String RECORD_MEDIA_NUM = "recordMediaNum"; //录音序号
    public static final String USER_ID = "userId";  //用户id
    public static final String PHONE_NUMBER = "phoneNumber";//电话

    public static SharedPreferences getSharedPref() {
        if (mSharedPreferences == null) {
            mSharedPreferences = AppApplication.getInstance().getSharedPreferences(
                    APP_SHARD, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static SharedPreferences.Editor getEditor() {
        if (mEditor == null)
            mEditor = getSharedPref().edit();
        return mEditor;
    }

    //cookie
    public static String getCookie(){
        // The cookie is kept under the key "Cookie"; an empty string is returned when none has
        // been stored.
        return (String)get("Cookie","");
    }
    public static void setCookie(String cookie){
        put("Cookie",cookie);
    }


    public static void setToken(String token){
        put("token",token);
    }

    public static void setIdToken(String id){
        put("id",id);
    }
    public static String getIdToken(){
        return  (String) get("id","");
    }
    public static String getToken(){
        return (String) get("token","");
    }

    public static boolean getIfLogin() {
        // The Boolean default makes get use getBoolean, so the cast always matches.
        return (boolean) get(IF_LOGIN, false);
    }

    public static void setIfLogin(boolean ifLogin) {
        put(IF_LOGIN, ifLogin);
    }

    public static int getRecordMediaNum() {
        // Reads with an Integer default through getInt; set the value only through
        // setRecordMediaNum, which stores an int.
        return (int) get(RECORD_MEDIA_NUM, 0);
    }

    public static void setRecordMediaNum(int num) {
        put(RECORD_MEDIA_NUM, num);
    }

    public static void setUserId(long id){
        // The long is boxed to Long, so put takes the putLong branch.
        put(USER_ID,id);
    }

    public static long getUserId(){
        // The 0l default is a Long, so get uses getLong; a plain 0 would call getInt on this
        // long-valued key and throw ClassCastException.
        return (long) get(USER_ID,0l);
    }

    public static void setPhoneNumber(String phoneNumber){
        put(PHONE_NUMBER,phoneNumber);
    }
    public static String getPhoneNumber(){
        return (String) get(PHONE_NUMBER,"");
    }

    /**
     * 存储
     *
     * @param key
     * @param object
     */
    public static void put(String key, Object object) {
        // A null value writes nothing and does not remove the key; use remove to delete one.
        if (object != null) {
            SharedPreferences.Editor editor = getEditor();
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                // Any other type is stored as its toString text, so a Double 1.5 becomes "1.5" and
                // must be read back with a String default.
                editor.putString(key, object.toString());
            }
            // commit writes to disk before returning, so the value is visible to the next get.
            editor.commit();
        }
    }


    /**
     * 获取保存的数据
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSharedPref();
        // The type is chosen by the default, not by what is stored; a null default or an unlisted
        // type returns null without reading the file.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (long) defaultObject);
        } else {
            return null;
        }
    }


    /**
     * 移除key
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getEditor();
        // Goes through the shared editor, so any other pending edits on it are committed as well.
        editor.remove(key);
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences.Editor editor = getEditor();
        // Removes every key in the file, including the login flag, tokens and user id.
        editor.clear();
        editor.commit();
    }

    /**
     * 判断SharedPreferences是否包含该属性
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = getSharedPref();
        return sp.contains(key);
    }

    /**
     * 获取Map对象
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = getSharedPref();
        // The returned map reflects the stored entries and must not be modified.
        return sp.getAll();
    }


}
