/*
 * Base for student pages that tracks the page in front. onResume records this page in a static
 * weak reference and onDestroy clears it, so getCurActivity returns the last resumed page that is
 * still alive, or null.
 */
package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.velrinex.teacher.utils.Log;

import java.lang.ref.WeakReference;

/**
 * 学生端页面的基类：记录当前显示的页面；className 为页面名称，pageType 0 为整页，1 为弹出的子页面
 */
public class StudentBaseActivity extends FragmentActivity {
    private static WeakReference<Activity> sCurActivity = new WeakReference<Activity>(null);

    public String className = "";
    public int pageType;

    public static Activity getCurActivity() {
        return sCurActivity.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A weak reference, so a destroyed page can still be garbage collected.
        sCurActivity = new WeakReference<Activity>(this);
        Log.d("page", className + " " + pageType);
    }

    @Override
    protected void onDestroy() {
        // Clears only if this page is still the recorded one, so a page that resumed later stays
        // recorded.
        if (sCurActivity.get() == this) {
            sCurActivity.clear();
        }
        super.onDestroy();
    }
}
