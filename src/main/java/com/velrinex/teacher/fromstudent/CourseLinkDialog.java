/*
 * Shows the course link image in a full-screen popup that closes when the user pinches two fingers
 * together. The touch listener takes a baseline finger distance from the first two-finger move
 * after each touch down, and any later distance below it calls onPinch. onPinch's finish sets
 * "first_in" to false under "last_login" in FileConfig and dismisses the popup. show needs the
 * Context passed in to be an Activity, because it anchors on that activity's decor view.
 */
package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;

public class CourseLinkDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View view;
    private ImageView imageView;
    float startX=0;
    float startY=0;
    float baseValue=0;

    public CourseLinkDialog(Context contexts) {
        this.context = contexts;
        view = LayoutInflater.from(context).inflate(R.layout.popup_course_link, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

        // Returns true for every event, so the popup consumes all touches and only a pinch closes
        // it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    // 双指移动
                    if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
                        float value_x = event.getX(0) - event.getX(1);
                        float value_y = event.getY(0) - event.getY(1);
                        float value = (float) Math.sqrt(value_x * value_x + value_y * value_y);
                        // Example: fingers 300 px apart on the first move set the baseline. A
                        // later 290 px gives a scale of about 0.97 and closes the popup, while 310
                        // px keeps it open.
                        if (baseValue == 0) {
                            baseValue = value;
                        } else {
                            // 双指收拢时关闭
                            float scale = value / baseValue;
                            if (scale < 1) {
                                onPinch();
                            }
                        }
                    }
                    // A new touch clears the baseline, so each gesture is measured against its own
                    // starting spread.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                        startY = event.getY();
                        baseValue = 0;
                    }
                }
                return true;
            }
        });

        imageView = (ImageView) view.findViewById(R.id.image);

        imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.link));
    }


    public void show() {
        // Casts context to Activity, so any other Context type throws ClassCastException here.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void onPinch() {
        finish();
    }

    private void finish() {
        FileConfig.Instance().setValue("last_login","first_in",false);
        popupWindow.dismiss();
    }
}
