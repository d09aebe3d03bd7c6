/*
 * Shows the course list on top of BaseLoadListFragment. refresh requests page mCurIndex of
 * courses, and parseResponse turns a TAG_GET_COURSES response into CourseInList items that go to
 * dealWithPullDownToRefreshResult. Clicking a row requests that course's detail, and the detail
 * response opens ExerciseActivity. courseInListList is the single list shared by the adapter, the
 * click listener and the merge, so it is changed in place rather than replaced. Error callbacks
 * undo a failed pull-up's page step, end the refresh and set the empty view.
 */
package com.velrinex.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrinex.teacher.R;
import com.velrinex.teacher.activity.MainActivity;
import com.velrinex.teacher.adapter.CourseListViewAdapter;
import com.velrinex.teacher.api.ApiClient;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.bean.CourseInList;
import com.velrinex.teacher.fromstudent.ExerciseActivity;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.NoDataView;
import com.velrinex.teacher.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 */
@SuppressLint("ValidFragment")
public class CourseListFragment extends BaseLoadListFragment {
    
    /**
     * Kept across view recreation so createView returns the same inflated layout.
     */
    private View rootView;
    
    private List<CourseInList> courseInListList;
    

    public CourseListFragment(){}

  @SuppressLint("ValidFragment")
public CourseListFragment(Context mContext){
        super(mContext);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        if(rootView==null)
        { 
            
            rootView=inflater.inflate(R.layout.fragment_course_list, container,false);

         }

        // A reused view may still be attached to its old parent; it is detached so the framework
        // can add it again, since adding a view that already has a parent throws
        // IllegalStateException.
        ViewGroup parent=(ViewGroup) rootView.getParent();
        
        if(parent!=null)
        {
                parent.removeView(rootView);
        }
        
        return rootView;
    }

    @Override
    public void initView(View view) {
        
        mPullListView=(PullToRefreshListView) view.findViewById(R.id.pl_list);
        mNoDataView=(NoDataView) view.findViewById(R.id.ly_nodata);
        mPullListView.setOnRefreshListener(new RefreshListener());
        mListView=mPullListView.getRefreshableView();
        setListViewStyle(mListView);
        setLastUpdateTime();

         // Each initView starts an empty list; the next page-1 result builds a new adapter over
         // it.
         courseInListList=new ArrayList<CourseInList>();
    }

    @Override
    public void refresh(boolean ifShowLoading) {
        // No request is sent without a connection; the refresh ends as on a network error.
        if(NetUtil.hasInternet(getActivity())){
            // 每页8条
            ApiClient.getCourses(activityHandler, requestQueue, mCurIndex, AppConstants.DEFAULT_PER_PAGE_NUM, ifShowLoading);

        } else {
            // Passing null makes undoPullUp treat the call as a failed list request.
            processNetWorkError(null);
        }
    }

    @Override
    public <T> BaseAdapter getListViewAdapter(List<T> dataList) {

        // Ignores dataList and binds to courseInListList, which is the same list parseResponse
        // hands in, so rows appended later show in this adapter.
        return new CourseListViewAdapter(getActivity(),courseInListList);
    }

    @Override
    public void updateListData(BaseAdapter adapter, List dataList) {
        // Gives the adapter the merged list after a later page is appended.
        if(adapter!=null&&adapter instanceof CourseListViewAdapter)
        {
                ((CourseListViewAdapter)adapter).setmDataList(dataList);
        }
        
    }

    @Override
    public void parseResponse(Request request) {
        
        // Tags other than the two handled here are ignored.
        switch(request.getRequestTag()){

            // 课程列表
            case ApiClient.TAG_GET_COURSES:

                // A page of the course list, parsed from the data array.
                List<CourseInList> tempCourseInListList =new Gson().fromJson(request.getDataJSONArray().toString(),
                        new TypeToken<List<CourseInList>>(){}.getType());

                // The click listener holds the same list reference, so a position maps to the
                // right course after pages are appended.
                dealWithPullDownToRefreshResult(request,courseInListList,tempCourseInListList,new ListViewOnItemClickListner(courseInListList));
                break;

            // 课程详情
            case ApiClient.TAG_GET_COURSE_DETAIL:
                
                // A course detail opens ExerciseActivity with only the "course" extra, so albumId
                // there falls back to -1.
                Course course=Course.parseCourse(request.getDataJSONObject());
                Intent intent=new Intent();
                intent.setClass(getActivity(),ExerciseActivity.class);
                intent.putExtra("course", course);
                startActivity(intent);

                break;
        }
        
    }

    @Override
    public void processError(Request request) {
        // The page step is undone first, then the refresh ends and the empty view is set from the
        // rows already shown. For example, a failed page-3 pull-up takes mCurIndex back from 3 to
        // 2, so the next pull-up asks for page 3 again.
        undoPullUp(request);
        setRefreshComplete();
        checkNoData(courseInListList);
    }

    @Override
    public void processNetWorkError(Request request) {
        // Same order as processError, but the empty view shows the network-unavailable text.
        undoPullUp(request);
        setRefreshComplete();
        checkNetWorkError(courseInListList);
    }

    /**
     * A page of the list (TAG_GET_COURSES, or null when offline) that a pull-up asked for and did
     * not get takes back the pull-up's step, so the next pull-up asks for the same page again.
     */
    private void undoPullUp(Request request) {
        // A page-1 request needs no undo because setStartTrue puts mCurIndex back to 1 anyway.
        if (!mIsStart && (request == null || request.getRequestTag() == ApiClient.TAG_GET_COURSES)) {
            mCurIndex--;
        }
    }

    private class ListViewOnItemClickListner implements AdapterView.OnItemClickListener {

        private List<CourseInList> courseInListList;


        public ListViewOnItemClickListner(List<CourseInList> courseInListList)
        {
            this.courseInListList=courseInListList;

        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
               // Assumes the host activity is MainActivity; while its record view is recording, a
               // row click only shows a toast.
               if(((MainActivity)getActivity()).getmRecordView().isRecording())
               {
	               ToastUtil.show(R.string.toast_record_ing);
               }else
               {
                
	                if(NetUtil.hasInternetAndToast(getActivity())){

	                    // Shows loading; the result comes back to parseResponse as
	                    // TAG_GET_COURSE_DETAIL.
	                    ApiClient.getCourseDetail(activityHandler,requestQueue,courseInListList.get(position).getId(),true);
                
	                }
               }
        }
    }


}
