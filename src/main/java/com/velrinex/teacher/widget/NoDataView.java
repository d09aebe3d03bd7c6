/*
 * Shows an empty-state panel, an image above a message, inflated from a layout resource into this
 * RelativeLayout. The image and text can be set from XML attributes at inflation, or later through
 * the setters, which write straight into the two child views.
 */
package com.velrinex.teacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

public class NoDataView extends RelativeLayout {

	private Context context;
	private ImageView mNodataImageView;
	private TextView mNodataTextView;
	
	
	public NoDataView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Inflation must come before the lookups below, or findViewById would return null and
		// every setter would fail.
		LayoutInflater.from(context).inflate(R.layout.layout_nodata, this);
		
		mNodataImageView = (ImageView)findViewById(R.id.imageview_nodata);
		mNodataTextView = (TextView)findViewById(R.id.textview_nodata);
		
		// Each attribute is applied only when present, so an omitted one keeps whatever the
		// inflated layout defines.
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoDataView);
			Drawable tmpDrawable = typedArray.getDrawable(R.styleable.NoDataView_nodataDrawable);
			if(tmpDrawable!= null){
				this.setNodataImageView(tmpDrawable);
			}
			
			String value = typedArray.getString(R.styleable.NoDataView_nodataText);
			if (value != null) {
				this.setNodataTextView(value);
			}
			
		}
		
	}
	public NoDataView(Context context) {
		this(context,null);
		this.context = context;
	}
	
	/**
	 * 设置提示图片
	 * @param drawable
	 */
	public void setNodataImageView(Drawable drawable){
		this.mNodataImageView.setImageDrawable(drawable);
	}
	
	public void setNodataImageView(int source){
		this.mNodataImageView.setImageResource(source);
	}
	
	/**
	 * 设置提示文字
	 * @param text
	 */
	public void setNodataTextView(String text){
		this.mNodataTextView.setText(text);
	}
}
