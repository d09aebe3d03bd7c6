/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a cloud speech service that cannot be
 * had here): the utility object the app creates at start, holding the parameters it was given.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility sUtility;
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }
}
