/*
 * Base for screens that show a pull-to-refresh list filled from network responses. Subclasses
 * implement refresh to send the request and getListViewAdapter to build the rows, and their
 * parseResponse hands each parsed page to dealWithPullDownToRefreshResult. mIsStart and mCurIndex
 * are shared with RefreshListener: a pull down resets to page 1 and replaces the data, a pull up
 * moves to the next page and appends. refresh(true) is called from inside onCreate and later
 * resumes reload without a dialog.
 */
package com.velrinex.teacher.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.widget.NoDataView;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshBase;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseLoadListActivity extends BaseActivity {
	/**
	 * Whether has load Data
	 */
	protected boolean hasLoadOnce = false;

	/**
	 * Source for view
	 */
	protected BaseAdapter adapter;
	
	/**
	 * refresh label listener
	 */
	protected RefreshListener refreshListener;
	
	/**
	 * dateFormat
	 */
	protected SimpleDateFormat mDateFormat = new SimpleDateFormat(AppConstants.DATE_PATTERN_7);

	/**
	 * is the first load
	 */
	protected boolean mIsStart = true;

	/**
	 * current index page
	 */
	protected int mCurIndex = 1;
	
	/**
     * max index page
     */
    protected int mMaxIndex = 1;
	
	protected PullToRefreshListView mPullListView;

	protected ListView mListView;

	protected NoDataView mNoDataView;

	/**
	 * refresh
	 * 
	 * @param isShowLoading
	 *            whether isShowLoading Dialog
	 */
	public abstract void refresh(boolean isShowLoading);
	
	protected class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>{

	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	            setStartTrue();
	            refresh(false);
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	            // mIsStart is cleared before the page bump so the coming result is appended
	            // instead of clearing the list; for example page 1 shown, a pull up requests page
	            // 2.
	            mIsStart = false;
	            ++mCurIndex;
	            refresh(false);
	        }
	        
	    };
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // This runs within super.onCreate, so in a subclass that calls super first it fires
		 // before that subclass sets its content view; the request must not touch list views until
		 // its response arrives.
		 refresh(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // The first onResume follows onCreate, which already loaded, so it only sets the flag;
        // every later resume, such as coming back from another screen, reloads without a loading
        // dialog.
        if (hasLoadOnce) {
            refresh(false);
        }
        hasLoadOnce = true;
	}
	
	/**
	 * Get an object of Baseadapter
	 */
	public abstract <T> BaseAdapter getListViewAdapter(List<T> datasList);
	
	/**
	 * parse the PullDownToRefresh(PullUpToRefresh) response
	 * 
	 * @param request
	 * @param dataList
	 * @param tempDataList
	 * @param itemClickListener
	 */
	protected <T> void dealWithPullDownToRefreshResult(Request request, List<T> dataList,
			List<T> tempDataList, AdapterView.OnItemClickListener itemClickListener) {
		// A non-empty page turns on scroll loading and footer dividers; a null or empty page means
		// no more data, so more-data and scroll loading are turned off.
		if (tempDataList != null && tempDataList.size() != 0) {
            mPullListView.setFocusable(true);
            mListView.setFooterDividersEnabled(true);
            mPullListView.setHasMoreData(true);
            mPullListView.setScrollLoadEnabled(true);
            
			mListView = mPullListView.getRefreshableView();
			// A fresh load drops the old rows, later pages append: 10 rows shown and page 2
			// returns 10 more gives 20.
			if (mIsStart) {
				dataList.clear();
			}
			dataList.addAll(tempDataList);
			// A new adapter, and the click listener with it, is bound on a fresh load or when none
			// exists; for appended pages the existing adapter is only notified.
			if (adapter == null || mIsStart) {
			    adapter =getListViewAdapter(dataList);
                mListView.setAdapter(adapter);
                if (itemClickListener != null) {
                    mListView.setOnItemClickListener(itemClickListener);
                }
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			mPullListView.setHasMoreData(false);
			//Next time open the program,remove the last listItem divider's line
			mPullListView.setFocusable(false);
			mListView = mPullListView.getRefreshableView();
            mListView.setFooterDividersEnabled(false);
			
			mPullListView.setScrollLoadEnabled(false);
		}
		// These run in both branches, so the empty view, the pull indicators and the time label
		// are updated even for an empty page.
		checkNoData(dataList);
		setRefreshComplete();
		setLastUpdateTime();
	}
	
	/**
     * 检查是否有数据数据
     */
    protected <T> void checkNoData(List<T> datasList) {
        // An empty or null list shows the empty view with the no-data text and hides the list.
        if (datasList != null && datasList.size() > 0) {
            mNoDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setNodataTextView(getString(R.string.common_nodata));
            mPullListView.setVisibility(View.GONE);
        }
    }
	/**
	 * 检查网络情况
	 */
	protected <T> void checkNetWorkError(List<T> datasList) {
		// Unlike checkNoData, the list view's visibility is left alone when there are no rows;
		// only the empty view shows the network message.
		if (datasList != null && datasList.size() > 0) {
			mNoDataView.setVisibility(View.GONE);
			mPullListView.setVisibility(View.VISIBLE);
		} else {
			mNoDataView.setVisibility(View.VISIBLE);
			mNoDataView.setNodataTextView(getString(R.string.network_unavailable));
		}
	}

	/**
	 * 刷新完毕
	 */
	protected void setRefreshComplete() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
	}

	/**
	 * IsStart相关设置
	 */
	protected void setStartTrue() {
		// Returns paging to page 1 and marks the next result as a fresh load that replaces the
		// data.
		mIsStart = true;
		mCurIndex = 1;
	}

	/**
	 * listView样式设置
	 * 
	 * @param listview
	 *            目标ListView
	 */
	protected void setListViewStyle(ListView listview) {
		// Removes fading edges, the scrollbar and dividers, and sets white as the cache color hint
		// for scrolling.
		listview.setFadingEdgeLength(0);
		listview.setCacheColorHint(Color.WHITE);
		listview.setVerticalScrollBarEnabled(false);
		listview.setDividerHeight(0);
		listview.setFocusable(false);
	}

	/**
	 * 设置刷新提示标签的时间
	 */
	protected void setLastUpdateTime() {
		if (mPullListView != null) {
			String text = formatDateTime(System.currentTimeMillis());
			mPullListView.setLastUpdatedLabel(text);
		}
	}

	/**
	 * 格式化给定时间，时间为0时返回空字符串
	 */
	protected String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
