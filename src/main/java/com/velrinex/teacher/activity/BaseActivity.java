/*
 * Base screen that gives each subclass a Volley request queue and an ActivityHandler, both created
 * in onCreate, and routes network callbacks to three abstract hooks. Responses arrive through
 * dealWithResponse, dealWithError and dealWithNetWorkError and are passed straight to
 * parseResponse, processError and processNetWorkError. onStop cancels the requests tagged with
 * this activity, and onDestroy marks the screen destroyed, dismisses the progress dialog and stops
 * the queue, so both rely on onCreate having set requestQueue.
 */
package com.velrinex.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.network.ActivityHandler;
import com.velrinex.teacher.network.HttpResponseInterface;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.DialogUtil;

public abstract class BaseActivity extends FragmentActivity implements HttpResponseInterface {
	
    protected ActivityHandler activityHandler;

	protected RequestQueue requestQueue;

	/**
     * whether the activity has been destroyed
     */
	private boolean mDestroyed=false;
	
	public BaseActivity() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only requests whose tag is this activity are cancelled; untagged requests in the queue
		// keep running.
		requestQueue.cancelAll(this); // 取消正在执行的全部请求
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so isActDestroyed already reads true while the rest of the
		// teardown runs.
		mDestroyed=true;//当前状态为已经销毁
		DialogUtil.getInstance().dismissProgressDialog(this);
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityHandler = new ActivityHandler(this, this);
		requestQueue = Volley.newRequestQueue(this);
	}
	
	/**
	 * Calls equals on the constant rather than on the code, so a null code from the request gives
	 * false.
	 */
	public boolean isSuccess(Request request) {
		String code = request.getCode();
		return NetConsts.RESP_SUCCESS.equals(code);
	}

    /**
     * has destroyed
     */
	public boolean isActDestroyed() {
        return mDestroyed;
    }
	
	/**
     * mark as destroyed
     */
	public void setActDestroyed(){
		mDestroyed = true;
	}
	
	/**
	 * finish current activity
	 */
	public void actFinish() {
		// The flag is set before finish so isActDestroyed reads true at once, ahead of onDestroy.
		mDestroyed = true;
		finish();
	}

	@Override
	public void dealWithResponse(Request request) {
		parseResponse(request);
	}

	@Override
	public void dealWithError(Request request) {
		processError(request);
	}
	
	@Override
	public void dealWithNetWorkError(Request request) {
		processNetWorkError(request);
	}

	/**
	 * parse the response
	 */
	public abstract void parseResponse(Request request);

	/**
	 * process networkError
	 */
	public abstract void processNetWorkError(Request request);

	/**
	 * process error
	 */
	public abstract void processError(Request request);
	
	public ActivityHandler getActivityHandler() {
		return activityHandler;
	}

	public void setHandler(ActivityHandler activityHandler) {
		this.activityHandler = activityHandler;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(RequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}
}
