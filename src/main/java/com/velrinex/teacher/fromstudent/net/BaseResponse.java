/*
 * Response envelope in which code stays -1 unless parsing sets it, and 0 means OK.
 */
package com.velrinex.teacher.fromstudent.net;

public class BaseResponse<T> {
    public static final int RESPONSE_CODE_OK = 0;

    public int code = -1;
    public String msg;
    public T data;


}
