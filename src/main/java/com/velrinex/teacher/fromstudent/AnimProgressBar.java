/*
 * Animates the bar towards a target value by stepping it one unit every 10 ms on a background
 * thread. Each step is posted through a Handler, so setProgress runs on the thread that built the
 * view.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimProgressBar extends ProgressBar {

	private float currentProgress;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgress(msg.what);
		}
	};
	
	private Thread mStepThread;

	public AnimProgressBar(Context context, AttributeSet set) {
		super(context, set);
		
	}
	
	public void setMyProgress(float progress){
		final int current = getProgress();
		// The float target is truncated, so from 30 a target of 35.7 gives change 5: five 10 ms
		// steps that post 31 up to 35.
		final int change = (int) progress - current;
		
		// step one unit every 10 ms towards the target value; a newer target stops the older steps
		if (mStepThread != null) {
			mStepThread.interrupt();
		}
		mStepThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = getProgress();
				for(int i = 0 ; i < Math.abs(change) ; i++){
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						return;
					}
					progress += (change>0) ? 1 : -1;
					handler.sendEmptyMessage(progress);
				}
			}
		});
		mStepThread.start();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
}
