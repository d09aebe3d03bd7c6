/*
 * Shows a PopupWindow built by a subclass on top of a translucent full-screen Dialog, so the
 * dialog supplies dimming and back handling while the popup holds the content. Showing the dialog
 * fires its show listener, which places the popup at the gravity and offsets stored by show.
 * Dismissing either one dismisses the other, cancels any pending auto-dismiss and then calls the
 * registered listener.
 */
package com.velrinex.teacher.fromstudent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopUp {
    private Handler mHandler;

    protected BasePopupWindow mPopup;
    private Dialog mDialog;

    protected int mGravity;
    protected int mShowX;
    protected int mShowY;
    private boolean mCancelable;

    private DialogInterface.OnDismissListener mDismissListener;

    protected Context mContext;

    public BasePopUp(Context context, Object... params) {
        this(true, context, params);
    }

    public BasePopUp(boolean dim, Context context, Object... params) {
        mContext = context;

        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        final View emptyDialog = new View(context);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // 0.5 dims the screen behind the popup half way; when dim is false the backdrop stays
        // fully clear.
        lp.dimAmount = dim ? 0.5f : 0.0f;
        mDialog.getWindow().setAttributes(lp);

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    mPopup.showAtLocation(emptyDialog, mGravity, mShowX, mShowY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    mHandler.removeCallbacks(dismissRunnable);
                    if (mPopup != null && mPopup.isShowing()) {
                        mPopup.dismiss();
                    }
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss(mDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This runs inside the constructor, before any subclass field initializers, so
        // createPopupView can rely only on params and mContext, not on fields of the subclass.
        mPopup = createPopupView(params);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setOutsideTouchable(true);
        mPopup.update();
        // Closing the popup directly, for example by an outside touch, closes the dialog too, and
        // the dialog's own listener then does the rest of the cleanup.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mPopup.onDismiss();
                } catch (IllegalArgumentException e) {
                }
            }
        });

        mHandler = new Handler();
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        mDialog.setCancelable(mCancelable);
        // A non-cancelable popup also ignores outside touches, and setOutsideTouchable cannot turn
        // them back on while mCancelable is false.
        if (!mCancelable) {
            mPopup.setOutsideTouchable(false);
        }
    }

    public void setOutsideTouchable(boolean touchable) {
        if (mCancelable) {
            mPopup.setOutsideTouchable(touchable);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show(int gravity) {
        show(gravity, 0, 0);
    }

    /**
     * Nothing happens while the app is in the background. If the dialog is already showing, the
     * new position is stored but the popup is not moved.
     */
    public void show(int gravity, int x, int y) {
        if (Util.isAppRunningForeground(mContext)) {
            mGravity = gravity;
            mShowX = x;
            mShowY = y;
            if (!mDialog.isShowing()) {
                try {
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike show, this skips the foreground check and keeps the last x and y offsets. time is in
     * milliseconds, and the pending dismissal is removed if the dialog closes earlier.
     */
    public void showWithAutoDismiss(int gravity,int time) {
        mGravity = gravity;
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        mHandler.postDelayed(dismissRunnable, time);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    protected abstract BasePopupWindow createPopupView(Object... params);

    public static abstract class BasePopupWindow extends PopupWindow {
        public abstract void onDismiss();
    }

}
