package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.activity.LogInActivity;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;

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

	/**
	 * Tells the teacher the login has ended: sure opens the login screen in place of this page,
	 * cancel only closes the dialog.
	 */
	public void show() {
		View view = LayoutInflater.from(context).inflate(R.layout.exercise_promt_dialog, null);
		message = (TextView) view.findViewById(R.id.message);
		message.setText(R.string.text_login_again);
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.show();
		mDialog.setContentView(view);
		view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				StartActivityHelper.startActivity(LogInActivity.class);
				context.finish();
			}
		});
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Clears the stored login as the main screen's log out does.
	 */
	private void logOut() {
		SharedPrefHelper.remove(AppApplication.getInstance(), "ifLogin");
		SharedPrefHelper.remove(AppApplication.getInstance(), "userId");
		SharedPrefHelper.remove(AppApplication.getInstance(), "Cookie");
	}
}
