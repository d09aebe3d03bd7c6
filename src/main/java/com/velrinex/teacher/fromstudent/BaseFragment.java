/*
 * Base fragment that owns one non-cancelable CommonPopUp. The popup is created in onCreate and
 * reused by showMsg and showLoading to show a message or a loading indicator at the screen centre;
 * onDestroy dismisses it if it is still showing.
 */
package com.velrinex.teacher.fromstudent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.velrinex.teacher.R;

public class BaseFragment extends Fragment {

	public String className = "";
	public CommonPopUp mLoadingPopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingPopup = new CommonPopUp(getActivity());
		mLoadingPopup.setCancelable(false);
	}
	
	/**
	 * Uses the error icon by default. Like the other show methods it needs onCreate to have run
	 * first, or mLoadingPopup is null.
	 */
	public void showMsg(String msg) {
		mLoadingPopup.setPopUp(msg, R.drawable.loading_error);
		mLoadingPopup.show(Gravity.CENTER);
	}

	public void showMsg(String msg, int resource) {
		mLoadingPopup.setPopUp(msg, resource);
		mLoadingPopup.show(Gravity.CENTER);
	}

	public void showLoading() {
		mLoadingPopup.setLoadingPopUp("正在加载");
		mLoadingPopup.show(Gravity.CENTER);
	}
	
	@Override
	public void onDestroy() {
		if(mLoadingPopup != null && mLoadingPopup.isShowing()){
			try {
				mLoadingPopup.dismiss();
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
	
	public void onPageShow(){};
	
	public void onPageHide(){};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
