package com.velrinex.teacher.utils;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dimen2px(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }
}
