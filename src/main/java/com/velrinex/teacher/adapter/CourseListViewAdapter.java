/*
 * Supplies the rows of a course list. Each row shows a 1-based number, a cover image and the
 * course name. The cover is loaded asynchronously through Universal Image Loader when
 * AppUtil.checkUrl accepts it; otherwise the default album drawable is shown. The adapter holds
 * its own copy of the courses, set by the constructor and replaced by setmDataList. Row views are
 * recycled with a ViewHolder stored in the row's tag.
 */
package com.velrinex.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.bean.CourseInList;
import com.velrinex.teacher.utils.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CourseListViewAdapter extends BaseAdapter {
	private List<CourseInList> mDataList;
	private Context mContext;
	private DisplayImageOptions imageOptions;

	public CourseListViewAdapter(Context context, List<CourseInList> parentData) {
		init(context, parentData);
	}

	private void init(Context context, List<CourseInList> parentData) {
		mContext = context;
		// The caller's list is copied, so changes to it show only after setmDataList; a null
		// argument leaves the adapter empty.
		mDataList = new ArrayList<CourseInList>();
		if (parentData != null) {
			mDataList.addAll(parentData);
		}
		// Every row shares these options. The view is cleared to the default icon while loading,
		// so a reused row never flashes the previous cover. Results are cached in memory and on
		// disk and scaled to the exact view size.
		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.album_default_icon)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(
						ImageScaleType.EXACTLY)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions and are not stable across data replacement.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CourseInList course = mDataList.get(position);
		if (convertView == null) {
			convertView = AppUtil.getLayoutInflater(mContext).inflate(
					R.layout.layout_course_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mNumTV = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.mIconIV = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(AppUtil.checkUrl(course.getCover())) {
			ImageLoader.getInstance().displayImage(course.getCover(), viewHolder.mIconIV, imageOptions);
		} else  {
			// Cancelling clears any load still pending for this reused ImageView, which would
			// otherwise overwrite the default icon when it finished.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.mIconIV);
			viewHolder.mIconIV.setImageResource(R.drawable.album_default_icon);
		}
		// The row number is position + 1, so position 0 shows as 1.
		viewHolder.mNumTV.setText(String.format(mContext.getResources().getString(R.string.num_format), position + 1));
		viewHolder.mTitleTV.setText(course.getName());
		return convertView;
	}

	/**
	 * A null list keeps the current rows; otherwise the contents are swapped in place and the list
	 * is redrawn.
	 */
	public void setmDataList(List<CourseInList> mDataList) {
		if(mDataList != null) {
			this.mDataList.clear();
			this.mDataList.addAll(mDataList);
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		TextView mNumTV;
		ImageView mIconIV;
		TextView mTitleTV;
	}
	
}
