/*
 * Supplies the rows of an album list. Each row shows a 1-based number, a cover image, the album
 * name and a chapter count. The cover is loaded asynchronously through Universal Image Loader when
 * AppUtil.checkUrl accepts the cover value; otherwise a default drawable is shown. The adapter
 * keeps its own copy of the albums, filled by the constructor and replaced wholesale by
 * setmDataList, which then asks the list to redraw. Rows are recycled through a ViewHolder kept in
 * each row's tag, so views are looked up only when a row is first inflated.
 */
package com.velrinex.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.bean.Album;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class AlbumListViewAdapter extends BaseAdapter {
	private List<Album> mDataList;
	private Context mContext;
	private DisplayImageOptions imageOptions;

	public AlbumListViewAdapter(Context context, List<Album> parentData) {
		init(context, parentData);
	}

	private void init(Context context, List<Album> parentData) {
		mContext = context;
		// The caller's list is copied, not kept, so later changes to it reach the adapter only
		// through setmDataList; a null list yields an empty adapter.
		mDataList = new ArrayList<Album>();
		if (parentData != null) {
			mDataList.addAll(parentData);
		}
		// One option set is shared by every row. The view is reset and shows the default album
		// icon while loading, so a recycled row does not keep showing the previous album's cover.
		// Images are cached in memory and on disk and scaled to the exact view size.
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
		// The position doubles as the id, so ids change whenever setmDataList reorders the rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Album album = mDataList.get(position);
		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its holder is attached as the tag.
		if (convertView == null) {
			convertView = AppUtil.getLayoutInflater(mContext).inflate(
					R.layout.layout_album_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mNumTV = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.mIconIV = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.mChapterTV = (TextView) convertView.findViewById(R.id.tv_chapter);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(AppUtil.checkUrl(album.getCover())) {
			ImageLoader.getInstance().displayImage(album.getCover(), viewHolder.mIconIV, imageOptions);
		} else  {
			// A recycled ImageView may still have a load pending for the album it showed earlier;
			// cancelling it stops that image from arriving later and replacing the default icon.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.mIconIV);
			viewHolder.mIconIV.setImageResource(R.drawable.album_default_icon);
		}
		// Adding 1 turns the 0-based position into the shown number, so the first row reads 1
		// through num_format.
		viewHolder.mNumTV.setText(String.format(mContext.getResources().getString(R.string.num_format), position + 1));
		viewHolder.mTitleTV.setText(album.getName());
		// 如果有课程ID，则表示属于单节课程，单独显示
		if (!TextUtils.isEmpty(album.getCourseId())) {
			// Single-course albums count the parts that StringUtils.getSplitCount finds in their
			// lessons value; other albums use getCourseCount. Both go through the same
			// text_chapter_count format.
			viewHolder.mChapterTV.setText(String.format(mContext.getResources().getString(R.string.text_chapter_count), StringUtils.getSplitCount(album.getLessons())));
		} else {
			viewHolder.mChapterTV.setText(String.format(mContext.getResources().getString(R.string.text_chapter_count), album.getCourseCount()));
		}
		return convertView;
	}

	/**
	 * A null list is ignored and the current rows stay. Otherwise the contents are replaced in
	 * place and notifyDataSetChanged makes the list call getView again.
	 */
	public void setmDataList(List<Album> mDataList) {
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
		TextView mChapterTV;
	}
	
}
