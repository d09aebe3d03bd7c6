/*
 * Shows a lesson's exercise pages one at a time in a WebView, paging through the LessonPages list
 * passed in the launching Intent. initData reads the ids and page list, then posts the first
 * updateContent one second later; updateContent builds the preview URL with URL-encoded tokens,
 * loads it and hides the arrow at either end of the list. The next and last buttons and the swipes
 * reported by SwipeRelativeLayout all go through nextPage and lastPage, and a pinch closes the
 * screen. While the RecordView reports recording, paging, exiting, pinching and the back key only
 * show a toast. The static instance field exposes the live activity from onCreate until onDestroy.
 */
package com.velrinex.teacher.fromstudent;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.bean.LessonPages;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.RecordView;

import java.net.URLEncoder;
import java.util.ArrayList;

public class LessonsExerciseActivity extends StudentBaseActivity implements View.OnClickListener,
		SwipeRelativeLayout.PinchListener, SwipeRelativeLayout.SwipeListener, RecordView.ICourseChangeListener {

	private WebView mContentWeb;
	private WebSettings settings;
	private RecordView mRecordView;
	private String courseId;
	private String lessonId;
	private String pageId;
	/**
	 * Pages of the lesson from the Intent, indexed by mCurrentPage; it must hold at least one
	 * page, because updateContent reads the entry at the current index.
	 */
	private ArrayList<LessonPages> LessonPages;

	private ProgressBar mWebLoadProgress;
	private SwipeRelativeLayout layout;
	/**
	 * Zero-based index of the shown page; nextPage and lastPage keep it between 0 and mTotalPage -
	 * 1.
	 */
	private int mCurrentPage = 0;
	/**
	 * Set once in initData from the size of the page list.
	 */
	private int mTotalPage = 0;

	private ImageView next;
	private ImageView last;
	private ImageView exit;
	private AlertDialog mDialog;
	private TextView message;
	private TextView pageNum;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		className = "做题页";
		pageType = 0;
		// Published here so that getInstance returns this activity until onDestroy clears it.
		instance = this;
		setContentView(R.layout.activity_exercise);
		// initView must run before initData, because the delayed updateContent uses pageNum, next,
		// last and mContentWeb.
		initView();
		initData();
	}

	@Override
	public boolean isLessonsExercise() {
		return true;
	}
	
	@Override
	public String getLessonsId() {
		return lessonId;
	}
	
	@Override
	public String getPagesId(){
		return pageId;
	}
	
	private void initData() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		lessonId = intent.getStringExtra("lessonId");
		LessonPages=(ArrayList<LessonPages>) intent.getSerializableExtra("lessonPages");
		mTotalPage = LessonPages.size();
		// The Handler is created on the main thread, so the first page loads there after 1000 ms.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateContent();
			}
		}, 1000);

	}
	
	private void updateContent() {
		String token = SharedPrefHelper.getToken();
		try {
			// If encoding throws, the exception is caught and the unencoded value stays in the
			// URL; the same holds for idToken below.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String idToken = SharedPrefHelper.getIdToken();
		try {
			idToken = URLEncoder.encode(idToken, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The label is one-based: index 2 is shown as "- 3 -".
		pageNum.setText("- "+(mCurrentPage + 1)+" -");
		// Kept so that getPagesId reports the page now being shown.
		pageId =LessonPages.get(mCurrentPage).getPageId();
		// The base address comes from the "school.server" system property, with a fixed fallback;
		// pageNo sends the zero-based index, so the third page goes out as pageNo=2.
		mContentWeb.loadUrl(System.getProperty("school.server", "https://lessons.example") + "/v2/preview?token="
				+ token + "&courseId=" + courseId
				+ "&lessonId=" + lessonId + "&pageNo=" + (mCurrentPage)
				+ "&isNative=true&idToken=" + idToken);
		// With 3 pages, index 2 hides next and index 0 hides last; with a single page both arrows
		// are hidden.
		if (mCurrentPage == mTotalPage - 1) {
			next.setVisibility(View.INVISIBLE);
		} else {
			next.setVisibility(View.VISIBLE);
		}
		if (mCurrentPage == 0) {
			last.setVisibility(View.INVISIBLE);
		} else {
			last.setVisibility(View.VISIBLE);
		}
	}


	private void initView() {
		mWebLoadProgress = (ProgressBar) findViewById(R.id.progress_webload);
		// A 0 to 100 range matches the progress values the WebChromeClient reports.
		mWebLoadProgress.setMax(100);
		mWebLoadProgress.setProgress(0);
		mContentWeb = (WebView) findViewById(R.id.web_course_content);
		mRecordView = (RecordView) findViewById(R.id.record_view);
		layout = (SwipeRelativeLayout) findViewById(R.id.layout);
		// This activity receives both the pinch and the swipe callbacks of the surrounding layout.
		layout.setPinchListener(LessonsExerciseActivity.this);
		layout.setSwipeListener(LessonsExerciseActivity.this);
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(this);
		last = (ImageView) findViewById(R.id.last);
		last.setOnClickListener(this);
		exit = (ImageView) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		pageNum=(TextView)findViewById(R.id.text_page_num);

		mRecordView.setCourseChangeListener(this);

		mContentWeb.setVerticalFadingEdgeEnabled(false);
		mContentWeb.setHorizontalScrollBarEnabled(false);
		settings = mContentWeb.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新窗口
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mContentWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// 默认不允许混合模式，https下不能加载http
		if (Build.VERSION.SDK_INT >= 21) {
			mContentWeb.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setLoadsImagesAutomatically(true); // 自动加载图片
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(false);
		settings.setSaveFormData(false);
		settings.setSupportMultipleWindows(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mContentWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mContentWeb.setHorizontalScrollbarOverlay(false);

		mContentWeb.setHorizontalScrollBarEnabled(false);
		mContentWeb.requestFocus();

		mContentWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Both branches return true, so the WebView never navigates on its own: URLs
				// starting with "jdxk" are only parsed and not loaded, and any other URL is loaded
				// into this same WebView with horizontal scroll bars turned on.
				boolean ret = false;
				if (null != url && url.startsWith("jdxk")) {
					Uri uri = Uri.parse(url);
					uri.getHost();
					uri.getQueryParameter("type");
					uri.getQuery();
				} else {
					view.setHorizontalScrollbarOverlay(true);
					view.setHorizontalScrollBarEnabled(true);
					view.loadUrl(url);
				}
				ret = true;
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Images are already set to load automatically in initView, so this branch only
				// acts if that setting was turned off in the meantime.
				if (!settings.getLoadsImagesAutomatically()) {
					settings.setLoadsImagesAutomatically(true);
				}

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);

			}
		});

		mContentWeb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides once loading reaches 100 and reappears with the new value on the
				// next load.
				if (newProgress == 100) {
					mWebLoadProgress.setVisibility(View.GONE);
				} else {
					mWebLoadProgress.setVisibility(View.VISIBLE);
					mWebLoadProgress.setProgress(newProgress);
				}
			}

		});

	}

	@Override
	public void onStop() {
		super.onStop();
		// Runs on every stop, not only on destroy, so recording resources are released whenever
		// the screen leaves the foreground.
		mRecordView.releaseResourse();
		// WakeLock.release throws when the lock is not held, hence the null and isHeld checks.
		if(mRecordView.wakeLock!=null&&mRecordView.wakeLock.isHeld()){
			mRecordView.wakeLock.release(); // 释放wakeLock
			Log.d("wakeLock","----------");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
		instance = null;
		mRecordView.unbind(this);
		Log.d("zmm", "----------");
	}

	// 监听返回key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While recording, a back key-down is consumed with a toast, so onBackPressed and the exit
		// dialog are never reached; otherwise the default handling applies, which for back ends in
		// onBackPressed.
		boolean ret = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (KeyEvent.KEYCODE_BACK == keyCode)
				&& mRecordView.isRecording()) {
			ToastUtil.show(R.string.toast_record_ing);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last:
			lastPage();
			break;
		case R.id.next:
			nextPage();
			break;
		case R.id.exit:
			if (mRecordView.isRecording()) {
				ToastUtil.show(R.string.toast_record_ing);
			}else{
				showExitDialog("确定退出?");
			}
			break;
		}
	}

	/**
	 * The first call builds and shows the dialog through initDialog, and later calls reshow the
	 * cached one; message is assigned only in initDialog, which is why the text is set after
	 * either branch.
	 */
	private void showExitDialog(String messageText) {
		if (mDialog == null) {
			initDialog();
		} else {
			mDialog.show();
		}
		message.setText(messageText);

	}

	private void initDialog() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.exercise_promt_dialog, null);

		message = (TextView) view.findViewById(R.id.message);
		AlertDialog.Builder builder = new AlertDialog.Builder(LessonsExerciseActivity.this);
		mDialog = builder.create();
		mDialog.show();
		view.findViewById(R.id.sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						finish();
					}
				});

		view.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
		// The content view is set only after show(), once the dialog has been created, so the
		// inflated layout replaces the AlertDialog's own layout.
		mDialog.setContentView(view);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow
				.getAttributes();
		// The window width comes from a dimension resource and is applied through the window
		// attributes.
		lp.width = (int) getResources().getDimension(R.dimen.dialog_width);
		dialogWindow.setAttributes(lp);
	}
	
	public static LessonsExerciseActivity instance = null;
	public static LessonsExerciseActivity getInstance() {
		return instance;
	}
	
	@Override
	public long getCurrentCourseId() {
		// Returns the lessonId extra, not courseId, parsed as a number; a non-numeric lessonId
		// throws NumberFormatException.
		return Long.parseLong(lessonId);
	}

	@Override
	public long getCurrentCoursePageId() {
		// Outside the valid range, for example with an empty page list, this returns -1 instead of
		// reading the list.
		if(mCurrentPage>=0 && mCurrentPage<mTotalPage){
			return Long.parseLong(LessonPages.get(mCurrentPage).getPageId());
		}
		return -1;
	}
	
	@Override
	public void onPinch() {
		if (mRecordView.isRecording()) {
			ToastUtil.show(R.string.toast_record_ing);
		}else{
			finish();	
		}
	}

	@Override
	public void onSwipeLeft() {
		// SwipeRelativeLayout reports onSwipeLeft when the finger moves right, so that drag goes
		// back a page.
		lastPage();
	}

	@Override
	public void onSwipeRight() {
		nextPage();
	}

	/**
	 * Does nothing on the last page, so repeated swipes cannot move the index past mTotalPage - 1;
	 * lastPage below stops at 0 in the same way.
	 */
	private synchronized void nextPage() {
		if (mRecordView.isRecording()) {
			ToastUtil.show(R.string.toast_record_ing);
		}else{
			if (mCurrentPage < mTotalPage - 1) {
				mCurrentPage++;
				updateContent();
			}
		}
	}

	private synchronized void lastPage() {
		if (mRecordView.isRecording()) {
			ToastUtil.show(R.string.toast_record_ing);
		}else{
			if (mCurrentPage > 0) {
				mCurrentPage--;
				updateContent();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it always asks for confirmation with the
		// exit_hint text.
		showExitDialog(getResources().getString(R.string.exit_hint));
	}
	
}
