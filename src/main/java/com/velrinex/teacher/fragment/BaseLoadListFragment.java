/*
 * Base fragment for a paged list with pull-to-refresh. A pull-down, or the fragment becoming
 * visible, resets to page 1 and calls the subclass's refresh; a pull-up moves mCurIndex to the
 * next page and calls refresh. The subclass's response handling passes each page to
 * dealWithPullDownToRefreshResult, which merges it into the caller's list, builds or updates the
 * adapter, switches load-more on or off, then updates the empty view, ends the refresh and stamps
 * the update time. mIsStart and mCurIndex are the state shared between the listener and that
 * merge. Subclasses must set mPullListView, mListView and mNoDataView in initView before any
 * result arrives, since the helpers use them without null checks.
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

/**
 * 带下拉刷新的ListView的Fragment父类
 *<p>
 *需要实现：
 *<p>
 * ①createView<br>
 * ②initView <br>
 * ③refresh方法，可参照CourseListFragment实现处理<br>
 * ④getListViewAdapter <br>
 * ⑤updateListData <br>
 * ⑥ 复写parseResponse处理网络返回数据<br>
 * ⑦ 复写processError处理服务器异常：需调用checkNoData和setRefreshComplete();<br>
 * ⑧ 复写processNetWorkError处理网络错误：需调用checkNetWorkError和setRefreshComplete()<br>
 *<p>
 *使用流程：
 *<p>
 * ①定义父类变量：mPullListView、adapter、noDataView<br>
 * ②在initView方法中：<br>
 * （1）实例化mPullListView和noDataView；<br>
 * （2）mPullListView.setOnRefreshListener(new RefreshListener());<br>
 * （3）mListView=mPullListView.getRefreshableView();<br>
 * （4）setListViewStyle(mListView);<br>
 *  setLastUpdateTime();<br>
 *  <p>
 * ③在refresh方法中调用网络请求<br>
 *  <p>
 *  ④在parseResponse方法中：<br>
 *  （1）对各个请求返回数据进行解析<br>
 *  （2）根据返回数据情况选择调用dealWithPullDownToRefreshResult、checkNoData等处理数据的方法<br>
 *  <p>
 *  ⑤若有其他功能需求，可在子类中重写父类方法
 *  <p>
 * @see CourseListFragment
 *
 */
public abstract class BaseLoadListFragment extends BaseFragment{

    /**
     * 下拉刷新UI
     */
    protected PullToRefreshListView mPullListView;
    
     /**
      * Becomes true after the first visible refresh, so only that first refresh passes true and
      * asks for a loading indicator.
      */
     protected boolean hasLoadOnce=false;

    /**
     * 列表适配器
     */
    protected BaseAdapter adapter;

    /**
     * 无数据时的ui显示
     */
    protected NoDataView mNoDataView;

    /**
     * 下拉刷新监听类
     */
    protected RefreshListener refreshListener;

    /**
     * 默认刷新时间格式
     */
    protected SimpleDateFormat mDateFormat = new SimpleDateFormat(AppConstants.DATE_PATTERN_7);

    /**
     * 是否从第一页开始加载数据
     */
    protected boolean mIsStart=true;

    /**
     * 列表内容listView
     */
    protected ListView mListView;

    /**
     * 当前索引
     */
    protected int mCurIndex=1;

    /**
     * 最大索引
     */
    protected int mMaxIndex=1;

    private Context mContext;

    /**
     * 下拉刷新监听
     */
    protected class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        /**
         * Resets to page 1 so the result replaces the list, and passes false so no loading
         * indicator is requested.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            setStartTrue();
            refresh(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // mIsStart false makes the next result append instead of replace; mCurIndex goes e.g.
            // from 1 to 2, and a subclass may step it back when that page fails.
            mIsStart = false;
            mCurIndex++;
            refresh(false);
        }

    }

    /**
     * Public no-arg constructor that the platform uses when it recreates the fragment.
     */
    public BaseLoadListFragment(){}
    
	public BaseLoadListFragment(Context mContext){
        super(mContext);
        this.mContext=mContext;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Re-sends a true hint once the activity exists so setUserVisibleHint can start the first
        // load; that load only happens if isVisible() is already true here.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The subclass inflates or reuses its layout in createView.
        return createView(inflater,container);
    }
    
    /**
     * 构建view操作
     * @param inflater
     * @param container
     * @return
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        
        // Runs before any refresh can be triggered, so the widgets the helpers use are bound here.
        initView(view);
    }

    /**
     * 初始化操作
     *
     * @param view
     */
    public abstract void initView(View view);
    
    /**
     * Refreshes from the first page every time the fragment is both visible and marked visible to
     * the user, not only the first time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Both conditions must hold, so a hint that arrives before the view is shown loads
        // nothing. The first time, hasLoadOnce is false and refresh(true) runs; every later time
        // it is refresh(false).
        if (isVisible() && isVisibleToUser) {

                setStartTrue();
                refresh(!hasLoadOnce);
                hasLoadOnce=true;

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 刷新列表数据
     */
    public abstract void refresh(boolean ifShowLoading);

