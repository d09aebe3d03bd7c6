/*
 * Base for pull-to-refresh list fragments. The view lifecycle calls createView and then initView,
 * and the subclass's refresh runs when the fragment becomes visible to the user and on pull
 * gestures. The subclass passes each parsed page to dealWithPullDownToRefreshResult, which adds it
 * to the displayed list, creates or updates the adapter, and switches between the list and the
 * no-data view. mIsStart and mCurIndex carry the paging mode from the gesture to the result: a
 * pull-down restarts at index 1 and replaces the list, and a pull-up appends. hasLoadOnce makes
 * only the first visible refresh report isFirstTime as true.
 */
package com.velrinex.teacher.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class AlbumLoadListFragment extends BaseFragment {
    protected ListView mListView;
    protected BaseAdapter adapter;
    protected PullToRefreshListView mPullListView;
    protected RefreshListener refreshListener;
    /**
     * Set after the first visible refresh, so later visibility changes pass isFirstTime as false.
     */
    protected boolean hasLoadOnce = false;
    protected NoDataView mNoDataView;
    protected SimpleDateFormat mDateFormat = new SimpleDateFormat(AppConstants.DATE_PATTERN_7);
    /**
     * true means the next result replaces the list, and false means it is appended.
     */
    protected boolean mIsStart = true;
    /**
     * Page index the subclass sends with its request, reset to 1 by setStartTrue.
     */
    protected int mCurIndex = 1;
    protected int mMaxIndex = 1;
    private Context mContext;

    public AlbumLoadListFragment() {
    }

    public AlbumLoadListFragment(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getUserVisibleHint()) {
            // Replays the hint so a fragment already marked visible can start its refresh.
            // setUserVisibleHint still refreshes only while isVisible() is true.
            setUserVisibleHint(true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView runs after the view exists, so the list and no-data views are found before any
        // refresh or result uses them.
        initView(view);
    }

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void refresh(boolean isFirstTime);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible()) {
            if (isVisibleToUser) {
                // Example: the first time the page becomes visible this calls refresh(true), and
                // each later time refresh(false).
                refresh(!hasLoadOnce);
                hasLoadOnce = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新，重新刷新数据
            setStartTrue();
            refresh(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Append mode: the next result is added after the current rows instead of replacing
            // them.
            mIsStart = false;
            refresh(false);
        }
    }

    protected void setStartTrue() {
        mIsStart = true;
        mCurIndex = 1;
    }

    public abstract <T> BaseAdapter getListViewAdapter(List<T> list);

    public abstract void updateListDatas(BaseAdapter adapter, List list);

    @SuppressWarnings("unchecked")
    protected <T> void dealWithPullDownToRefreshResult(Request request, List<T> dataList, List<T> tempDataList,
                                                       AdapterView.OnItemClickListener itemListener) {

        // An empty page stops further loading and leaves the current rows as they are, even in
        // start mode, so a pull-down that returns nothing keeps the old list.
        if (tempDataList == null || tempDataList.size() == 0) {
            mPullListView.setHasMoreData(false);
            mPullListView.setFocusable(false);
            mListView = mPullListView.getRefreshableView();
            mListView.setFooterDividersEnabled(false);
            mPullListView.setScrollLoadEnabled(false);

        } else {

            mPullListView.setFocusable(true);
            mListView.setFooterDividersEnabled(true);
            mPullListView.setHasMoreData(true);
            mPullListView.setScrollLoadEnabled(true);
            mListView = mPullListView.getRefreshableView();
            if (mIsStart) {
                // Cleared only in start mode, so a pull-up keeps the earlier pages.
                dataList.clear();
            }
            dataList.addAll(tempDataList);

            // Append mode reuses the existing adapter. Start mode, or having no adapter yet,
            // builds a new one and attaches the item listener again.
            if ((adapter != null) && (!mIsStart)) {
                updateListDatas(adapter, dataList);

            } else {
                adapter = getListViewAdapter(dataList);
                mListView.setAdapter(adapter);
                if (itemListener != null) {
                    mListView.setOnItemClickListener(itemListener);
                }
            }
        }
        // Runs for both branches: first the empty check, then the end of the refresh animation,
        // then the timestamp label.
        checkNoData(dataList);
        setRefreshComplete();
        setLastUpdateTime();
    }

    protected <T> void checkNoData(List<T> dataList) {
        // An empty or null list hides the list view and shows the common no-data text.
        if (dataList == null || dataList.size() <= 0) {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setNodataTextView(getString(R.string.common_nodata));
            mPullListView.setVisibility(View.GONE);

        } else {
            mNoDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        }
    }

    protected <T> void checkNetWorkError(List<T> dataList) {
        // Like checkNoData, but the text says the network is unavailable, and the list view's
        // visibility is left unchanged when empty.
        if (dataList == null || dataList.size() <= 0) {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setNodataTextView(getString(R.string.network_unavailable));
        } else {
            mNoDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 滚动加载或刷新完毕后，重置刷新标志
     */
    protected void setRefreshComplete() {
        // Both ends are reset because the result does not record which gesture started it.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
    }

    protected void setListViewStyle(ListView listview) {
        listview.setFadingEdgeLength(0);
        listview.setCacheColorHint(Color.WHITE);
        listview.setVerticalScrollBarEnabled(false);
        listview.setDividerHeight(0);
        listview.setFocusable(false);
    }

    /**
     * 将下拉刷新的最后更新时间设为当前时间
     *
     * @Methods Name : setLastUpdateTime()
     */
    protected void setLastUpdateTime() {
        // The null check lets this run before initView has found the list view.
        if (mPullListView != null) {
            String text = formatDateTime(System.currentTimeMillis());
            mPullListView.setLastUpdatedLabel(text);
        }
    }

    protected String formatDateTime(long time) {
        // A time of 0 gives an empty label. setLastUpdateTime always passes the current time, so
        // it never hits this case.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
