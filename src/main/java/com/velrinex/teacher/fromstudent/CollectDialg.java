package com.velrinex.teacher.fromstudent;

import android.app.AlertDialog;
import android.content.Context;

import com.velrinex.teacher.R;

/**
 * The result of collecting a course or an album: a dialog with the message, shown at once.
 */
public class CollectDialg {

    public CollectDialg(Context context, boolean success, String msg) {
        new AlertDialog.Builder(context)
                .setIcon(success ? R.drawable.icon_complete : R.drawable.icon_error)
                .setMessage(msg)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
