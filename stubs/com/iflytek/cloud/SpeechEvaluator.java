/*
 * Stand-in for the iFlytek speech SDK's evaluator (a cloud speech service that cannot be had here):
 * it keeps the parameters it is given and, since no speech engine is at hand, reports through its
 * listener that it cannot evaluate. It never makes up a score.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    /** the error code it reports: no engine to evaluate with */
    public static final int ERROR_NO_ENGINE = 21001;

    private static SpeechEvaluator sEvaluator;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SpeechEvaluator() {
    }

    /** The evaluator; the listener told of its start is not used (it starts at once). */
    public static synchronized SpeechEvaluator createEvaluator(Context context, Object initListener) {
        if (sEvaluator == null) {
            sEvaluator = new SpeechEvaluator();
        }
        return sEvaluator;
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    /** Tells the listener, on the main thread, that the text cannot be evaluated here. */
    public void startEvaluating(String text, String params, final EvaluatorListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_NO_ENGINE, "无法评测：没有语音评测引擎"));
            }
        });
    }

    /** Nothing is being recorded, so there is nothing to stop. */
    public void stopEvaluating() {
    }
}
