/*
 * Shows and hides a single shared progress dialog through a lazily created instance, and builds
 * centred custom dialogs from layout resources. Every showProgressDialog overload ends in the
 * String/cancelable version. That version closes any dialog still showing before it creates a new
 * one. dismissProgressDialog closes the dialog and forgets it, so show and dismiss calls pair
 * through the mProgressDialog field. makeMiddleDialog builds a dialog with a transparent
 * background and a fixed width. getMiddleDialog fills that dialog's title and two buttons, and
 * each button runs the caller's listener and then dismisses.
 */
package com.velrinex.teacher.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velrinex.teacher.R;

public class DialogUtil {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares one progress dialog.
     */
    private static DialogUtil instance;
    /**
     * The progress dialog currently owned by this instance: each show replaces it and each dismiss
     * sets it back to null.
     */
    private ProgressDialog mProgressDialog;

    public static DialogUtil getInstance() {
        if (instance == null)
            instance = new DialogUtil();
        return instance;
    }

    /**
     * Resolves the string resource first, then uses the cancelable default of the String overload.
     */
    public void showProgressDialog(int strId, Context context) {
        showProgressDialog(context.getResources().getString(strId), context);
    }

    public void showProgressDialog(String message, Context context) {
        // Defaults to cancelable, so the back key can close the loading dialog.
        showProgressDialog(message, true, context);
    }

    public void showProgressDialog(int strId, boolean cancelable, Context context) {
        showProgressDialog(context.getResources().getString(strId), cancelable, context);
    }

    public void showProgressDialog(String message, boolean cancelable, Context context) {
        Activity activity = (Activity) context;
        // A finishing activity cannot host a new window, so this returns without touching any
        // dialog that is already open.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes the previous dialog before the field is overwritten, so only one is on screen and
        // the old window does not stay open without a reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(cancelable);
        // Touching outside never cancels, even when cancelable is true; only the back key can.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // The custom layout is set after show(), because ProgressDialog installs its own layout
        // when it is first shown and would otherwise replace this view.
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_pro,null);
        mProgressDialog.setContentView(v);
    }

    public void dismissProgressDialog(Context context) {
        // Without an activity, the reference is dropped without calling dismiss.
        Activity activity = (Activity) context;
        if (activity == null) {
            mProgressDialog = null;
            return;
        }
        // Calls dismiss only on a dialog that is still showing; the field is cleared either way,
        // so the next show starts fresh.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

    }

    /**
     * Same as showProgressDialog with the network_loading string and the caller's cancelable flag.
     */
    public void showLoading(boolean cancelable, Context context) {
        showProgressDialog(R.string.network_loading, cancelable, context);
    }

    public void showLoading(Context context) {
        showProgressDialog(R.string.network_loading, context);
    }

    public static Dialog makeMiddleDialog(Context context, int resource) {
        // Inflated with no parent, so the root's layout params are ignored; the window size is set
        // explicitly below.
        View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(drawable);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        // Width is DensityUtil.dp2px(context, 300) and height wraps the content; this runs after
        // setContentView, once the window holds the view.
        dialog.getWindow().setLayout(DensityUtil.dp2px(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * The layout must contain a TextView tv_title and Buttons bt_ok and bt_cancel, because their
     * setters are called without null checks; the returned dialog is not shown yet, so the caller
     * must call show().
     */
    public static Dialog getMiddleDialog(final Context context, int resource, CharSequence title,
                                         String positiveText,
                                         String negativeText,
                                         final View.OnClickListener positiveListener,
                                         final View.OnClickListener negativeListener) {
        final Dialog dialog = makeMiddleDialog(context, resource);

        TextView mTitleTextView = (TextView) dialog.findViewById(R.id.tv_title);
        mTitleTextView.setText(title);

        Button mOkButton = (Button) dialog.findViewById(R.id.bt_ok);
        Button mCancelButton = (Button) dialog.findViewById(R.id.bt_cancel);

        // A null label hides the button, while an empty string still shows it; for example,
        // passing null as negativeText leaves only the OK button.
        if (positiveText != null) {
            mOkButton.setVisibility(View.VISIBLE);
            mOkButton.setText(positiveText);
        } else {
            mOkButton.setVisibility(View.GONE);
        }

        if (negativeText != null) {
            mCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setText(negativeText);
        } else {
            mCancelButton.setVisibility(View.GONE);
        }

        // The caller's listener runs before dismiss, and a null listener still dismisses, so both
        // buttons always close the dialog.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            }
        });


        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
