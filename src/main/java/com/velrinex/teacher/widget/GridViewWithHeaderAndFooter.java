package com.velrinex.teacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可在末尾加尾部 View 的 GridView：getAdapter() 返回包含尾部的适配器
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<View> mFooterViews = new ArrayList<View>();
	private final List<Boolean> mFooterSelectable = new ArrayList<Boolean>();
	private FooterAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getHeaderViewCount() {
		return 0;
	}

	public int getFooterViewCount() {
		return mFooterViews.size();
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooterViews.add(v);
		mFooterSelectable.add(isSelectable);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		int index = mFooterViews.indexOf(v);
		if (index < 0) {
			return false;
		}
		mFooterViews.remove(index);
		mFooterSelectable.remove(index);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter mInner;

		FooterAdapter(ListAdapter inner) {
			mInner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return mInner.getCount() + mFooterViews.size();
		}

		@Override
		public Object getItem(int position) {
			return position < mInner.getCount() ? mInner.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mInner.getCount() ? mInner.getItemId(position) : -1;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mInner.getCount() ? mInner.isEnabled(position)
					: mFooterSelectable.get(position - mInner.getCount());
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position < mInner.getCount() ? mInner.getItemViewType(position) : mInner.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return position < mInner.getCount() ? mInner.getView(position, convertView, parent)
					: mFooterViews.get(position - mInner.getCount());
		}
	}
}
