/*
 * Footer of a list that shows the load-more hint: loading text while refreshing, a no-more-data
 * text once the list reports the end, and the plain footer hint in any other state.
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;

import com.velrinex.teacher.R;

/**
 * 列表底部的加载更多
 */
public class FooterLoadingLayout extends LoadingLayout {

	public FooterLoadingLayout(Context context) {
		super(context);
	}

	@Override
	protected void onStateChanged(State state) {
		if (state == State.REFRESHING) {
			mHintView.setText(R.string.pull_to_refresh_loading);
		} else if (state == State.NO_MORE_DATA) {
			mHintView.setText(R.string.pull_to_refresh_no_more_data);
		} else {
			mHintView.setText(R.string.pull_to_refresh_footer_hint);
		}
	}
}
