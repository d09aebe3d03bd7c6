/*
 * Shows the album list built from two chained server requests per refresh: new albums first, then
 * the regular album list. Both replies are collected in a staging list, which the base class's
 * result handling copies into the displayed list. Refreshes come from the base class, on
 * visibility or a pull-down. The root view is inflated once and reused across view creations.
 * Tapping a row opens CourseListActivity for that album unless the host MainActivity's record view
 * is recording.
 */
package com.velrinex.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrinex.teacher.R;
import com.velrinex.teacher.activity.CourseListActivity;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.adapter.AlbumListViewAdapter;
import com.velrinex.teacher.api.ApiClient;
import com.velrinex.teacher.bean.Album;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.NoDataView;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AlbumListFragment extends AlbumLoadListFragment {

    /**
     * albumList is the list the adapter shows and the click listener reads, and albumLists is the
     * staging buffer for the two replies of one refresh.
     */
    private List<Album> albumList;
    private List<Album> albumLists;
    private View rootView;

    public AlbumListFragment(Context context) {
        super(context);
    }

    public AlbumListFragment() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if (null == rootView) {
            // Inflated only once, so later createView calls return the same view and its state.
            rootView = inflater.inflate(R.layout.fragment_album_list, container, false);
        }
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void initView(View view) {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.pl_list);
        mNoDataView = (NoDataView) view.findViewById(R.id.ly_nodata);
        // 设置刷新禁用
        mPullListView.setPullLoadEnabled(false);
        // Scroll loading is also off at first. dealWithPullDownToRefreshResult turns it back on
        // once a non-empty result arrives.
        mPullListView.setScrollLoadEnabled(false);
        mPullListView.setOnRefreshListener(new RefreshListener());
        mListView = mPullListView.getRefreshableView();
        setListViewStyle(mListView);
        // 更新刷新时间
        setLastUpdateTime();
        // Created here so the lists exist before any reply handled in parseResponse touches them.
        albumList = new ArrayList<Album>();
        albumLists = new ArrayList<Album>();
    }

    @Override
    public void refresh(boolean isFirstTime) {
        if (NetUtil.hasInternet(getActivity())) {
            // Only the new-albums request is sent here. Its reply (TAG_GET_ALBUMS_T) starts the
            // regular album request. Offline, nothing is sent and the refresh ends as on a
            // network error.
            ApiClient.getNewAlbums(activityHandler, requestQueue, 99999, 0,
                    isFirstTime);
        } else {
            // The request is null because nothing was sent, and processNetWorkError does not read
            // it.
            processNetWorkError(null);
        }
    }

    @Override
    public <T> BaseAdapter getListViewAdapter(List<T> list) {

        // The adapter is bound to albumList. The base class passes that same list as the argument,
        // so both are one object here.
        return new AlbumListViewAdapter(getActivity(), albumList);

    }

    @Override
    public void updateListDatas(BaseAdapter adapter, List list) {
        // Adapters of any other type are left unchanged.
        if (adapter != null && adapter instanceof AlbumListViewAdapter) {
            ((AlbumListViewAdapter) adapter).setmDataList(list);
        }
    }

    @Override
    public void parseResponse(Request request) {
        if (request.getDataJSONObject() == null) {
            // A reply with no data object ends the refresh. If it was the new-albums reply, the
            // regular album request is never sent.
            processError(request);
        } else {
            // 新专辑返回后再请求专辑列表，两者合并显示
            if (ApiClient.TAG_GET_ALBUMS_T == request.getRequestTag()) {
                List<Album> tempNewAlbumList =
                        new Gson().fromJson(request.getDataJSONObject().optJSONArray("items").toString(),
                                new TypeToken<List<Album>>() {
                                }.getType());
                // Both lists are emptied before the new albums go in, so every refresh rebuilds
                // from scratch instead of adding to the last result.
                if (albumLists.size() > 0) {
                    albumLists.clear();
                }
                if (albumList.size() > 0) {
                    albumList.clear();
                }
                albumLists.addAll(tempNewAlbumList);
                // Second step of the chain, sent only after the new albums are parsed. Its reply
                // comes back under TAG_GET_ALBUMS.
                ApiClient.getAlbums(activityHandler, requestQueue, mCurIndex, 99999, true);
            }

            if (ApiClient.TAG_GET_ALBUMS == request.getRequestTag()) {
                List<Album> tempAlbumList =
                        new Gson().fromJson(request.getDataJSONObject().optJSONArray("albumList").toString(),
                                new TypeToken<List<Album>>() {
                                }.getType());
                // Appended after the new albums, so they stay at the top. Example: 3 new and 10
                // regular albums give 13 rows, the new ones first.
                albumLists.addAll(tempAlbumList);
                // Copies the merged buffer into albumList and sets up or updates the adapter. If
                // both replies were empty, the no-data view is shown instead.
                dealWithPullDownToRefreshResult(request, albumList, albumLists, new ListViewOnItemClickListner());
            }
        }


    }

    @Override
    public void processError(Request request) {
        setRefreshComplete();
        // Items already in albumList stay visible, and the no-data view appears only when the list
        // is empty.
        checkNoData(albumList);
    }

    public void processNetWorkError(Request request) {
        setRefreshComplete();
        checkNetWorkError(albumList);
    }


    private class ListViewOnItemClickListner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the host is MainActivity. While recording, the tap only shows a toast and
            // does not navigate.
            if(((MainActivity) getActivity()).getmRecordView().isRecording()){
                ToastUtil.show(R.string.toast_record_ing);
            }else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CourseListActivity.class);
                // The row position is used directly as an index into albumList.
                intent.putExtra("id", albumList.get(position).getId());
                intent.putExtra("courseId", albumList.get(position).getCourseId());
                intent.putExtra("title", albumList.get(position).getName());
                getActivity().startActivity(intent);
            }
        }

    }

}
