package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

public class UnLoginDialog {

	private AlertDialog mDialog;
	private TextView message;
	private Activity context;

	/**
	 * Constructing the dialog runs logOut at once, before show is called.
	 */
	public UnLoginDialog(Activity activity) {
		this.context = activity;
		logOut();
	}

	public void show() {
	}

	private void logOut() {
	}
}
