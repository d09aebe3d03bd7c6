/*
 * Pull-down header whose text is a state hint above a last-updated label: the release hint once
 * pulled far enough, the loading hint while refreshing, and the pull hint otherwise.
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;

import com.velrinex.teacher.R;

/**
 * 下拉刷新的头部：提示文字和最后更新时间
 */
public class HeaderLoadingLayout extends LoadingLayout {
	private CharSequence mLastUpdatedLabel = "";

	public HeaderLoadingLayout(Context context) {
		super(context);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		// Redraws at once, because setState would skip onStateChanged when the state has not
		// changed.
		onStateChanged(getState());
	}

	@Override
	protected void onStateChanged(State state) {
		int hint = R.string.pull_to_refresh_header_hint;
		if (state == State.RELEASE_TO_REFRESH) {
			hint = R.string.pull_to_refresh_release_hint;
		} else if (state == State.REFRESHING) {
			hint = R.string.pull_to_refresh_loading;
		}
		mHintView.setText(getContext().getString(hint) + "\n" + mLastUpdatedLabel);
	}
}
