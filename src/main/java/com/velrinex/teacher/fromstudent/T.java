/*
 * Shows a short toast; call it from the main thread with a live context.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class T {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
