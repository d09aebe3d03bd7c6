/*
 * Stand-in for the com.baoyz.swipemenulistview library (not served by any registry here):
 * a row of SwipeMenuListView, the adapter's view over its menu buttons; the row slides left to
 * show them.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends FrameLayout {
    private final View mContentView;
    private final View mMenuView;
    private final SwipeMenu mMenu;
    private final int mMenuWidth;
    int position;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        mContentView = contentView;
        mMenu = menu;
        LinearLayout menuView = new LinearLayout(context);
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(context);
            button.setBackground(item.getBackground());
            button.setImageResource(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            width += item.getWidth();
        }
        mMenuWidth = width;
        mMenuView = menuView;
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    boolean isOpen() {
        return mContentView.getTranslationX() < 0;
    }

    /**
     * Slides the row by dx (0 closed, -menu width open).
     */
    void slide(float dx) {
        mContentView.setTranslationX(Math.max(-mMenuWidth, Math.min(0, dx)));
        // Hidden while closed, so that a tap on the row never reaches a menu button.
        mMenuView.setVisibility(isOpen() ? VISIBLE : INVISIBLE);
    }

    void settle() {
        slide(-mContentView.getTranslationX() > mMenuWidth / 2f ? -mMenuWidth : 0);
    }
}
