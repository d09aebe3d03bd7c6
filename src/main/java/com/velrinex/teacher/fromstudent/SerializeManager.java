/*
 * Writes Serializable objects to files from one background HandlerThread, so the file work leaves
 * the caller's thread and runs in the order it was posted. A request first checks for the write
 * external storage permission. Without it, the request is either queued in objects, when
 * AppConfig.GET_PERRISSION is 1, or a permission request is raised on the current activity.
 * serializeAll later replays the queue. Course objects are also registered with CourseManager, and
 * its runnable is posted ahead of the write. reviseCourse reads a saved Course back, clears marked
 * pages and posts a new write.
 */
package com.velrinex.teacher.fromstudent;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.CourseManager.OnGetCourseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SerializeManager {
	/**
	 * Created on the first getInstance call; every caller then shares the same thread and queue.
	 */
	private static SerializeManager instance;
	
	private Handler mHandler;
	/**
	 * Started in the constructor; its looper backs mHandler, so posted runnables run one at a time
	 * in the order they were posted.
	 */
	private HandlerThread mHanlerThread;
	
	/**
	 * Requests held while the permission is missing; only serializeAll empties it.
	 */
	private ArrayList<SearializeObj> objects;
	
	private SerializeManager(){
		objects = new ArrayList<SearializeObj>();
		mHanlerThread = new HandlerThread("serialize_course");
		mHanlerThread.start();
		initHandler();
	}
	
	/**
	 * HandlerThread.getLooper returns null if the thread is not alive, so this reports false
	 * instead of building a Handler on no looper.
	 */
	private boolean initHandler(){
		if(mHanlerThread == null || mHanlerThread.getLooper() == null){
			return false;
		}
		
		mHandler = new Handler(mHanlerThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		
		if(mHandler != null)
			return true;
		return false;
	}
	
	
	/**
	 * synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized SerializeManager getInstance(){
		if(instance == null){
			instance = new SerializeManager();
		}
		return instance;
	}
	
	public void serializeObj(String name, Serializable obj){
		serializeObj(name, obj, null);
	}
	
	/**
	 * The listener is used only when obj is a Course; for other objects it is dropped.
	 */
	public void serializeObj(String name, Serializable obj, OnGetCourseListener listener){

		int result = ContextCompat.checkSelfPermission(AppApplication.getInstance(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(result != PackageManager.PERMISSION_GRANTED){
			// In both branches nothing is written now: either the request waits for serializeAll,
			// or permission is requested with code 0 and the request is lost.
			if(AppConfig.GET_PERRISSION == 1){
				SearializeObj searializeObj = new SearializeObj();
				searializeObj.name = name;
				searializeObj.object = obj;
				searializeObj.listener = listener;
				objects.add(searializeObj);
			}else{
				ActivityCompat.requestPermissions(StudentBaseActivity.getCurActivity(),
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
			return;
		}
		
		// Handler creation is retried lazily; if it still fails, the request is silently dropped.
		if(mHandler == null)
			if(!initHandler())
				return;
		
		if(obj instanceof Course){
			Course c = (Course)obj;
			// The id is turned into a string key, and CourseManager's runnable is posted before
			// the object write, so it runs first on the same thread.
			CourseManager.getInstance().addSavedCourse(c.id + "", c.updateTime);
			mHandler.post(CourseManager.getInstance().postSerializeCourses(listener));
		}
		mHandler.post(new SerializeRunnable(name, obj));
	}
	
	public void reviseCourse(String courseId, HashMap<String, Boolean> maps){
		if(mHandler == null)
			if(!initHandler())
				return;
		mHandler.post(new ReviseCourseRunnable(courseId, maps));
	}
	
	/**
	 * Replays the queued requests in insertion order with the same Course handling as
	 * serializeObj, without rechecking permission. If no handler can be made, it returns early and
	 * the queue is kept.
	 */
	public void serializeAll(){
		if(mHandler == null)
			if(!initHandler())
				return;
		for(int i = 0; i < objects.size(); i ++){
			SearializeObj searializeObj = objects.get(i);
			if(searializeObj.object instanceof Course){
				Course c = (Course)searializeObj.object;
				CourseManager.getInstance().addSavedCourse(c.id + "", c.updateTime);
				mHandler.post(CourseManager.getInstance().postSerializeCourses(searializeObj.listener));
			}
			mHandler.post(new SerializeRunnable(searializeObj.name, searializeObj.object));
		}
		objects.clear();
	}
	
	private class SerializeRunnable implements Runnable{
		private String name;
		private Serializable obj;
		
		public SerializeRunnable(String name, Serializable obj){
			// The uid is read when the runnable is built, not when it runs. For example, uid 42
			// and name "7" give the file "42_7"; with no stored uid the default gives "-1_7".
			long uid = FileConfig.Instance().getValue(SharedConstants.MAIN_GROUP, SharedConstants.UID, (long)-1);
			this.name = uid + "_" + name;
			this.obj = obj;
		}

		@Override
		public void run() {
			ObjectOutputStream oo = null;
			File file = null;
			try {
				file = new File(FileUtils.getPath("course"), name);
				oo = new ObjectOutputStream(new FileOutputStream(file));
				oo.writeObject(obj);
				Log.e("SerializeObgThread", "serialise obj success");
			} catch (IOException e) {
				Log.e("SerializeObgThread", "serialise obj failed");
				// The partly written file is deleted on failure, so a later read does not meet a
				// truncated stream.
				if(file != null){
					try{file.delete();}catch(Exception ee){}
				}
				e.printStackTrace();
			}finally{
				if (oo != null) {
					try {
						oo.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			
		}	
	}
	
	/**
	 * Reads the prefixed file back; any exception, including a class mismatch, deletes that file.
	 */
	private class DesSerializeRunnable implements Runnable{
		private Handler handler;
		private String name;
		
		public DesSerializeRunnable(Handler handler, String name){
			this.handler = handler;
			long uid = FileConfig.Instance().getValue(SharedConstants.MAIN_GROUP, SharedConstants.UID, (long)-1);
			this.name = uid + "_" + name;
		}

		@Override
		public void run() {
			ObjectInputStream ois = null; 
			File file = null;
			try {
				file = new File(FileUtils.getPath("course"), name);
				ois = new ObjectInputStream(new FileInputStream(file));
				ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				if(file != null){
					try{file.delete();}catch(Exception ee){}
				}
				Log.e("desrialize", "failed");
			}finally{
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}		
		}	
	}
	
	/*
	 * 反序列化课程后，修改其中的草稿笔记信息
	 * name为当前选中课程的id，
	 * map中保存的是指定页面的草稿标志
	 */
	
	private class ReviseCourseRunnable implements Runnable{
		private String name;
		/**
		 * Keys are page numbers as strings; a true value marks that page's draft flag for
		 * clearing.
		 */
		private HashMap<String, Boolean> maps;
		
		public ReviseCourseRunnable(String name, HashMap<String, Boolean> maps){
			this.maps = maps;
			long uid = FileConfig.Instance().getValue(SharedConstants.MAIN_GROUP, SharedConstants.UID, (long)-1);
			this.name = uid + "_" + name;
		}

		@Override
		public void run() {
			ObjectInputStream ois = null;
			File file = null;
			try {
				file = new File(FileUtils.getPath("course"), name);
				ois = new ObjectInputStream(new FileInputStream(file));
				Course c = (Course) ois.readObject();
				Integer[] pages = c.inNotePages;
				// Example: pages {3,5,8} with maps {"5":true,"8":false} become {3,-1,8}; missing
				// keys and false values leave a page unchanged.
				for(int i = 0; i < pages.length; i ++){
					if(maps.get(pages[i] + "") != null && maps.get(pages[i] + "")){
						pages[i] = -1;
					}
				}
				c.inNotePages = pages;
				// This already runs on the handler thread, so the rewrite is queued behind this
				// runnable and keyed by c.id with the uid prefix.
				mHandler.post(new SerializeRunnable(c.id + "", c));
			} catch (Exception e) {
				e.printStackTrace();
				// A missing file, a non-Course object or an absent page array all end here and
				// delete the file.
				if(file != null){
					try{file.delete();}catch(Exception ee){}
				}
				Log.e("desrialize", "failed");
			}finally{
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}					
		}	
	}
	
	/**
	 * Holds one deferred request from serializeObj until serializeAll replays it.
	 */
	public class SearializeObj{
		public String name;
		public Serializable object;
		public OnGetCourseListener listener;
	}
}
