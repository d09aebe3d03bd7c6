/*
 * Base of the header and footer: a FrameLayout holding one centred TextView. setState records a
 * new state, and subclasses set that TextView's text in onStateChanged, which runs only when the
 * state actually changes.
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 刷新头、加载尾的基类：按状态显示提示文字
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private State mState = State.NONE;
	protected TextView mHintView;

	public LoadingLayout(Context context) {
		super(context);
		mHintView = new TextView(context);
		mHintView.setGravity(Gravity.CENTER);
		// Twelve density-independent pixels of vertical padding, converted to pixels; at density 2
		// this is 24 px above and below.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mHintView.setPadding(0, padding, 0, padding);
		addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The field starts at NONE, so moving to RESET always fires onStateChanged once and the
		// subclass sets its first hint.
		setState(State.RESET);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		if (mState != state) {
			mState = state;
			onStateChanged(state);
		}
	}

	@Override
	public int getContentSize() {
		// Measures the hint on demand while its measured height is 0, as when the header is laid
		// out zero high, so the pull threshold is still known.
		if (mHintView.getMeasuredHeight() == 0) {
			mHintView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		return mHintView.getMeasuredHeight();
	}

	@Override
	public void onPull(float scrollValue) {
	}

	protected abstract void onStateChanged(State state);
}
