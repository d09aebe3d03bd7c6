/*
 * Lists locally stored recordings and uploads the pending ones. GetRecordMediaListTask fills the
 * shared item list in the background, and getRecordMediaListSucc then shows either the list,
 * through an adapter, or an empty view. The activity registers with RecordMediaDaoHelper, so each
 * database change reruns a count of ready uploads that feeds the title-bar badge. The refresh
 * button starts uploads for pending type-1 items, and swiping a row offers a delete that removes
 * the record and reloads the list.
 */
package com.velrinex.teacher.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velrinex.teacher.R;
import com.velrinex.teacher.adapter.UploadAudioListAdapter;
import com.velrinex.teacher.bean.UploadAudioListItem;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.listener.RecordMediaDaoListener;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.task.GetReadyUploadListTask;
import com.velrinex.teacher.task.GetRecordMediaListTask;
import com.velrinex.teacher.utils.DensityUtil;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.NoDataView;
import com.velrinex.teacher.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class UploadAudioListActivity extends BaseActivity implements View.OnClickListener,GetRecordMediaListTask.IGetRecordMediaListener ,RecordMediaDaoListener{
	
	private TitleBar mTitleBar;
	/**
	 * The same list instance is passed to the load task and to the adapter, so the adapter sees
	 * whatever the task puts into it.
	 */
	private List<UploadAudioListItem> uploadAudioListItemList = new ArrayList<UploadAudioListItem>();
	private UploadAudioListAdapter uploadAudioListAdapter;
	private SwipeMenuListView mUploadAudioLV;
	private NoDataView mNoDataView;
	/**
	 * Holds the most recent count task; every database change replaces it with a new one.
	 */
	private GetReadyUploadListTask getReadyUploadListTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_audio_list);
		
		initView();
		initData();
	}
	
	private void initView() {
		mTitleBar = (TitleBar)findViewById(R.id.title_bar);
		mUploadAudioLV = (SwipeMenuListView)findViewById(R.id.lv);
		mNoDataView = (NoDataView)findViewById(R.id.ly_nodata);
	}

	private void initData() {
		mTitleBar.getmRefreshRY().setVisibility(View.VISIBLE);
		mTitleBar.getmRefreshRY().setOnClickListener(this);

		//1.先从本地数据库读可上传的音频列表
		GetRecordMediaListTask getRecordMediaListTask = 
				new GetRecordMediaListTask(this, uploadAudioListItemList, this);
		// Runs on the thread pool, so the list load does not queue behind the count task that
		// execute() starts on AsyncTask's default serial executor.
		getRecordMediaListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Called once directly so the badge is filled at startup; the listener registered next
		// covers later changes.
		recordMediaDatabaseChanged();
		RecordMediaDaoHelper.getInstance().addListener(this);
	}

	@Override
	public void parseResponse(Request request) {

	}

	@Override
	public void processError(Request request) {

	}
	
	@Override
	public void processNetWorkError(Request request) {

	}

	@Override
	public void getRecordMediaListSucc() {
		// An empty result hides the list and shows NoDataView instead.
		if (uploadAudioListItemList == null || uploadAudioListItemList.size() == 0) {
			mUploadAudioLV.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
		} else {
			// The first non-empty result creates and attaches the adapter; later results only
			// notify it, because it already holds the same list.
			if (uploadAudioListAdapter == null) {
				uploadAudioListAdapter = 
						new UploadAudioListAdapter(this, uploadAudioListItemList);
				uploadAudioListAdapter.setmListView(mUploadAudioLV);
				mUploadAudioLV.setAdapter(uploadAudioListAdapter);
			} else {
				uploadAudioListAdapter.notifyDataSetChanged();
			}
			mUploadAudioLV.setMenuCreator(new ListViewSwipeCreator());
			mUploadAudioLV.setOnMenuItemClickListener(new ListViewMenuClickListener());
			mUploadAudioLV.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
		}
	}
	
	private class ListViewMenuClickListener implements 
		SwipeMenuListView.OnMenuItemClickListener {
		
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index 0 is the only menu item the creator adds, which is the delete icon.
			switch (index) {
			case 0:
				// The record is deleted from the database and removed from the list while position
				// still points to the right item. The list is then reloaded to resync the view.
				RecordMediaDaoHelper
						.getInstance().delete(
								uploadAudioListItemList.get(position)
										.getRecordMedia());
				uploadAudioListItemList.remove(position);
				GetRecordMediaListTask getRecordMediaListTask = 
						new GetRecordMediaListTask(UploadAudioListActivity.this, 
								uploadAudioListItemList, UploadAudioListActivity.this);
				getRecordMediaListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			// Returning false lets SwipeMenuListView close the menu after the click.
			return false;
		}
	}
	
	private class ListViewSwipeCreator implements SwipeMenuCreator {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem;
			// Only rows of view type 1 get a delete item; rows of any other type get an empty
			// menu, so they cannot be swiped open.
			switch (menu.getViewType()) {
			case 1:
				deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.RED));
				deleteItem.setWidth(DensityUtil.dimen2px(UploadAudioListActivity.this, R.dimen.margin_80dp));
				deleteItem.setIcon(R.drawable.icon_delete);
				menu.addMenuItem(deleteItem);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ry_refresh:
			refreshUploadAudioList();
			break;
		default:
			break;
		}
	}
	
	private void refreshUploadAudioList() {
		// Network is checked first, so with no connection the empty-list toast never shows.
		if (!NetUtil.hasInternet(this)) {
			ToastUtil.show(R.string.network_unavailable);
		} else if (uploadAudioListAdapter == null || uploadAudioListAdapter.getmDataList().size() == 0) {
			ToastUtil.show(R.string.toast_no_ready_upload);
		} else {
			// For items of types [0, 1, 1] with upload states [0, 0, 1], only the second item
			// starts uploading. Its state is set to 1 before the upload, so a later refresh skips
			// it.
			for (int i = 0; i <= uploadAudioListAdapter.getmDataList().size()-1; i ++) {
				UploadAudioListItem item = uploadAudioListAdapter.getmDataList().get(i);
				if (item.getType() == 1) {
					// 上传状态 0 表示待上传，置为 1 后开始上传
					if (item.getRecordMedia() != null && item.getRecordMedia().getUploadState() == 0) {
						item.getRecordMedia().setUploadState(1);
						uploadAudioListAdapter.uploadRecordMedia(item.getRecordMedia());
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Frees the adapter's upload resources before the default stop handling runs.
		if (uploadAudioListAdapter != null) {
			uploadAudioListAdapter.releaseResourse();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregisters first, so database changes no longer reach this activity once it is
		// destroyed.
		RecordMediaDaoHelper.getInstance().removeListener(this);
		super.onDestroy();
		if (uploadAudioListAdapter != null) {
			uploadAudioListAdapter.unbind(this);
		}
	}

	@Override
	public void recordMediaDatabaseChanged() {
		// Hides the badge when no records are ready; otherwise it shows the count, so three ready
		// records display "3".
		getReadyUploadListTask = new GetReadyUploadListTask() {
			@Override
			public void onPostExecute(List<RecordMedia> result) {
				if (result == null || result.size() == 0) {
					mTitleBar.getmUploadNumTV().setVisibility(View.GONE);
				} else {
					mTitleBar.getmUploadNumTV().setVisibility(View.VISIBLE);
					mTitleBar.getmUploadNumTV().setText(""+result.size());
				}
			}
		};
		getReadyUploadListTask.execute();
	}
}
