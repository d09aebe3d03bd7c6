/*
 * Passes all touches on to a normal ScrollView and adds two hooks: onBottom fires on each touch
 * event while the view is scrolled to the bottom, and onAutoScroll receives every scroll change
 * while header updates are on. Touch-down points are recorded, and scroll jumps larger than 20
 * pixels set a scrolling flag that fling clears.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Name:CustomScorollView
 * Purpose:自定义ScrollView
 */
public class CustomScorollView extends ScrollView {

    /**
     * Start point of the current gesture, taken on ACTION_DOWN; height is subtracted from both
     * sides of the bottom test.
     */
    float startX = 0, startY = 0, height;

    /**
     * The screen height used by the bottom test is loaded here, from the saved config with a
     * default of 800, so it stays 0 until a border listener is set.
     */
    public void setOnBorderListener(OnBorderListener mOnBorderListener) {
        this.mOnBorderListener = mOnBorderListener;
        screenHeight = FileConfig.Instance().getValue("last_login", "screen_height", 800);
    }

    public OnBorderListener mOnBorderListener;

    public interface OnBorderListener {
        void onBottom();
    }

    public CustomScorollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View contentView = getChildAt(0);
        // Bottom test, e.g. with height 0: content 2000 px, view 800 px and scrollY 1200 give 2000
        // <= 2000, and 2000 > 800 shows the content is taller than the screen. It fires on every
        // touch event while these hold, not just once.
        if ((contentView.getMeasuredHeight() - height <= getScrollY() + getHeight()) && (contentView.getMeasuredHeight() > screenHeight - height)) {
            // 达到底部
            if (mOnBorderListener != null) {
                mOnBorderListener.onBottom();
            }
        }

        // Start coordinates are kept only from the down event; later events measure their distance
        // from this point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
            return super.onTouchEvent(ev);
        } else {
            // Example: a move from (100, 300) to (110, 250) has dy 50 > 20 and dx 10 < 50, so it
            // goes straight to the ScrollView. Every path in this branch ends in
            // super.onTouchEvent.
            if (Math.abs(startY - ev.getY()) > 20 && Math.abs(startX - ev.getX()) < 50) {
                return super.onTouchEvent(ev);
            }
            if (Math.abs(startX - ev.getX()) > 200 && !isScroll && startX != 0) {

            }

            if (Math.abs(startX - ev.getX()) > Math.abs(startY - ev.getY())) {

            }

            return super.onTouchEvent(ev);
        }
    }

    private int screenHeight;
    private boolean isScroll = false;

    /**
     * A fling clears the flag that large scroll steps set in onScrollChanged.
     */
    @Override
    public void fling(int velocityY) {
        isScroll = false;
        super.fling(velocityY);
    }

    private boolean updateHeader=true;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A jump of more than 20 px in one callback marks the view as scrolling.
        if (Math.abs(t - oldt) > 20) {
            isScroll = true;
        }
        // setUpdateHeader(false) stops onAutoScroll calls; the default is true.
        if (onScrollListener != null&&updateHeader) {
            onScrollListener.onAutoScroll(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setUpdateHeader(boolean updateHeader) {
        this.updateHeader = updateHeader;
    }

    public interface OnScrollListener {
        void onTop();

        void onScroll();

        void onBottom();

        void onAutoScroll(int l, int t, int oldl, int oldt);
    }
}
