package com.velrinex.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrinex.teacher.R;

public class NetUtil {

    public static boolean hasInternet(Context context) {
        return getNetworkType(context) != -1;
    }

    /**
     * 无网络时提示
     */
    public static boolean hasInternetAndToast(Context context) {
        boolean hasInternet = hasInternet(context);
        if (!hasInternet) {
            ToastUtil.show(R.string.network_unavailable);
        }
        return hasInternet;
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_*，1 为 Wi-Fi），无网络为 -1
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
