/*
 * Backs a swipe-menu list of recorded audio grouped under title rows. Type 0 items show only a
 * title. Other items show a record's name and length, a play/stop toggle, and its upload state:
 * failed with a retry button, uploading with a progress bar, or completed with date and time. One
 * MediaPlayer is shared, and playPosition remembers the playing row so it can be reset when
 * another starts. Upload progress arrives through the IUploadRecordProgressListener callbacks from
 * JdxkService bindings created per record. unbind must later release those bindings, and
 * releaseResourse stops playback.
 */
package com.velrinex.teacher.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velrinex.teacher.R;
import com.velrinex.teacher.bean.UploadAudioListItem;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.listener.IUploadRecordProgressListener;
import com.velrinex.teacher.service.JdxkService;
import com.velrinex.teacher.service.JdxkServiceConnection;
import com.velrinex.teacher.task.GetRecordMediaListTask;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.DateUtil;
import com.velrinex.teacher.utils.FileUtil;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadAudioListAdapter extends BaseAdapter implements
		IUploadRecordProgressListener {
	private Context mContext;
	private List<UploadAudioListItem> mDataList;
	private SwipeMenuListView mListView;
	private LayoutInflater inflater;
	private MediaPlayer mediaPlayer;
	/**
	 * -1 means nothing is playing; otherwise it is the index in mDataList of the row whose record
	 * is playing.
	 */
	private int playPosition = -1;
	/**
	 * Android requires getItemViewType to return values from 0 to TYPE_COUNT - 1, so titles must
	 * be type 0 and record rows type 1.
	 */
	private static final int TYPE_COUNT = 2;
	/**
	 * Every binding made by uploadRecordMedia and getUploadRecordMediaProgress is kept here so
	 * unbind can release each one.
	 */
	private List<JdxkServiceConnection> services = new ArrayList<JdxkServiceConnection>();
	private List<UploadServiceConnection> uploadServices = new ArrayList<UploadServiceConnection>();
	private JdxkServiceConnection serviceConnection;
	private UploadServiceConnection uploadServiceConnection;
	private JdxkService.JdxkServiceBinder jdxkServiceBinder;

	public UploadAudioListAdapter(Context context, List<UploadAudioListItem> mDataList) {
		this.mContext = context;
		// The list is kept by reference, and updateUploadRecordListView refills it in place, so
		// caller and adapter see the same items.
		this.mDataList = mDataList;
		inflater = LayoutInflater.from(context);
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public UploadAudioListItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The list recycles views per type, so a convertView handed back for this position was
		// inflated for the same type, and its holder has the fields this type needs.
		return mDataList.get(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		UploadAudioListItem uploadAudioListItem = mDataList.get(position);
		final RecordMedia recordMedia = uploadAudioListItem.getRecordMedia();
		if (recordMedia != null) {
			// The record is stamped with its current row index each time the row is drawn.
			recordMedia.setPosition(position);
		}
		if (convertView == null) {
			holder = new ViewHolder();
			switch (uploadAudioListItem.getType()) {
			case 0:
				convertView = inflater.inflate(R.layout.layout_upload_audio_title, null);
				holder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_title);
				break;
			default:
				convertView = inflater.inflate(R.layout.layout_upload_audio_item, null);
				holder.mPlayIV = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.mAudioTitleTV = (TextView) convertView.findViewById(R.id.tv_audio_title);
				holder.mAudioLengthTV = (TextView) convertView.findViewById(R.id.tv_length) ;
				// 上传状态信息控件
				holder.mTimeInfoLY = (LinearLayout) convertView.findViewById(R.id.ly_time_info);
				holder.mDateTV = (TextView) convertView.findViewById(R.id.tv_date);
				holder.mSecondTV = (TextView) convertView.findViewById(R.id.tv_second);
				holder.mStatusCompleteTV = (TextView) convertView.findViewById(R.id.tv_complte_status);
				holder.mStatusFailIV = (ImageView) convertView.findViewById(R.id.iv_upload_again);
				holder.mProgressLY = (LinearLayout) convertView.findViewById(R.id.ly_upload_info);
				holder.mPB = (ProgressBar) convertView.findViewById(R.id.pb_upload);
				holder.mUploadSizeTV = (TextView) convertView.findViewById(R.id.tv_upload_size);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 类型0为标题项
		if (uploadAudioListItem.getType() == 0) {
			holder.mTitleTV.setText(uploadAudioListItem.getTitle());
		} else {
			setUploadAudioViewOk(holder, position, recordMedia);
		}

		return convertView;
	}

	private void setUploadAudioViewOk(ViewHolder viewHolder, final int positon,
			final RecordMedia recordMedia) {
		viewHolder.mAudioTitleTV.setText(recordMedia.getName());
		viewHolder.mAudioLengthTV.setText(DateUtil.getMillSecondsTime(recordMedia
				.getLength()));

		// 设置上传播放图标显示信息以及播放事件绑定（0：待播放，1：播放中）
		switch (recordMedia.getPlayState()) {
		case 0:
			viewHolder.mPlayIV.setImageResource(R.drawable.play_record_in_list);
			break;
		case 1:
			viewHolder.mPlayIV.setImageResource(R.drawable.play_stop_in_list);
			break;
		}
		// A fresh listener is set on every bind, so a recycled row plays the item it now shows,
		// not the one it showed before.
		viewHolder.mPlayIV.setOnClickListener(new PlayClickListener(positon));

		// 设置上传进度信息以及重新上传事件绑定（0：失败，1：上传中，2：完成）
		switch (recordMedia.getUploadState()) {
		case 0:
			viewHolder.mTimeInfoLY.setVisibility(View.GONE);
			viewHolder.mStatusCompleteTV.setVisibility(View.GONE);
			viewHolder.mStatusFailIV.setVisibility(View.VISIBLE);
			viewHolder.mStatusFailIV.setOnClickListener(new UploadAgainClickListener(positon));
			viewHolder.mProgressLY.setVisibility(View.GONE);
			break;
		case 1:
			viewHolder.mTimeInfoLY.setVisibility(View.GONE);
			viewHolder.mStatusCompleteTV.setVisibility(View.GONE);
			viewHolder.mStatusFailIV.setVisibility(View.GONE);
			viewHolder.mProgressLY.setVisibility(View.VISIBLE);
			// Example: 2,500,000 of 10,000,000 bytes sent gives 250,000,000 / 10,000,000 = 25. The
			// 100L keeps the multiplication in long arithmetic.
			int progress = (int) (recordMedia.getProgress() * 100L / recordMedia
					.getSize());
			viewHolder.mPB.setProgress(progress);
			viewHolder.mUploadSizeTV.setText(FileUtil.formatFileSize(recordMedia.getProgress()) + "/" + FileUtil.formatFileSize(recordMedia.getSize()));
			
			// 如果是上传状态需要一直更新进度条
			getUploadRecordMediaProgress(recordMedia);
			break;
		case 2:
			viewHolder.mTimeInfoLY.setVisibility(View.VISIBLE);
			// The formatted string is split on '#' into a date part and a time part, so the
			// pattern must produce one '#'.
			String time = DateUtil.getDateTime(recordMedia.getTimeStamp(), AppConstants.DATE_PATTERN_10);
			Log.d("zmm", "time--" + time);
			viewHolder.mDateTV.setText(time.split("#")[0]);
			viewHolder.mSecondTV.setText(time.split("#")[1]);
			viewHolder.mStatusCompleteTV.setVisibility(View.VISIBLE);
			viewHolder.mStatusFailIV.setVisibility(View.GONE);
			viewHolder.mProgressLY.setVisibility(View.GONE);
			break;
		}
	}

	private class ViewHolder {
		public ImageView mPlayIV;
		public TextView mAudioTitleTV;
		public TextView mAudioLengthTV;
		public LinearLayout mProgressLY;
		public TextView mTitleTV;
		public LinearLayout mTimeInfoLY;
		public TextView mDateTV;
		public TextView mSecondTV;
		public TextView mStatusCompleteTV; 
		public ImageView mStatusFailIV;
		public ProgressBar mPB;
		public TextView mUploadSizeTV;
	}

	/**
	 * 播放音频列表
	 */
	private class PlayClickListener implements View.OnClickListener {
		private int position;

		public PlayClickListener(int positon) {
			this.position = positon;
		}

		@Override
		public void onClick(View v) {
			
			// The position was fixed when the row was bound, and the record is read fresh from the
			// list on each click.
			RecordMedia recordMedia = mDataList.get(position).getRecordMedia();
			if (recordMedia.getPlayState() == 0) {
				// 如果已有正在播放的项，则先恢复其状态
				if (playPosition != -1) {
					// The previous row is set back to the play icon first, so only one row ever
					// shows the stop icon.
					setPlayViewToReady(playPosition);
				}
				// 设置最新播放状态信息
				playPosition = position;
				
				
				// The completion listener is replaced on each play, so it resets the row that is
				// playing now.
				mediaPlayer.setOnCompletionListener(new PlayCompleteListener(position));
				AppUtil.playRecord(mediaPlayer, recordMedia.getPath());
				
				// Setting state 1 and redrawing turns this row's icon into the stop icon.
				recordMedia.setPlayState(1);
				UploadAudioListAdapter.this.notifyDataSetChanged();
			} else if (recordMedia.getPlayState() == 1) {
				// playPosition is cleared before stopping, so releaseResourse no longer treats
				// this row as playing.
				playPosition = -1;
				mediaPlayer.stop();
				// 恢复当前项为待播放状态
				setPlayViewToReady(position);
			}
		}
	}
	
	private class PlayCompleteListener implements MediaPlayer.OnCompletionListener {
        private int position;
        
        public PlayCompleteListener(int position) {
            this.position = position;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            playPosition = -1;
            setPlayViewToReady(position);
        }
    }

	/**
	 * 点击重新上传事件
	 */
	private class UploadAgainClickListener implements View.OnClickListener {
		private int position;

		public UploadAgainClickListener(int positon) {
			this.position = positon;
		}

		@Override
		public void onClick(View v) {
			if (NetUtil.hasInternet(mContext)) {
				RecordMedia recordMedia = mDataList.get(position)
						.getRecordMedia();
				// The state is set to uploading before binding, so the next redraw shows the
				// progress view, which starts polling through getUploadRecordMediaProgress.
				recordMedia.setUploadState(1);
				uploadRecordMedia(recordMedia);
			} else {
				ToastUtil.show(R.string.network_unavailable);
			}
		}

	}
	
	/**
	 * Redraws one row without refreshing the whole list. Its child index is the item index minus
	 * the first visible position; for example, index 7 with row 5 first visible is child 2. Rows
	 * above the visible area give a negative offset and are skipped. Each child is a
	 * SwipeMenuLayout, so the holder is read from its content view.
	 */
	private void updateView(int index){
        //得到第一个可显示控件的位置，
        int visiblePos = mListView.getFirstVisiblePosition();
        //只有在可见区域才更新
        int offset = index - visiblePos;
        if (offset >= 0) {
            //得到要更新的item的view
            View view = mListView.getChildAt(offset);
            SwipeMenuLayout layout = (SwipeMenuLayout)view;
            
            RecordMedia recordMedia = mDataList.get(index).getRecordMedia();
            ViewHolder holder = (ViewHolder) layout.getContentView().getTag(); 
            setUploadAudioViewOk(holder, index, recordMedia);
         }
    }
	
	private void setPlayViewToReady(int position) {
		RecordMedia tempRecord = mDataList.get(position).getRecordMedia();
		// Title rows carry no RecordMedia, so they are skipped.
		if (tempRecord != null) {
			tempRecord.setPlayState(0);
			UploadAudioListAdapter.this.notifyDataSetChanged();
		}
	}

	public SwipeMenuListView getmListView() {
		return mListView;
	}

	public void setmListView(SwipeMenuListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * 更新一行音频的上传进度
	 */
	@Override
	public void updateUploadRecordItemView(RecordMedia recordMedia) {
		// Any single-row progress update redraws the whole list, which re-reads each record's
		// progress and state.
		notifyDataSetChanged();
	}

	/**
	 * 更新整个音频上传列表的进度
	 */
	@Override
	public void updateUploadRecordListView() {
		// Reloads mDataList in place. The reload and the refresh are posted with runOnUiThread (an
		// upload can finish on a worker thread while the list is drawn), so mContext must be an Activity.
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The task is handed mDataList itself and refills it with the current upload
				// records before the list is redrawn.
				GetRecordMediaListTask getRecordMediaListTask = new GetRecordMediaListTask(mContext, mDataList, null);
				getRecordMediaListTask.getUploadAudioList();
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * A binding that, once the service connects, registers the given listener with the service's
	 * upload task for this one record.
	 */
	public class UploadServiceConnection implements ServiceConnection {
		private RecordMedia recordMedia;
		private IUploadRecordProgressListener uploadRecordProgressListener;

		public UploadServiceConnection(RecordMedia recordMedia,
				IUploadRecordProgressListener uploadRecordProgressListener) {
			this.recordMedia = recordMedia;
			this.uploadRecordProgressListener = uploadRecordProgressListener;
		}

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The cast holds only because JdxkService returns a JdxkServiceBinder from onBind.
			JdxkService.JdxkServiceBinder jdxkServiceBinder = (JdxkService.JdxkServiceBinder) service;
			jdxkServiceBinder.getService().setUploadRecordProgressListenerToTask(
					recordMedia, uploadRecordProgressListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}
	
	public void releaseResourse() {
		// 释放播放资源
		if (playPosition != -1) {
			// The playing row is reset to ready before playback stops. The redraw is skipped when
			// the Activity is already finishing.
			mDataList.get(playPosition).getRecordMedia().setPlayState(0);
			if (!((Activity) mContext).isFinishing()) {
				notifyDataSetChanged();
			}
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	public List<UploadAudioListItem> getmDataList() {
		return mDataList;
	}

	public void setmDataList(List<UploadAudioListItem> mDataList) {
		this.mDataList = mDataList;
	}

	public void getUploadRecordMediaProgress(RecordMedia recordMedia) {
		// One binding per record: redrawing its row reuses it.
		for (UploadServiceConnection connection : uploadServices) {
			if (connection.recordMedia.getId().equals(recordMedia.getId())) {
				return;
			}
		}
		// The field keeps only the latest connection; the list holds all of them for unbind.
		uploadServiceConnection = new UploadServiceConnection(recordMedia, this);
		toService(uploadServiceConnection);
		uploadServices.add(uploadServiceConnection);
	}

	private void toService(ServiceConnection serviceConnection) {
		Intent bindIntent = new Intent(mContext, JdxkService.class);
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs later,
		// asynchronously, on the main thread.
		mContext.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 重新上传录音
	 */
	public void uploadRecordMedia(RecordMedia recordMedia) {
		// Each retry creates and records a new binding that reports progress back to this adapter.
		serviceConnection = new JdxkServiceConnection(recordMedia, jdxkServiceBinder);
		serviceConnection.setUploadRecordProgressListener(this);
		Intent bindIntent = new Intent(mContext, JdxkService.class);
		mContext.bindService(bindIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		services.add(serviceConnection);
	}

	/**
	 * The given context must be the one that made the bindings, which is mContext.
	 */
	public void unbind(Context context) {
		if (services != null) {
			for (int i = 0; i < services.size(); i++) {
				context.unbindService(services.get(i));
			}
		}
		if (uploadServices != null) {
			for (int i = 0; i < uploadServices.size(); i++) {
				context.unbindService(uploadServices.get(i));
			}
		}
	}
}
