/*
 * Uploads one audio record and saves the outcome to the local database. When isLessonsExercise is
 * "1", it fetches an upload token with Volley, puts the file to Qiniu storage, then posts the
 * returned persistentId as a resource. Any other value uploads the file synchronously through
 * AppUtil.uploadFile, with progress going progressUpdate, publishProgress, onProgressUpdate, and
 * then posts the record's metadata. Both paths end in uploadSucc or uploadFail, which set the
 * upload state, save the record, stop the request queue and notify the listeners. The listeners
 * should therefore be set before execute.
 */
package com.velrinex.teacher.task;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.listener.IProgressUpdateListener;
import com.velrinex.teacher.listener.IUploadRecordFinishListener;
import com.velrinex.teacher.listener.IUploadRecordProgressListener;
import com.velrinex.teacher.network.NormalGetRequest;
import com.velrinex.teacher.network.NormalPostRequest;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.DateUtil;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StringUtils;
import com.velrinex.teacher.utils.ToastUtil;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<Void, Long, Boolean> implements
		IProgressUpdateListener {

	private IUploadRecordProgressListener uploadRecordProgressListener;

	private RecordMedia recordMedia;
	private IUploadRecordFinishListener uploadRecordFinishListener;

	private UploadManager uploadManager;

	/**
	 * "1" selects the token and cloud path; null, as left by the one-argument constructor, selects
	 * the direct upload path.
	 */
	private String isLessonsExercise;

	public UploadFileTask(RecordMedia recordMedia) {
		this.recordMedia = recordMedia;
	}

	public UploadFileTask(RecordMedia recordMedia, String isLessonsExercise) {
		this.recordMedia = recordMedia;
		this.isLessonsExercise = isLessonsExercise;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// On either path, a missing file falls through to return false: the failure toast shows
		// and the database is left untouched.
		final File file = new File(recordMedia.getPath());
		if ("1".equals(isLessonsExercise)/* 是课程 */) {
			if (file.exists()) {
				// This timestamp is set before uploading and is later formatted into createTime.
				recordMedia.setTimeStamp(System.currentTimeMillis());

				Recorder recorder = null;
				// If construction throws, recorder stays null and is passed to the builder as is.
				try {
					recorder = new FileRecorder(recordMedia.getPath());
				} catch (Exception e) {
				}
				// The resume-record key joins the upload key with the reversed absolute path; key
				// "k" and path "/a/b.amr" give "k_._rma.b/a/".
				KeyGenerator keyGen = new KeyGenerator() {
					@Override
					public String gen(String key, File file) {
						return key + "_._"
								+ new StringBuffer(file.getAbsolutePath())
										.reverse();
					}
				};

				Configuration.Builder builder = new Configuration.Builder();
				// The system property qiniu.upload (e.g. http://127.0.0.1:8765) gives the SDK another upload host.
				String upHost = System.getProperty("qiniu.upload");
				if (upHost != null) {
					builder.zone(new Zone(new ServiceAddress(upHost), new ServiceAddress(upHost)));
				}
				Configuration config = builder.recorder(
						recorder, keyGen).build();
				// Kept in a field because the token callback uses it after doInBackground has
				// returned.
				uploadManager = new UploadManager(config);

				// The queue is created only on this path; on the direct path it stays null, hence
				// the null check in dealWithRecordMedia.
				requestQueue = Volley.newRequestQueue(AppApplication
						.getInstance());
				NormalGetRequest normalGetRequest = new NormalGetRequest(
						NetConsts.URL_GET_QINIU_TOKEN,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								String token = response.optString("uptoken");
								// A null key is passed to put.
								uploadManager.put(file, null, token,
										new UpCompletionHandler() {
											@Override
											public void complete(String key,
													ResponseInfo rinfo,
													JSONObject response) {
												if (rinfo.isOK()) {
													String persistentId = response
															.optString("persistentId");
													// The formatted time must contain "#", whose two
													// sides are joined by a space ("A#B" becomes "A B");
													// without it, split()[1] throws.
													String time = DateUtil.getDateTime(recordMedia.getTimeStamp(),AppConstants.DATE_PATTERN_10);
													upResourceUrl(recordMedia.getName(), persistentId, recordMedia.getLessonsId(),recordMedia.getPageId(),time.split("#")[0]+" "+time.split("#")[1]);
												} else {
													// The flag is set to "1" so a retry of this record
													// takes the same token path.
													recordMedia.setIsLessonsExercise("1");
													uploadFail();
												}
											}
										}, null);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								recordMedia.setIsLessonsExercise("1");
								uploadFail();
							}
						});
				requestQueue.add(normalGetRequest).setRetryPolicy(
						normalGetRequest.getRetryPolicy());
				// Returns once the token request is queued, before the result is known.
				// onPostExecute therefore shows no failure toast on this path; a failed request
				// marks the record failed.
				return true;
			}

		} else {
			if (file.exists()) {
				try {
					// This runs synchronously on the background thread, with this task as the
					// progress listener.
					final JSONObject response = new JSONObject(
							AppUtil.uploadFile(file, NetConsts.URL_UPLOAD_FILE,
									this));

					recordMedia.setTimeStamp(System.currentTimeMillis());
					// 录音文件链接url
					String audioFileUrl = response.optString("data");
					JSONObject data = getJsonObject(audioFileUrl);

					JSONObject responseJson = AppUtil.sendPostRequest(
							NetConsts.URL_AUDIO_ADD, data);

					// Success needs a non-null response whose nested data object has code 0;
					// anything else is a failure.
					if (responseJson != null
							&& responseJson.optJSONObject("data") != null
							&& responseJson.optJSONObject("data").optInt("code") == 0) {
						uploadSucc();
						return true;
					} else {
						// Falls through to return false, so the failure toast also shows.
						uploadFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The flag is set to "0" so a retry takes the direct path again.
					recordMedia.setIsLessonsExercise("0");
					uploadFail();
				}
			}
		}
		return false;
	}

	private JSONObject getJsonObject(String audioFileUrl) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("courseId", recordMedia.getCourseId() + "");
		data.put("coursePageId", recordMedia.getCoursePageId() + "");
		data.put("name", recordMedia.getName());
		data.put("url", audioFileUrl);
		// Converts milliseconds to seconds by integer division; a length of 65432 gives 65.
		data.put("duration", recordMedia.getLength() / 1000L);
		data.put("postTime", recordMedia.getTimeStamp() / 1000L);

		return data;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		// Runs on the main thread. False only comes from a direct-path failure or a missing file,
		// because the token path returns true before its outcome is known.
		if (!aBoolean) {
			ToastUtil.show(R.string.toast_upload_record_fail);
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// Only values[1] is used, so progressUpdate callers must pass at least two values.
		recordMedia.setProgress(values[1]);

		if (uploadRecordProgressListener != null) {
			uploadRecordProgressListener.updateUploadRecordItemView(recordMedia);
		}
	}

	/**
	 * State 2 marks completion. State 0 matches the ready-to-upload query, so failed records are
	 * picked up again.
	 */
	private void uploadSucc() {
		// 2: upload complete
		recordMedia.setUploadState(2);
		dealWithRecordMedia();
	}

	private void uploadFail() {
		// 0: ready to upload again
		recordMedia
				.setUploadState(0);
		dealWithRecordMedia();
	}

	/**
	 * On the direct path this is called from the background thread; on the token path it is called
	 * from the network and upload callbacks. Listeners may therefore run on either.
	 */
	private void dealWithRecordMedia() {
		// 更新数据库中录音的上传状态
		RecordMediaDaoHelper.getInstance().insert(recordMedia);
		// The upload has ended, so the task's own request queue stops.
		if (requestQueue != null) {
			requestQueue.stop();
		}

		if (uploadRecordProgressListener != null) {
			uploadRecordProgressListener.updateUploadRecordListView();
		}

		if (uploadRecordFinishListener != null) {
			uploadRecordFinishListener.uploadRecordFinish(recordMedia);
		}
	}

	public IUploadRecordProgressListener getUploadRecordProgressListener() {
		return uploadRecordProgressListener;
	}

	public void setUploadRecordProgressListener(
			IUploadRecordProgressListener uploadRecordProgressListener) {
		this.uploadRecordProgressListener = uploadRecordProgressListener;
	}

	public IUploadRecordFinishListener getUploadRecordFinishListener() {
		return uploadRecordFinishListener;
	}

	public void setUploadRecordFinishListener(
			IUploadRecordFinishListener uploadRecordFinishListener) {
		this.uploadRecordFinishListener = uploadRecordFinishListener;
	}

	@Override
	public void progressUpdate(Long... values) {
		// AsyncTask forwards this to onProgressUpdate on the main thread; it only has an effect
		// while doInBackground is running.
		publishProgress(values);
	}

	/**
	 * Sends the resource as form fields, with content holding a JSON string that wraps the
	 * persistentId.
	 */
	private void upResourceUrl(String name, String persistentId,
			String lessonId, String pageId, String createTime) {
		Map<String, String> data = new HashMap<>();
		data.put("name", name);
		data.put("lessonId", lessonId);
		data.put("pageId", pageId);
		data.put("type", "0");
		JSONObject content = new JSONObject();
		try {
			content.put("persistentId", persistentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.put("content", content.toString());
		data.put("createTime", createTime);
		Log.d("zmm", "post---" + data.toString());

		NormalPostRequest normalPostRequest = new NormalPostRequest(
				NetConsts.URL_POST_RESOURCE, data,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d("zmm", "post---" + response.toString());
						int code = response.optInt("code");
						Log.d("zmm", "code---" + code);
						// Code 0 in the response means the resource was saved; any other code,
						// including a missing one, counts as a failure.
						if (code == 0) {
							uploadSucc();
						} else {
							uploadFail();
							recordMedia.setIsLessonsExercise("1");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						recordMedia.setIsLessonsExercise("1");
						uploadFail();
					}
				});
		normalPostRequest.setShouldCache(false);
		// The id token is appended to the cookie header, and only when a stored cookie exists.
		if (!StringUtils.isEmpty(SharedPrefHelper.getCookie())) {
			normalPostRequest.setSendCookie(SharedPrefHelper.getCookie()
					+ ";id=" + SharedPrefHelper.getIdToken());
		}
		// Reuses the queue created in doInBackground; this method is reached only from the token
		// path, after that queue exists.
		requestQueue.add(normalPostRequest).setRetryPolicy(
				normalPostRequest.getRetryPolicy());
	}

	/**
	 * Shared by doInBackground, upResourceUrl and dealWithRecordMedia.
	 */
	private RequestQueue requestQueue;
}
