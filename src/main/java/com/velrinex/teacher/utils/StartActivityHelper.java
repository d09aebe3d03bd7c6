/*
 * Starts activities from any code by building explicit Intents, copying a Bundle or a string map
 * into the extras when one is given. Overloads without a source activity start from the
 * application context, and by default set FLAG_ACTIVITY_NEW_TASK, which a non-activity context
 * needs in order to start an activity. The startActivityForResult variants start from the given
 * Activity and use COMMON_TAG when the request code is not positive. mContext is read during class
 * initialization, so AppApplication must exist before the first call.
 */
package com.velrinex.teacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrinex.teacher.application.AppApplication;

import java.util.Map;

public class StartActivityHelper {
    /**
     * Read once when the class loads; AppApplication.getInstance() must already return the
     * application at that point.
     */
    private static Context mContext = AppApplication.getInstance().getApplicationContext();
    /**
     * 标识请求的返回
     */
    public static final int COMMON_TAG = 0X64;



    public static void startActivity(Class<?> toActivity) {
        // Passing -1 as the flags selects the FLAG_ACTIVITY_NEW_TASK default.
        startActivity(toActivity, null, -1);
    }


    public static void startActivity(Class<?> toActivity, Bundle activityExtras, int activityFlags) {
        Intent intent = new Intent(mContext, toActivity);
        if (activityExtras != null) {
            intent.putExtras(activityExtras);
        }
        // setFlags replaces all flags, so positive caller flags must include
        // FLAG_ACTIVITY_NEW_TASK themselves when starting from the application context.
        if (activityFlags > 0) {
            intent.setFlags(activityFlags);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }


    public static void startActivity(Activity fromActivity, Class<?> toActivity, Bundle activityExtras, int activityFlags) {
        // The intent targets the class through the application context but is started by
        // fromActivity; the flag rules match the overload above.
        Intent intent = new Intent(mContext, toActivity);
        if (activityExtras != null) {
            intent.putExtras(activityExtras);
        }
        if (activityFlags > 0) {
            intent.setFlags(activityFlags);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fromActivity.startActivity(intent);
    }

    public static void startActivity(Class<?> toActivity, Map<String, String> params) {
        Intent intent = new Intent(mContext, toActivity);
        // params must not be null; each entry becomes a String extra under its own key.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Always starts a new task, with no option for caller-supplied flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void startActivity(Activity fromActivity, Class<?> toActivity, Map<String, String> params) {
        // Builds the intent from the activity itself, but still forces FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(fromActivity, toActivity);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fromActivity.startActivity(intent);
    }



    public static void startActivityForResult(Activity fromActivity, Class<?> toActivity, Map<String, String> params, int requestCode) {
        Intent intent = new Intent(fromActivity, toActivity);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // A request code of 0 or less is replaced by COMMON_TAG, so the result arrives in
        // onActivityResult with request code 100; for example 0 becomes 100 and 7 stays 7.
        if(requestCode>0){
            fromActivity.startActivityForResult(intent, requestCode);
        }else {
            fromActivity.startActivityForResult(intent, COMMON_TAG);
        }

    }

    /**
     * Same request code fallback as above, with no extras added.
     */
    public static void startActivityForResult(Activity fromActivity, Class<?> toActivity, int requestCode) {
        Intent intent = new Intent(fromActivity, toActivity);
        if(requestCode>0){
            fromActivity.startActivityForResult(intent, requestCode);
        }else {
            fromActivity.startActivityForResult(intent, COMMON_TAG);
        }

    }


}
