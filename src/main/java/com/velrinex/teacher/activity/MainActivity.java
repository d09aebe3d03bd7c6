/*
 * Shows the teacher's main screen: two swipeable tabs (album list and course list) over a
 * RecordView, plus a title-bar action that logs out. The activity's handler and request queue go
 * to the RecordView and are used for a token refresh, whose reply parseResponse saves. Leaving the
 * screen releases the RecordView's recording resources and any wake lock it still holds. Logout
 * and back-key exit are refused while the RecordView reports that it is recording. A single back
 * press only shows a hint; a second press within AppConstants.WAIT_TIME closes the screen.
 */
package com.velrinex.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.velrinex.teacher.R;
import com.velrinex.teacher.api.ApiClient;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.fragment.AlbumListFragment;
import com.velrinex.teacher.fragment.BaseFragment;
import com.velrinex.teacher.fragment.CourseListFragment;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.PagerSlidingTabStrip;
import com.velrinex.teacher.widget.RecordView;
import com.velrinex.teacher.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题栏
	private TitleBar mTitleBar;
	/**
	 * Bound to mVP in initData, and shows each titleList entry as a tab label.
	 */
	private PagerSlidingTabStrip mPagerTabs;
	/**
	 * Insertion order is page order: index 0 is the album tab and index 1 the course tab. getCount
	 * reads this list's size, so both titles must be added before the adapter is set.
	 */
	private List<String> titleList = new ArrayList<String>();
	private MainPageAdapter adapter;
	/**
	 * Created lazily by MainPageAdapter.getItem and then reused on later calls.
	 */
	private AlbumListFragment mAlbumListFM;
	private CourseListFragment mCourseListFM;
	private ViewPager mVP;
	private RecordView mRecordView;

	// 记录第一次点击退出按钮时间
	private long touchTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initView();
		initData();

		// 进入主页面刷新token
		refreshToken();
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mVP = (ViewPager) findViewById(R.id.pager);
		mRecordView = (RecordView) findViewById(R.id.record_view);
		mPagerTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}

	private void initData() {

		// 设置退出按钮监听，点击后回到登录页
		mTitleBar.getmActionTV().setOnClickListener(this);

		// 标签初始化
		titleList.add(getResources().getString(R.string.title_album_fragment));
		titleList.add(getResources().getString(R.string.title_course_fragment));
		// Gives the RecordView this activity's handler and queue, so it can issue requests through
		// the same pipeline.
		mRecordView.setActivityHandler(activityHandler);
		mRecordView.setRequestQueue(requestQueue);

		// 设置ViewPager数据
		adapter = new MainPageAdapter(getSupportFragmentManager());

		// Clears any child views already in the pager before the adapter fills it with fragment
		// pages.
		mVP.removeAllViews();
		mVP.setAdapter(adapter);

		// Called after setAdapter, so the strip is bound to a pager that already has its pages and
		// titles.
		mPagerTabs.setViewPager(mVP);
	}


	// 刷新主页token
	private void refreshToken() {
		// The reply comes back through parseResponse with the tag ApiClient.TAG_REFRESH_TOKEN.
		ApiClient.refreshToken(activityHandler, requestQueue);
	}

	// 页面离开时释放录音资源，并释放仍持有的wakeLock
	public void onStop() {
		super.onStop();
		mRecordView.releaseResourse();
		// Released only while held; the view's lock is not counted, so one release ends it.
		if(mRecordView.wakeLock!=null && mRecordView.wakeLock.isHeld()){
			mRecordView.wakeLock.release();
			com.velrinex.teacher.utils.Log.d("wakeLock", "----------");
		}
	}

	@Override
	public void parseResponse(Request request) {
		// Only the token refresh reply is handled here; every other tag is ignored.
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REFRESH_TOKEN:
			// 刷新Token
			SharedPrefHelper.setToken(request.getDataJSONObject().optString(
					"token"));
			break;
		default:
			break;
		}
	}

	@Override
	public void processError(Request request) {

	}
	
	@Override
	public void processNetWorkError(Request request) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_action:
			if (!mRecordView.isRecording()) {
				// Clears the login flag, user id and cookie before opening the login screen.
				// finish() then removes this screen, so back cannot return to it.
				removeNecData();
				StartActivityHelper.startActivity(LogInActivity.class);
				finish();
			} else {
				ToastUtil.show(R.string.toast_record_ing);
			}
			break;
		}
	}

	/**
	 * Only these three keys are removed; the stored token is left in place.
	 */
	private void removeNecData() {
		removeSharedKey(SharedPrefHelper.IF_LOGIN);
		removeSharedKey(SharedPrefHelper.USER_ID);
		removeSharedKey(NetConsts.COOKIE);
	}

	private void removeSharedKey(String key) {
		SharedPrefHelper.remove(this, key);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the press of the back key is handled here; every other key event goes to the
		// default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			if (!mRecordView.isRecording()) { // 如果不正在录音
				long currentTime = System.currentTimeMillis();
				// With a WAIT_TIME of 2000 ms, presses at 10000 and 11500 work like this: the
				// first shows the hint and stores 10000, and the second differs by 1500, which is
				// below 2000, so the screen finishes.
				if (currentTime - touchTime >= AppConstants.WAIT_TIME) {
					ToastUtil.show(R.string.exit_again);
					touchTime = currentTime;
				} else {
					finish();
				}
			} else {
				ToastUtil.show(R.string.toast_record_ing);
			}
		} else {
			// When the back key was handled above, ret stays true, so the press is consumed and
			// the default handling never closes the activity, even while recording.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private class MainPageAdapter extends FragmentPagerAdapter {
		public MainPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public int getCount() {
			return titleList.size();
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			// Any position other than 0 returns the course fragment; with two titles the only
			// positions are 0 and 1.
			switch (position) {
			case 0:
				if (mAlbumListFM == null)
					mAlbumListFM = new AlbumListFragment(MainActivity.this);
				fragment = mAlbumListFM;
				break;
			default:
				if (mCourseListFM == null)
					mCourseListFM = new CourseListFragment(MainActivity.this);
				fragment = mCourseListFM;
				break;
			}
			return fragment;
		}
	}

	public RecordView getmRecordView() {
		return mRecordView;
	}

	public void setmRecordView(RecordView mRecordView) {
		this.mRecordView = mRecordView;
	}
	
	/**
	 * Detaches the RecordView from this activity once it is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mRecordView.unbind(this);
	}
}
