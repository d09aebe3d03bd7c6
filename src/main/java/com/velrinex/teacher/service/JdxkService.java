/*
 * Starts background uploads of recorded media for clients bound through the binder, and keeps each
 * running upload task in a map keyed by the record's id. Clients can later reattach a progress
 * listener to a running upload by that id. The service registers itself as each task's finish
 * listener, and the finish callback removes the entry from the map.
 */
package com.velrinex.teacher.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.listener.IUploadRecordFinishListener;
import com.velrinex.teacher.listener.IUploadRecordProgressListener;
import com.velrinex.teacher.task.UploadFileTask;

import java.util.HashMap;

public class JdxkService extends Service implements IUploadRecordFinishListener{

	private JdxkServiceBinder mBinder = new JdxkServiceBinder();

	/**
	 * Holds an entry from the start of an upload until its finish callback; starting the same id
	 * again replaces the entry.
	 */
	private HashMap<Long, UploadFileTask> uploadFileTaskHashMap;

	public class JdxkServiceBinder extends Binder {
		public JdxkService getService() {
			return JdxkService.this;
		}
	}

	public JdxkService() {
		uploadFileTaskHashMap = new HashMap<Long, UploadFileTask>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Does nothing when no task is held for this id, for example after its upload has finished.
	 */
	public void setUploadRecordProgressListenerToTask(RecordMedia recordMedia, IUploadRecordProgressListener uploadRecordProgressListener) {
		UploadFileTask task = uploadFileTaskHashMap.get(recordMedia.getId());
		if (task != null) {
			task.setUploadRecordProgressListener(uploadRecordProgressListener);
		}
	}

	public void startUploadRecord(RecordMedia recordMedia, IUploadRecordProgressListener uploadRecordProgressListener) {
		// Comparing from the literal keeps a null flag out of the exercise branch.
		if ("1".equals(recordMedia.getIsLessonsExercise())) {
			Log.d("zmm", "-----3-----");
			UploadFileTask task = new UploadFileTask(recordMedia, "1");
			task.setUploadRecordProgressListener(uploadRecordProgressListener);
			task.setUploadRecordFinishListener(this);
			// With the serial executor, uploads run one at a time in the order they were started.
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			uploadFileTaskHashMap.put(recordMedia.getId(), task);
			
			
		} else {
			Log.d("zmm", "-----4-----");
			UploadFileTask task = new UploadFileTask(recordMedia);
			task.setUploadRecordProgressListener(uploadRecordProgressListener);
			task.setUploadRecordFinishListener(this);
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			uploadFileTaskHashMap.put(recordMedia.getId(), task);

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void uploadRecordFinish(RecordMedia recordMedia) {
		uploadFileTaskHashMap.remove(recordMedia.getId());
	}
}
