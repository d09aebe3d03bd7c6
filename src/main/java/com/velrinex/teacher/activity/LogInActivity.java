/*
 * Login screen where the user enters a phone number and password, with the login button enabled
 * only while both fields have text. A click checks the fields and the connection, then sends
 * ApiClient.logIn; the reply comes back through parseResponse, which saves the session fields in
 * SharedPrefHelper and opens MainActivity only when the raw body carries a non-empty Cookie value.
 * The phone field is prefilled with the number saved at the last successful login.
 */
package com.velrinex.teacher.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.api.ApiClient;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;
import com.velrinex.teacher.utils.StringUtils;
import com.velrinex.teacher.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhoneET, mPasswordET;
	private TextView mLoginTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	private void initView() {
		mPhoneET = (EditText) findViewById(R.id.et_phone);
		mPasswordET = (EditText) findViewById(R.id.et_password);
		mLoginTV = (TextView) findViewById(R.id.tv_login);
	}

	private void initData() {
		// Phone input is capped at 12 characters; longer input is cut to that length.
		InputFilter[] filters = {new InputFilter.LengthFilter(12)};
		mPhoneET.setFilters(filters);
		mPhoneET.addTextChangedListener(new EditChangedListener());
		// Combining the text class with the password variation makes the field hide typed
		// characters.
		mPasswordET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mPasswordET.addTextChangedListener(new EditChangedListener());
        // Setting the text fires the watchers, so the button state follows the prefilled phone and
        // the empty password.
        mPhoneET.setText(SharedPrefHelper.getPhoneNumber());
        // Places the cursor after the last digit of the prefilled number.
        mPhoneET.setSelection(mPhoneET.getText().toString().length());
		mLoginTV.setOnClickListener(this);
	}
	
	private boolean checkInput() {
		boolean valid = false;
		String phone = mPhoneET.getText().toString();
		String password = mPasswordET.getText().toString();
		
		// Phone is checked before password, so only the first missing field is reported.
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.show(R.string.toast_no_phone);
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.show(R.string.toast_no_password);
		} else {
			valid = true;
		}
		return valid;
	}
	

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TAG_LOG_IN:
			try {
				// The Cookie is read from the top level of the raw body, while the user fields
				// come from the data object.
				JSONObject originJSONObject = new JSONObject(request.getResponseBody());
				String cookieString = originJSONObject.optString("Cookie");
				// Without a cookie nothing is saved and the screen stays open with no message.
				if (!StringUtils.isEmpty(cookieString)) {
					SharedPrefHelper.setIfLogin(true); //登录状态
					SharedPrefHelper.setUserId(request.getDataJSONObject().optLong("id")); //用户id
					SharedPrefHelper.setCookie(cookieString); //Cookie
					SharedPrefHelper.setPhoneNumber(request.getDataJSONObject().optString("phoneNumber")); //手机号码
					SharedPrefHelper.setToken(request.getDataJSONObject().optString("token"));  //token
					SharedPrefHelper.setIdToken(request.getDataJSONObject().optString("idToken"));
					StartActivityHelper.startActivity(MainActivity.class);
					finish();
				}
			} catch (JSONException e) {
				// A malformed body is only logged and the user stays on this screen.
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void processError(Request request) {
		ToastUtil.show(request.getMessage());
	}

	@Override
	public void processNetWorkError(Request request) {
		ToastUtil.show(R.string.network_unavailable);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_login:
			// Input is checked first, so an empty field shows its toast before the network check
			// runs.
			if (checkInput() && NetUtil.hasInternetAndToast(this)) {
				ApiClient.logIn(activityHandler, requestQueue, mPhoneET.getText().toString(), mPasswordET.getText().toString(), true);
				break;
			}
		}
	}
	
	/**
	 * The same watcher class is added to both fields; each change rereads both fields, so the
	 * order of typing does not matter.
	 */
	private class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Enabled state and background change together: both fields filled gives the hover
			// background, otherwise the normal one.
			if (mPhoneET.getText().toString().length() != 0
					&& mPasswordET.getText().toString().length() != 0) {
				mLoginTV.setEnabled(true);
				mLoginTV.setBackgroundResource(R.drawable.corner_hover_bg_selector);
			} else {
				mLoginTV.setEnabled(false);
				mLoginTV.setBackgroundResource(R.drawable.corner_normal_bg_selector);
			}
		}
	}
}
