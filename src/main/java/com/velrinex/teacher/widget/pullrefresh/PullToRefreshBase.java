/*
 * A vertical container that stacks a zero-high header above a refreshable view built by the
 * subclass, and turns vertical drags into pull-to-refresh and load-more. onInterceptTouchEvent
 * uses the drag distance and the subclass readiness checks to decide whether to take the gesture.
 * onTouchEvent then sizes the header to half the drag, and on release it starts a refresh, starts
 * loading, or collapses the header. The listener is told when each one starts, and callers end
 * them with onPullDownRefreshComplete and onPullUpRefreshComplete.
 */
package com.velrinex.teacher.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载的容器：刷新头在上，可刷新的 View 在下。
 * 第一项可见时下拉超过刷新头的高度松手即刷新；上拉加载由 startLoading 发起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private HeaderLoadingLayout mHeaderLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mPullUpLoading = false;
	private float mDownY = -1;
	private boolean mIsBeingDragged = false;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		// The distance a finger must travel before a move counts as a drag rather than a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		// The header starts zero high, and only setHeaderHeight changes its height afterwards.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 lets the refreshable view fill whatever space the header
		// leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullUp();

	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 开始加载下一页（同一时间只加载一次，onPullUpRefreshComplete 后可再次加载）
	 */
	protected void startLoading() {
		// Without a listener the flag stays false, so a later call can still start a load.
		if (!mPullUpLoading && mRefreshListener != null) {
			mPullUpLoading = true;
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	public void onPullUpRefreshComplete() {
		mPullUpLoading = false;
	}

	public void onPullDownRefreshComplete() {
		mHeaderLayout.setState(ILoadingLayout.State.RESET);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) mHeaderLayout.getLayoutParams();
		params.height = height;
		mHeaderLayout.setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mIsBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0) {
			float deltaY = event.getY() - mDownY;
			// Recomputed on every move. A downward drag past the slop counts only at the top and
			// when no refresh is running. An upward drag counts only when pull loading is enabled
			// and the view is at its end. For example, with an 8 px slop, a 10 px downward move at
			// the top takes the gesture.
			mIsBeingDragged = (deltaY > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()
					&& mHeaderLayout.getState() != ILoadingLayout.State.REFRESHING)
					|| (deltaY < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp());
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return super.onTouchEvent(event);
		}
		// Measured from the ACTION_DOWN point kept by onInterceptTouchEvent.
		float deltaY = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (deltaY > 0) {
				// The header follows half the finger's travel: a 300 px pull opens it to 150 px.
				// Upward moves leave it unchanged.
				setHeaderHeight((int) (deltaY / 2));
				// With a 48 px hint, any pull past 96 px arms the refresh.
				mHeaderLayout.setState(deltaY / 2 > mHeaderLayout.getContentSize()
						? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			mDownY = -1;
			// An upward drag ends in a load, whatever state the header shows.
			if (deltaY < 0) {
				startLoading();
			} else if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
				// The header stays open at the hint's height until onPullDownRefreshComplete
				// collapses it.
				setHeaderHeight(mHeaderLayout.getContentSize());
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(this);
				}
			} else {
				// Released short of the threshold, the header returns to RESET and collapses.
				onPullDownRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}
}
