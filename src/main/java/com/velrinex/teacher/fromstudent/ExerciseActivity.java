/*
 * Shows a course's pages in a WebView, one top-level page at a time, with a RecordView that can
 * record over them. onCreate builds the views and WebView settings. initData then reads the
 * Serializable "course" extra, keeps only pages whose parentId is 0, and after a one-second delay
 * loads the first page. The next/last buttons and swipes move mCurrentPage within 0..mTotalPage-1
 * and reload through updateContent, and page turns, exit, pinch and the back key are refused with
 * a toast while recording. The static instance and courseId let other code reach the current
 * screen and course, and answers stores answers per question through getAnswer/addAnswer.
 */
package com.velrinex.teacher.fromstudent;

import android.annotation.SuppressLint;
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
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.ToastUtil;
import com.velrinex.teacher.widget.RecordView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseActivity extends StudentBaseActivity  implements View.OnClickListener,
        SwipeRelativeLayout.PinchListener, SwipeRelativeLayout.SwipeListener, RecordView.ICourseChangeListener,
        CustomScorollView.OnBorderListener {

    /**
     * How the question views treat answers: 17 opens them graded and locked, 18 keeps answers
     * here without posting them, 0 is normal.
     */
    public int mode;

    /**
     * The answers given on this course's questions, by question id.
     */
    private HashMap<Long, Course.Answer> answers = new HashMap<Long, Course.Answer>();

    /**
     * Only top-level pages, so a list index equals mCurrentPage.
     */
    private  ArrayList<Course.CoursePage> coursePages;
    /**
     * Zero-based; shown to the user as mCurrentPage + 1.
     */
    private int mCurrentPage = 0;
    private int mTotalPage = 0;
    private TextView pageNum;
    private RecordView mRecordView;
    
    /**
     * Static, so it holds the course of whichever ExerciseActivity ran initData last;
     * getCurrentCourseId returns it.
     */
    public static long courseId;
    
    private SwipeRelativeLayout  layout;


    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    public static ExerciseActivity instance;
    
    private ImageView next;
    private ImageView last;
    
    private Course      course;
    private ImageView  exit;
    private WebView mContentWeb;
    /**
     * -1 when the launching intent has no "albumId" extra.
     */
    private long albumId;
    private ProgressBar mWebLoadProgress;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        className="做题页";
        pageType=0;
        instance = this;
        setContentView(R.layout.activity_exercise);
        // initView must run first: updateContent uses pageNum, mContentWeb, next and last.
        initView();
        
        initData();
    }

    private void initData() {
        
        Intent intent=getIntent();
        // The "course" extra must be present, because course.id is read right after without a null
        // check.
        course=(Course) intent.getSerializableExtra("course");
        coursePages=new ArrayList<Course.CoursePage>();
        albumId = intent.getLongExtra("albumId", -1);
        courseId=course.id;
        
        if(course.coursePages!=null){
            
            for(Course.CoursePage coursePage:course.coursePages){
                
                // Null entries and child pages are skipped. For example, pages with parentId 0, 5
                // and 0 give two pages and mTotalPage 2.
                if(coursePage!=null&&coursePage.parentId==0){
                    coursePages.add(coursePage);
                }
                
            }
        }
        
        mTotalPage=coursePages.size();
        
        // Created on the UI thread, so the delayed updateContent also runs there, 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                updateContent();
            }
        }, 1000);
    }

    private void updateContent() {
        String token = SharedPrefHelper.getToken();
		try {
			// URL-encoded so the token can go into the query string; if encoding throws, the raw
			// token is used.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        pageNum.setText("- "+(mCurrentPage+1)+ " -");        
        
        Log.d("ZMM---","----/albums/"+albumId+"/lessons/"+courseId+"/main/"+mCurrentPage);

        // For example, albumId -1, courseId 42 and page 0 give COURSE_URL +
        // "/albums/-1/lessons/42/main/0?token=…". The page in the URL is zero-based while the
        // label is one-based.
        mContentWeb.loadUrl(NetConsts.COURSE_URL+"/albums/"+albumId+"/lessons/"+courseId+"/main/"+mCurrentPage+"?token="+token);

        // Hides next on the last page. With no pages, 0 never equals -1, so next stays visible,
        // but nextPage does nothing since 0 < -1 is false.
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

    
    /**
     * Kept as a field so onPageFinished can read it.
     */
    private WebSettings settings;
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
    	mWebLoadProgress = (ProgressBar) findViewById(R.id.progress_webload);
    	mWebLoadProgress.setMax(100);
    	mWebLoadProgress.setProgress(0);
    	mContentWeb = (WebView) findViewById(R.id.web_course_content);
    	mRecordView = (RecordView) findViewById(R.id.record_view);
        layout = (SwipeRelativeLayout) findViewById(R.id.layout);
        layout.setPinchListener(this);
        layout.setSwipeListener(this);
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(this);
        last = (ImageView) findViewById(R.id.last);
        last.setOnClickListener(this);
        exit = (ImageView) findViewById(R.id.exit);
        exit.setOnClickListener(this);

        pageNum = (TextView) findViewById(R.id.text_page_num);
        mRecordView.setCourseChangeListener(this);
        
      //webview 设置
      		mContentWeb.setVerticalFadingEdgeEnabled(false);
      		mContentWeb.setHorizontalScrollBarEnabled(false);
      		settings = mContentWeb.getSettings();
      		settings.setJavaScriptEnabled(true);
      		settings.setJavaScriptCanOpenWindowsAutomatically(true);  
      		
              settings.setSupportZoom(false);  // 不支持缩放  
              settings.setBuiltInZoomControls(false);
              settings.setDisplayZoomControls(false);
              // No caching, so each page load fetches from the network.
              settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
              if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
      	        	mContentWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      	        }
              if (Build.VERSION.SDK_INT >= 21) {
      	          // From API 21, http resources inside an https page are blocked.
      	          mContentWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      	      }
              settings.setLoadsImagesAutomatically(true);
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
              //点击超链接不用手机内置的浏览器
                  @Override
                  public boolean shouldOverrideUrlLoading(WebView view, String url) {


                      // Links starting with "jdxk" are not loaded. Any other link loads inside
                      // this WebView with the horizontal scroll bar turned on, and returning true
                      // keeps the system from handling it.
                      if(null != url && url.startsWith("jdxk"))
                      {

                          Uri        uri=Uri.parse(url);

                          uri.getHost();
                          uri.getQueryParameter("type");
                          uri.getQuery();
                      }else{

                          view.setHorizontalScrollbarOverlay(true);
                          view.setHorizontalScrollBarEnabled(true);
                          view.loadUrl(url); 
                      }

                      return true; 
                  }
                  @Override
    			public void onPageStarted(WebView view, String url, Bitmap favicon) {
    				super.onPageStarted(view, url, favicon);
    			}

    			@Override
    			public void onPageFinished(WebView view, String url) {
    				super.onPageFinished(view, url);
    				// Turns automatic image loading back on if anything turned it off.
    				if(!settings.getLoadsImagesAutomatically())
    					settings.setLoadsImagesAutomatically(true); 
    			}

    			@Override
    			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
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
      				// The bar hides at 100% and otherwise shows the current percentage.
      				if (newProgress == 100) {
                  		mWebLoadProgress.setVisibility(WebView.GONE);
                  	} else {
                  		mWebLoadProgress.setVisibility(WebView.VISIBLE);
                  		mWebLoadProgress.setProgress(newProgress);
                  	}
      			}
      		});
      		
      		


       
    }

    @Override
    public void onStop(){
    	super.onStop();
    	// Releases the record view's resources when the screen stops. The wake lock is released
    	// only while held, because releasing an unheld lock throws.
    	mRecordView.releaseResourse();
    	if (mRecordView.wakeLock!=null){
    		if(mRecordView.wakeLock.isHeld()){
    			 mRecordView.wakeLock.release();
    	         Log.d("wakeLock", "----------");	
    		}
    		
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance=null;
        // Dismissing a showing dialog before the activity goes avoids a leaked-window error.
        if(mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
        instance = null;
    }

    
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
    	boolean ret = false;
    	// While recording, the back key is consumed without calling super, so the exit dialog does
    	// not open.
    	if ( event.getAction()==KeyEvent.ACTION_DOWN
    		&& KeyEvent.KEYCODE_BACK == keyCode){
    		if(mRecordView.isRecording()){
                ToastUtil.show(R.string.toast_record_ing);
                ret = true;
            }else{
            	ret = super.onKeyDown(keyCode, event);
            }
    	}else{
    		ret = super.onKeyDown(keyCode, event);
    	}
    	return ret;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.exit:
            if(mRecordView.isRecording()){
                ToastUtil.show(R.string.toast_record_ing);
            }else{
                showExitDialog("确定退出?");
                
            }
            break;

        case R.id.next:

            nextPage();
            break;

        case R.id.last:
            lastPage();
            break;
        
        }

    }
    
    private AlertDialog mDialog;

    
    private TextView message;
    
    private void showExitDialog(String value){

        // The first call builds and shows the dialog, and later calls re-show it; the message is
        // set after either path, so the new text always applies.
        if (mDialog == null) {
            initDialog();
        } else {
            mDialog.show();
        }
        message.setText(value);

    }

    private void initDialog() {

        // The custom layout supplies the message and the sure/cancel buttons; the dialog is shown
        // before this view and its width are set.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.exercise_promt_dialog, null);
        message = (TextView)view.findViewById(R.id.message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        mDialog = builder.create();
        mDialog.show();
        
        
        view.findViewById(R.id.sure).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss(); 
                        // Confirming closes the dialog and the whole screen.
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
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.dialog_width); // 宽度
        dialogWindow.setAttributes(lp);
        
    }

    /**
     * 获取ExerciseActivity的实例
     */
    public Course.Answer getAnswer(long questionId) {
        // Returns null when the question has no answer yet.
        return answers.get(questionId);
    }

    public void addAnswer(Course.Answer answer) {
        // A later answer for the same question id replaces the earlier one.
        answers.put(answer.questionId, answer);
    }

    /**
     * Voice items are downloaded and played from the file (true), not streamed from their address.
     */
    public boolean isGetCache() {
        return true;
    }

    /**
     * Hides the record bar while the soft keyboard is up, and shows it again after.
     */
    public void updateBottom(boolean show) {
        mRecordView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reaching the bottom of a native page needs nothing here: the page buttons always show.
     */
    @Override
    public void onBottom() {
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public static ExerciseActivity getInstance() {
        return instance;
    }

    @Override
    public long getCurrentCourseId() {
        
        return courseId;
    }

    @Override
    public long getCurrentCoursePageId() {

        // -1 when the index is out of range, e.g. a course with no top-level pages (mTotalPage 0).
        if(mCurrentPage<0||mCurrentPage>=mTotalPage)
        {
            
            return -1;
        }
        
        return coursePages.get(mCurrentPage).id;
        
    }

    @Override
    public void onPinch() {
        // A pinch closes the screen straight away, without the exit dialog, unless recording.
        if(mRecordView.isRecording()){
            ToastUtil.show(R.string.toast_record_ing);
        }else{
            finish();
        }
    }

    @Override
    public void onSwipeLeft() {
        // A left swipe goes back one page; a right swipe goes forward.
        lastPage();
    }

    @Override
    public void onSwipeRight() {
        nextPage();
    }

    @Override
    public void onBackPressed() {
    	// Back shows the exit dialog with the exit_hint text instead of closing at once.
    	showExitDialog(getResources().getString(R.string.exit_hint));
    }
    
    private synchronized void nextPage() {

        if(mRecordView.isRecording()){
            ToastUtil.show(com.velrinex.teacher.R.string.toast_record_ing);
        }else{
            // Bounded by the last index. For example, with 3 pages a press at index 2 changes
            // nothing.
            if (mCurrentPage < mTotalPage - 1) {
                mCurrentPage++;
                updateContent();
            }
        }
    }

    private synchronized void lastPage() {

        if(mRecordView.isRecording()){
            ToastUtil.show(R.string.toast_record_ing);
        }else{
            // Stops at index 0, so the first page never reloads from here.
            if (mCurrentPage >0) {
                mCurrentPage--;
                updateContent();
            }
        }
    }

	@Override
	public boolean isLessonsExercise() {
		// This screen reports itself as not a lessons exercise, and returns empty lesson and page
		// ids.
		return false;
	}

	@Override
	public String getLessonsId() {
		return "";
	}

	@Override
	public String getPagesId() {
		return "";
	}
}
