/*
 * Builds a screen header from an inflated layout with a title, a back icon and label, an action
 * label, a refresh area and an upload count. XML attributes set the title, back visibility, and
 * action visibility, text and colour at inflation. Afterwards callers change them through setters,
 * or take the child views through the getters to wire their own behaviour. A back tap either
 * finishes the hosting activity or runs a listener supplied by the caller.
 */
package com.velrinex.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

public class TitleBar extends RelativeLayout {

	private Context context;
	private TextView mTitleTV;
	private ImageView mBackIV;
	private TextView mBackTV;
	private TextView mActionTV;
	private RelativeLayout mRefreshRY;	//刷新按钮
	private ImageView mRefreshIV;
	private TextView mUploadNumTV;
	
	
	public TitleBar(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// The layout has to be inflated before the child lookups below, which would otherwise
		// return null.
		LayoutInflater.from(context).inflate(R.layout.layout_title, this);
		
		mTitleTV = (TextView)findViewById(R.id.tv_title);
		mBackIV = (ImageView)findViewById(R.id.iv_back);
		mBackTV = (TextView)findViewById(R.id.tv_back);
		mActionTV = (TextView)findViewById(R.id.tv_action);
		mRefreshRY = (RelativeLayout)findViewById(R.id.ry_refresh);
		mRefreshIV = (ImageView)findViewById(R.id.iv_refresh);
		mUploadNumTV = (TextView)findViewById(R.id.tv_upload_num);

		
		if(attrs != null){
			// The back text attribute is not read.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
			String value = typedArray.getString(R.styleable.TitleBar_titleText);
			if (value != null) {
				this.setTitleTextView(value);
			}
			
			// canBack defaults to false, so a TitleBar declared in XML without it hides both back
			// views.
			boolean tmpBoolean = typedArray.getBoolean(R.styleable.TitleBar_canBack, false);
			this.setCanBack(tmpBoolean);
			
			tmpBoolean = typedArray.getBoolean(R.styleable.TitleBar_actionVisible, false);
			if(tmpBoolean){
				this.mActionTV.setVisibility(View.VISIBLE);
			}else{
				this.mActionTV.setVisibility(View.GONE);
			}
			
			value = typedArray.getString(R.styleable.TitleBar_actionText);
			if (value != null) {
				this.mActionTV.setText(value);
			}
			
			// When actionColor is missing, the action text falls back to the text_color_blue
			// resource.
			int tmpColor = typedArray.getColor(R.styleable.TitleBar_actionColor, this.getResources().getColor(R.color.text_color_blue));
			this.mActionTV.setTextColor(tmpColor);
			typedArray.recycle();
		}
	}
	
	public TitleBar(Context context) {
		this(context,null);
		this.context = context;
	}
	
	/**
	 * 设置标题文字
	 * @param title
	 */
	public void setTitleTextView(String title){
		this.mTitleTV.setText(title);
	}
	

	public ImageView getmRefreshIV() {
		return mRefreshIV;
	}
	/**
	 * These setters only replace the stored reference; the view already in the layout is neither
	 * removed nor swapped.
	 */
	public void setmRefreshIV(ImageView mRefreshIV) {
		this.mRefreshIV = mRefreshIV;
	}
	public RelativeLayout getmRefreshRY() {
		return mRefreshRY;
	}

	public void setmRefreshRY(RelativeLayout mRefreshRY) {
		this.mRefreshRY = mRefreshRY;
	}
	public TextView getmUploadNumTV() {
		return mUploadNumTV;
	}

	public void setmUploadNumTV(TextView mUploadNumTV) {
		this.mUploadNumTV = mUploadNumTV;
	}
	public TextView getmActionTV() {
		return mActionTV;
	}
	public void setmActionTV(TextView mActionTV) {
		this.mActionTV = mActionTV;
	}
	/**
	 * 设置是否可以回退
	 * @param ifCanBack
	 */
	public void setCanBack(boolean ifCanBack){
		if(ifCanBack){
			this.mBackIV.setVisibility(View.VISIBLE);
			this.mBackTV.setVisibility(View.VISIBLE);
			// The constructor's context must be an Activity here, or this cast throws
			// ClassCastException; both back views then share one listener that finishes that
			// activity.
			final Activity activity = (Activity)this.context;
			
			OnClickListener imageOnClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();
					
				}
			};
			
			this.mBackIV.setOnClickListener(imageOnClickListener);
			this.mBackTV.setOnClickListener(imageOnClickListener);
		}else{
			mBackIV.setVisibility(View.GONE);
			mBackTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否可以回退
	 * @param ifCanBack
	 */
	public void setCanBack(boolean ifCanBack,OnClickListener onClickListener){
		if(ifCanBack){
			this.mBackIV.setVisibility(View.VISIBLE);
			this.mBackTV.setVisibility(View.VISIBLE);
			
			// Unlike the one-argument form, the caller decides what a back tap does, so the
			// context need not be an Activity.
			this.mBackIV.setOnClickListener(onClickListener);
			this.mBackTV.setOnClickListener(onClickListener);
		}else{
			mBackIV.setVisibility(View.GONE);
			mBackTV.setVisibility(View.GONE);
		}
	}
}
