/*
 * When the process starts, this Application subclass records itself as a static singleton and sets
 * up shared services: LeakCanary in debug builds, the database helper, the default image loader
 * and the speech utility.
 */
package com.velrinex.teacher.application;

import android.app.Application;
import android.os.Handler;

import com.iflytek.cloud.SpeechUtility;
import com.velrinex.teacher.db.helper.JdxkDbHelper;
import com.velrinex.teacher.utils.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.leakcanary.LeakCanary;

public class AppApplication extends Application {
    private static AppApplication sInstance;
    private static Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers run, so getInstance already returns this instance while they
        // execute. Before onCreate runs it returns null.
        sInstance = this;
        if (Log.isDebug) {
            LeakCanary.install(this);
        }

        JdxkDbHelper.getInstance(this).init();
        initImageLoader();
        initSpeech();
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }

    private void initSpeech() {
        SpeechUtility.createUtility(AppApplication.this, "appid=" + "YOUR_APP_ID");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static synchronized AppApplication getInstance() {
        return sInstance;
    }

    public static Handler getmHandler() {
        return mHandler;
    }

    /**
     * Replaces the shared static Handler that getmHandler returns to every later caller.
     */
    public static void setmHandler(Handler mHandler) {
        AppApplication.mHandler = mHandler;
    }
}
