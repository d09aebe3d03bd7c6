/*
 * A ListView version of the pull container that also loads the next page when scrolling stops or
 * flings at the list's end, once scroll loading is enabled. It creates the list, listens to its
 * scrolling, and adds a non-selectable footer whose text follows the load: loading after
 * startLoading, reset after onPullUpRefreshComplete, and no-more-data after setHasMoreData(false).
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新的列表；开启滚动加载后，滚动到底部时加载下一页
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private ListView mListView;
	private LoadingLayout mFooterLayout;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		// Runs from the base constructor, before this class's constructor body. mListView has no
		// initializer, so the value stored here is kept.
		mListView.setOnScrollListener(this);
		return mListView;
	}

	public void setHasMoreData(boolean hasMoreData) {
		if (mFooterLayout != null && !hasMoreData) {
			mFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		// A list with no adapter or no items counts as being at both ends.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// When the last item is showing, the list is ready only if its last child ends at or above
		// the list's bottom coordinate.
		if (mListView.getLastVisiblePosition() >= adapter.getCount() - 1) {
			View lastVisibleChild = mListView.getChildAt(mListView.getChildCount() - 1);
			return lastVisibleChild != null && lastVisibleChild.getBottom() <= mListView.getBottom();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		// At the top only when the first item is showing and its top has not scrolled above the
		// list's top.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected void startLoading() {
		// The footer shows loading even when the base ignored the call because a load was already
		// running.
		super.startLoading();
		if (mFooterLayout != null) {
			mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		}
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		if (mFooterLayout != null) {
			mFooterLayout.setState(ILoadingLayout.State.RESET);
		}
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			if (mFooterLayout == null) {
				mFooterLayout = new FooterLoadingLayout(getContext());
			}
			// A footer that is scrolled off has no parent but is still in the list.
			if (mFooterLayout.getParent() == null) {
				mListView.removeFooterView(mFooterLayout);
				// Passing false for isSelectable keeps the footer from being selected or clicked
				// as an item.
				mListView.addFooterView(mFooterLayout, null, false);
			}
		} else if (mFooterLayout != null) {
			mListView.removeFooterView(mFooterLayout);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads when the list comes to rest or flings at its end, unless the footer already shows
		// no more data. startLoading limits this to one load at a time.
		if (isScrollLoadEnabled() && mFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