    /**
     *
     * @param dataList
     * @param <T>
     */
    public abstract <T> BaseAdapter getListViewAdapter(List<T> dataList);

    /**
     * Called only when a later page is appended and an adapter already exists; the subclass pushes
     * the merged list into it.
     */
    public abstract void updateListData(BaseAdapter adapter,List data);

    /**
     * 完成下拉刷新处理
     *
     * @param request
     * @param dataList              要更新的列表原始数据集
     * @param tempDataList          新加载的数据集
     * @param itemClickListener     listView点击事件监听(如果及时更新了其点击事件，需填写该参数，否则可以填null)
     */
    protected <T> void dealWithPullDownToRefreshResult(Request request, List<T> dataList,
                                                       List<T> tempDataList,AdapterView.OnItemClickListener itemClickListener) {
        // A null or empty page means there is nothing more to load; a non-empty page keeps the
        // footer load-more on.
        if (null != tempDataList && 0 != tempDataList.size()) {

            mPullListView.setFocusable(true);
            mListView.setFooterDividersEnabled(true);

            mPullListView.setHasMoreData(true);
            mPullListView.setScrollLoadEnabled(true);

            mListView = mPullListView.getRefreshableView();

            // Page 1 replaces the rows. For example, with 16 rows and mIsStart false, a page of 8
            // gives 24. With mIsStart true, the rows are cleared and the list holds just the 8.
            if (mIsStart) {
                dataList.clear();
            }
            dataList.addAll(tempDataList);
            // A page-1 result always builds a new adapter and sets the click listener again; later
            // pages only update the existing adapter.
            if (adapter != null&&!mIsStart) {
                updateListData(adapter,dataList);
            }else{
                adapter= getListViewAdapter(dataList);
                mListView.setAdapter(adapter);
                if(itemClickListener!=null){
                    mListView.setOnItemClickListener(itemClickListener);
                }

           }

        }else{

            // An empty page 1 leaves no rows from before.
            if (mIsStart) {
                dataList.clear();
            }
            // Turns off the footer and scroll loading, so no further pull-up request is made. Rows
            // from earlier pages stay when this was a later page.
            mPullListView.setHasMoreData(false);
            mPullListView.setFocusable(false);
            mListView = mPullListView.getRefreshableView();
            mListView.setFooterDividersEnabled(false);

            mPullListView.setScrollLoadEnabled(false);

        }

        // Runs after the merge, so the empty view reflects the whole list, not just the new page.
        checkNoData(dataList);
        setRefreshComplete();
        setLastUpdateTime();
    }

    /**
     * 检查是否有数据,设置界面
     * @param dataList        列表要显示的数据集
     */
    protected <T> void checkNoData(List<T> dataList) {
        // Null or empty shows the no-data view with the common no-data text and hides the list.
        if (null != dataList && dataList.size() > 0) {
            mNoDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setNodataTextView(getString(R.string.common_nodata));
            mPullListView.setVisibility(View.GONE);
        }

    }

    /**
     * 检查是否网络错误,设置界面
     * @param dataList        列表要显示的数据集
     */
    protected <T> void checkNetWorkError(List<T> dataList) {
        // Unlike checkNoData, an empty list keeps the list view's visibility as it was and shows
        // the network-unavailable text.
        if (null != dataList && dataList.size() > 0) {
            mNoDataView.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.setNodataTextView(getString(R.string.network_unavailable));
        }

    }

    /**
     * 刷新完成设置
     */
    protected void setRefreshComplete() {

        // Ends both header and footer states, since one method serves either pull direction.
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();

    }

    /**
     * 重置刷新状态
     */
    protected void setStartTrue(){
        // Page 1 plus mIsStart true makes the next result replace the list.
        mIsStart=true;
        mCurIndex = 1;
    }

    /**
     * 列表loadMoreView风格设置
     * @param listview     下载更多目标view
     */
    protected void setListViewStyle(ListView listview){
        listview.setFadingEdgeLength(0);
        listview.setCacheColorHint(Color.WHITE);
        listview.setVerticalScrollBarEnabled(false);
        // A divider height of 0 hides row dividers.
        listview.setDividerHeight(0);// 去掉divder
        listview.setFocusable(false);
    }

    /**
     * 设置最后刷新时间
     */
    protected void setLastUpdateTime() {
        // Safe to call before initView has bound the pull view; it then does nothing.
        if (mPullListView != null) {
            String text = formatDateTime(System.currentTimeMillis());
            mPullListView.setLastUpdatedLabel(text);
        }
    }

    /**
     * 将Long型时间转换为String
     * @param time 时间值
     */
    protected String formatDateTime(long time) {
        // A time of 0 gives an empty label; any other value is formatted with mDateFormat.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }




}
