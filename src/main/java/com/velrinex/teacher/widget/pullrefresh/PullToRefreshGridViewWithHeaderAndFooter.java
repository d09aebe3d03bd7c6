/*
 * Wraps a header-and-footer grid in the pull-to-refresh base so that pulling down refreshes, while
 * loading more happens by scrolling to the end instead of pulling up. The class installs itself as
 * the grid's scroll listener, starts a load when scrolling goes idle or flings at the last row,
 * and forwards every scroll event to an optional caller listener. A footer loading layout mirrors
 * the load: refreshing while it runs, reset afterwards, and no-more-data once the caller says so,
 * which also blocks further automatic loads.
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.velrinex.teacher.widget.GridViewWithHeaderAndFooter;

public class PullToRefreshGridViewWithHeaderAndFooter extends PullToRefreshBase<GridViewWithHeaderAndFooter> implements AbsListView.OnScrollListener {

	private GridViewWithHeaderAndFooter mGridView;
	private LoadingLayout mFooterLayout;
	private AbsListView.OnScrollListener mScrollListener;

	public PullToRefreshGridViewWithHeaderAndFooter(Context context) {
		this(context, null);
	}

	public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//屏蔽上拉加载
		this.setPullLoadEnabled(false);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		GridViewWithHeaderAndFooter gridView = new GridViewWithHeaderAndFooter(context);
		// Kept in mGridView because the footer logic and visibility checks below dereference it.
		mGridView = gridView;
		// Because the grid's listener slot is taken here, setOnScrollListener on this class stores
		// a delegate instead of replacing this listener.
		gridView.setOnScrollListener(this);
		return gridView;
	}

	public void setHasMoreData(boolean hasMoreData) {
		// Only the false case is acted on; passing true leaves the footer state as it is, and with
		// no footer nothing happens.
		if (mFooterLayout != null && !hasMoreData) {
			mFooterLayout.setState(ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}
	
	@Override
	protected void startLoading() {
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
			// Add Footer View
			if (mFooterLayout == null) {
				mFooterLayout = new FooterLoadingLayout(getContext());
			}
			if (mFooterLayout.getParent() == null) {
				if (mGridView.getFooterViewCount()>0) {
					mGridView.removeFooterView(mFooterLayout);
				}
				// The footer is attached only while the grid has no adapter, so scroll loading
				// must be enabled before the adapter is set for the footer to appear.
				if (mGridView.getAdapter() == null) {
					mGridView.addFooterView(mFooterLayout, null, false);
				}
			}
		} else {
			if (mFooterLayout != null) {
				mGridView.removeFooterView(mFooterLayout);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four must hold: scroll loading is on, the footer is not in no-more-data, the grid is
		// idle or flinging, and the last item is fully shown.
		if (isScrollLoadEnabled() && hasMoreData() && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) && isReadyForPullUp()) {
			startLoading();
		}

		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private boolean hasMoreData() {
		//初始化后mFooterLayout默认为State.NONE，所以这里需要增加对mFooterLayout为null的处理
		return mFooterLayout == null || mFooterLayout.getState() != ILoadingLayout.State.NO_MORE_DATA;
	}

	private boolean isFirstItemVisible() {
		final Adapter adapter = mGridView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;

		} else {
			if (mGridView.getChildCount() > 0) {
				// True when the first item is shown and no part of it is above the top edge. With
				// no children it also returns true.
				return mGridView.getFirstVisiblePosition() == 0 && mGridView.getChildAt(0).getTop() >= 0;
			}
		}
		return true;
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = mGridView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			// Example: 20 adapter items with no header and one footer give 19, so the bottom check
			// below runs once the last visible position reaches 18.
			final int lastItemPosition = adapter.getCount() - mGridView.getHeaderViewCount() - mGridView
					.getFooterViewCount();
			final int lastVisiblePosition = mGridView.getLastVisiblePosition();

			/**
			 * This check should really just be:
			 * lastVisiblePosition == lastItemPosition, but PtRListView
			 * internally use a FooterView which messes the positions up. For me
			 * we'll just subtract one to account for it and rely on the inner
			 * condition which checks getBottom().
			 */
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int index = lastVisiblePosition - mGridView.getFirstVisiblePosition();
				final int childCount = mGridView.getChildCount();
				// Clamping keeps the index inside the attached children if the position arithmetic
				// overshoots; that child then counts as visible when its bottom is no lower than
				// the grid's bottom.
				final int childIndex = Math.min(index, childCount - 1);
				final View lastVisibleChild = mGridView.getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= mGridView.getBottom();
				}
			}
		}
		return false;
	}
}
