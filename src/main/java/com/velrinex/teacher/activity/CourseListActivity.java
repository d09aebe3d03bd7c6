/*
 * Lists the lessons of an album or a course and opens an exercise screen for the tapped row, while
 * a RecordView on the same screen blocks leaving or tapping during recording. The intent's
 * courseId picks the mode: when it is non-empty, refresh and taps use the course-id calls,
 * otherwise the numeric album id. Responses come back through parseResponse by request tag; the
 * list tags feed the shared courseInListList through an overridden dealWithPullDownToRefreshResult
 * that never enables paging, and the detail tags start ExerciseActivity or
 * LessonsExerciseActivity. The extras are read before super.onCreate because the base class calls
 * refresh from there.
 */
package com.velrinex.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrinex.teacher.R;
import com.velrinex.teacher.adapter.CourseListViewAdapter;
import com.velrinex.teacher.api.ApiClient;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.bean.CourseInList;
import com.velrinex.teacher.bean.LessonPages;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.fromstudent.LessonsExerciseActivity;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.NoDataView;
import com.velrinex.teacher.widget.RecordView;
import com.velrinex.teacher.widget.TitleBar;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseListActivity extends BaseLoadListActivity {

	private long id;
	private TitleBar mTitleBar;
	private RecordView mRecordView;
	private List<CourseInList> courseInListList;
	public static final String ID_KEY = "id";
	public static final String TITLE_KEY = "title";
	public final static String COURSEID_KEY = "courseId";
	private String title;  //title
	private String courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing id extra becomes 0.
		id = getIntent().getLongExtra(ID_KEY, 0);
		title = getIntent().getStringExtra(TITLE_KEY);
		courseId = getIntent().getStringExtra(COURSEID_KEY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initView();
	}

	private void initView() {
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setTitleTextView(title);
		mTitleBar.setCanBack(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the title bar's back is refused with a toast instead of
                // finishing the screen.
                if (mRecordView.isRecording()) {
                    ToastUtil.show(R.string.toast_record_ing);
                } else {
                    finish();
                }
            }
        });

		mPullListView = (PullToRefreshListView) findViewById(R.id.pl_list);
		mNoDataView = (NoDataView) findViewById(R.id.ly_nodata);
		mRecordView = (RecordView) findViewById(R.id.record_view);
		// Both pull-up and scroll loading are off, so only a pull down reaches the refresh
		// listener and the screen shows a single page.
		mPullListView.setPullLoadEnabled(false);  //no global scroll load
		mPullListView.setScrollLoadEnabled(false);
		mPullListView.setOnRefreshListener(new BaseLoadListActivity.RefreshListener());
		mListView = mPullListView.getRefreshableView();
		setListViewStyle(mListView);
		setLastUpdateTime();
		// This one list is shared by the adapter and every click listener, so it is filled in
		// place and never replaced.
		courseInListList = new ArrayList<CourseInList>();

	}

	@Override
	public void onStop() {
	    super.onStop();
	    // Recording resources are freed on every stop, before the view's wake lock is checked.
	    mRecordView.releaseResourse();
		// Released only while held; the view's lock is not counted, so one release ends it.
		if (mRecordView.wakeLock!=null&&mRecordView.wakeLock.isHeld()) {
			mRecordView.wakeLock.release();
			Log.d("wakeLock", "----------");
		}
	}

	@Override
	public void parseResponse(Request request) {
		// The list tags fill the list; the detail tags open another screen with the parsed data.
		switch(request.getRequestTag()){
		//课程
		case ApiClient.TAG_GET_COURSES_BY_ID: {
			JSONObject json = request.getDataJSONObject();
			// Without an "album" object or its course list the current rows stay and only the empty
			// view is updated.
			if (json != null && json.optJSONObject("album") != null
					&& json.optJSONObject("album").optJSONArray("courseList") != null) {
				List<CourseInList> tempCourseInListList = new Gson().fromJson(request.getDataJSONObject().optJSONObject("album").optJSONArray("courseList").toString(), new TypeToken<List<CourseInList>>(){}.getType());
				// The click listener gets the same list instance the adapter shows, so a tapped
				// position indexes the row on screen.
				dealWithPullDownToRefreshResult(request, courseInListList, tempCourseInListList,
						new ListViewOnItemClickListner(courseInListList));
			}
			else
			{
				checkNoData(courseInListList);
			}
			break;
		}

		case ApiClient.TAG_GET_COURSE_DETAIL: {
			// The parsed course goes to the exercise screen together with the album id this screen
			// was opened with.
			Course course = Course.parseCourse(request.getDataJSONObject());
			Intent intent = new Intent();
			intent.setClass(this, ExerciseActivity.class);
			intent.putExtra("course", course);
			intent.putExtra("albumId", id);
			startActivity(intent);
			break;
		}

		case ApiClient.TAG_GET_COURSES_BY_COURSEID: {
			JSONObject json = request.getDataJSONObject();
			// In course mode the rows come from the top-level lessons array instead of
			// album.courseList.
			if (json != null && json.optJSONArray("lessons") != null) {
				List<CourseInList> courseInList = new Gson().fromJson(request.getDataJSONObject().optJSONArray("lessons").toString(), new TypeToken<List<CourseInList>>(){}.getType());
				dealWithPullDownToRefreshResult(request, courseInListList, courseInList,
						new ListViewOnItemClickListner(courseInListList));
			}
			else
			{
				checkNoData(courseInListList);
			}
			break;
		}

		//录音做题
		case ApiClient.TAG_GET_COURSESDETAIL_BY_ID: {
			// The whole data object is parsed as one lesson to get its lessonId, and its pages
			// array separately as the list passed on.
			CourseInList courseBean = new Gson().fromJson(request.getDataJSONObject().toString(), new TypeToken<CourseInList>(){}.getType());
			ArrayList<LessonPages> lessonPages = new Gson().fromJson(request.getDataJSONObject().optJSONArray("pages").toString(), new TypeToken<List<LessonPages>>(){}.getType());

			Intent i = new Intent();
			i.setAction("action");
			i.setClass(this, LessonsExerciseActivity.class);
			i.putExtra("lessonPages", lessonPages);
			i.putExtra("courseId", courseId);
			i.putExtra("lessonId", courseBean.getLessonId());
			startActivity(i);
			break;
		}
		}
	}

	@Override
	protected <T> void dealWithPullDownToRefreshResult(Request request, List<T> dataList,
													   List<T> tempDataList, AdapterView.OnItemClickListener itemClickListener) {
		// Unlike the base version, any non-null result, even an empty one, goes into the list, and
		// more-data and scroll loading are always switched off since this screen loads one page.
		if (tempDataList != null) {
			mPullListView.setHasMoreData(false);
			mPullListView.setFocusable(false);
			mListView = mPullListView.getRefreshableView();
			mListView.setFooterDividersEnabled(false);
			mPullListView.setScrollLoadEnabled(false);
			// A fresh load replaces the rows; otherwise the new rows are appended.
			if (mIsStart) {
				dataList.clear();
			}
			dataList.addAll(tempDataList);
			if (adapter == null || mIsStart) {
				adapter =getListViewAdapter(dataList);
				mListView.setAdapter(adapter);
				if (itemClickListener != null) {
					mListView.setOnItemClickListener(itemClickListener);
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		checkNoData(dataList);
		setRefreshComplete();
		setLastUpdateTime();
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
	public void refresh(boolean ifShowLoading) {

		// Without a connection no request is sent and no toast is shown.
		if (NetUtil.hasInternet(this)) {
			if (!TextUtils.isEmpty(courseId))
			{
				// Course mode wins whenever courseId is non-empty; the album id is used only
				// otherwise, even when it is 0.
				ApiClient.getCoursesByCourseId(activityHandler, requestQueue, courseId, ifShowLoading);
			}
			else
			{
				ApiClient.getCoursesById(activityHandler, requestQueue, id, ifShowLoading);
			}
		}
	}

	@Override
	public <T> BaseAdapter getListViewAdapter(List<T> datasList) {
		// The datasList argument is not used; the field list is bound, which is the same list
		// every caller here passes in.
		return new CourseListViewAdapter(this, courseInListList);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key-down of back is intercepted; returning true consumes it, so the screen
        // stays open while recording.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {  //监听返回键
            if (mRecordView.isRecording()) {
                result = true;
                ToastUtil.show(R.string.toast_record_ing);
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
	protected void onDestroy() {
		// The record view is unbound after the base teardown has stopped the request queue and
		// dismissed the dialog.
		super.onDestroy();
		mRecordView.unbind(this);
		Log.d("zmm", "----------");
	}

	/**
	 * Holds the list it was built with; each caller passes courseInListList, so positions match
	 * the adapter's rows.
	 */
	public class ListViewOnItemClickListner implements AdapterView.OnItemClickListener{
		private List<CourseInList> courseInListList;

		public ListViewOnItemClickListner(List<CourseInList> courseInListList){
			this.courseInListList = courseInListList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // Taps are refused with a toast while recording, and without a connection
            // hasInternetAndToast tells the user instead of sending.
            if (mRecordView.isRecording()) {
                ToastUtil.show(R.string.toast_record_ing);
            } else {
                if (NetUtil.hasInternetAndToast(CourseListActivity.this)) {
                    // Course mode fetches the lesson by lessonId and album mode the course by id;
                    // parseResponse then picks the exercise screen by the reply's tag.
                    if (!TextUtils.isEmpty(courseId))
                    {
                        ApiClient.getCourseDetailByLessonId(activityHandler, requestQueue, courseInListList.get(position).getLessonId(), true);
                    }
                    else
                    {
                        ApiClient.getCourseDetail(activityHandler, requestQueue, courseInListList.get(position).getId(), true);
                    }
    			}
            }
		}
	}

}
