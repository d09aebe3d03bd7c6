/*
 * Draws a recording volume meter as a row of twelve image views inflated from a layout;
 * setAnimationOk maps a level onto how many bars show and whether the top bar is full or half.
 */
package com.velrinex.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrinex.teacher.R;
import com.velrinex.teacher.utils.Log;

public class RecordAnimationView extends LinearLayout {

	private Context context;
	private LinearLayout mRecordAnimLayout;
	
	/**
	 * Index i holds the view found by ids[i], so the two arrays must keep the same length.
	 */
	private ImageView[] mImageViews = new ImageView[12];
	private int[] ids = {R.id.iv_0,R.id.iv_1,R.id.iv_2,R.id.iv_3,R.id.iv_4,
			R.id.iv_5,R.id.iv_6,R.id.iv_7,R.id.iv_8,R.id.iv_9,R.id.iv_10,R.id.iv_11};
	
	public RecordAnimationView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initView();
		
	}
	public RecordAnimationView(Context context) {
		this(context,null);
		this.context = context;
	}

	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.layout_record_animation, this);
		mRecordAnimLayout = (LinearLayout)findViewById(R.id.ly_animation);
		for(int i=0; i<=ids.length-1; i++){
			mImageViews[i] = (ImageView)findViewById(ids[i]);
		}
	}
	
	/**
	 * 按音量级别显示录音动画
	 * @param size
	 */
	public void setAnimationOk(int size){
		Log.d("size:", "size:"+size);
		// Level 0 hides all bars and a level of 12 or more fills them all; otherwise bars below
		// size-1 are full, bar size-1 is half and the rest are hidden. For size 3, bars 0 and 1
		// are full, bar 2 is half and bars 3 to 11 are invisible. A negative size matches neither
		// test inside the loop, so every bar is hidden.
		if(size==0){
			
			for(int i=0; i<=ids.length-1; i++){
				mImageViews[i].setVisibility(View.INVISIBLE);
			}
		}else if(size>=ids.length){
			for(int i=0; i<=ids.length-1; i++){
				mImageViews[i].setImageResource(R.drawable.record_voice_full);
				mImageViews[i].setVisibility(View.VISIBLE);
			}
		}else{
			for(int i=0; i<=ids.length-1; i++){
				if(i<(size-1)){
					mImageViews[i].setImageResource(R.drawable.record_voice_full);
					mImageViews[i].setVisibility(View.VISIBLE);
				}else if(i==(size-1)){
					mImageViews[i].setImageResource(R.drawable.record_voice_half);
					mImageViews[i].setVisibility(View.VISIBLE);
				}else{
					mImageViews[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public LinearLayout getmRecordAnimLayout() {
		return mRecordAnimLayout;
	}

	public void setmRecordAnimLayout(LinearLayout mRecordAnimLayout) {
		this.mRecordAnimLayout = mRecordAnimLayout;
	}
	
	
}
