/*
 * Stand-in for the iFlytek speech SDK (a cloud speech service that cannot be had here): an error
 * with its code and description.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int mCode;

    public SpeechError(int code, String description) {
        super(description);
        mCode = code;
    }

    public String getErrorDescription() {
        return getMessage() + " (" + mCode + ")";
    }
}
