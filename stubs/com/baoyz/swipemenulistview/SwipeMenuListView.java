/*
 * Stand-in for the com.baoyz.swipemenulistview library (not served by any registry here):
 * a ListView whose rows slide left to show the menu that the SwipeMenuCreator builds for the
 * row's view type; a tap on a menu button calls OnMenuItemClickListener(position, menu, index).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuLayout mTouchRow;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private final int mTouchSlop;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.position, row.getMenu(), index)) {
            row.slide(0);
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SwipeMenuLayout row = (SwipeMenuLayout) convertView;
                if (row == null) {
                    SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                    if (mMenuCreator != null) {
                        mMenuCreator.create(menu);
                    }
                    row = new SwipeMenuLayout(getContext(), adapter.getView(position, null, parent), menu,
                            SwipeMenuListView.this);
                } else {
                    adapter.getView(position, row.getContentView(), parent);
                    row.slide(0);
                }
                row.position = position;
                return row;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        }
        // A sideways move takes the gesture from the row's views.
        return startSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    /** Whether the gesture slides a row: it does once it moves sideways past the touch slop. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchRow != null && !mSwiping
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!startSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - mDownX;
        float start = mTouchRow.isOpen() ? mTouchRow.getContentView().getTranslationX() : 0;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mTouchRow.slide(start + dx);
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // In this stub the row jumps straight to open or shut on release, while the library
            // scrolls it there with an animation.
            mTouchRow.settle();
            mSwiping = false;
        }
        return true;
    }
}
