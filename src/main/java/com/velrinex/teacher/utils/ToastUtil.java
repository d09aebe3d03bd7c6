package com.velrinex.teacher.utils;

import android.widget.Toast;

import com.velrinex.teacher.application.AppApplication;

public class ToastUtil {

    public static void show(int resId) {
        show(AppApplication.getInstance().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(AppApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
