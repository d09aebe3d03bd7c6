/*
 * Splash screen that waits one second after each resume, then opens MainActivity if the saved
 * login flag is set or LogInActivity otherwise, and finishes itself. onStop removes the pending
 * callback, so leaving within the second cancels the jump and a later resume starts a new wait.
 */
package com.velrinex.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.velrinex.teacher.R;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;

public class LogoActivity extends Activity {
	
	private static final int WAIT_TIME = 1000; // 1000毫秒
	private Handler handler;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // Finishes at once unless it is the root of its task, so the splash only shows when it
        // starts a task.
        if(!isTaskRoot()) {
        	finish();
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startMain();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

    private void startMain() {
        // A new Handler is made on every resume; onStop clears the callbacks of the latest one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
			public void run() {
            	if (SharedPrefHelper.getIfLogin()) {
            		toMain();
            	} else {
            		toLogin();
            	}
            }
        }, WAIT_TIME);
    }

    private void toMain() {
        StartActivityHelper.startActivity(MainActivity.class);
        finish();
    }
    
    private void toLogin() {
    	StartActivityHelper.startActivity(LogInActivity.class);
    	finish();
    }
}
