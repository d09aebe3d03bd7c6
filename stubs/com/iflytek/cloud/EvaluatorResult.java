/*
 * Stand-in for the iFlytek speech SDK (a cloud speech service that cannot be had here): an
 * evaluation result, its XML text.
 */
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String mResult;

    public EvaluatorResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
