/*
 * Fetches course media, tracks download progress and keeps a saved-course index on disk, as one
 * app-wide instance. getCourseContent records a listener in connecting. parseUrls then collects
 * image and voice URLs from the course's page items and moves the listener into downloads.
 * DownFilesThread downloads the files on a worker thread and posts progress, completion or failure
 * to the main-looper handler, which updates progresses and finally saves the course through
 * SerializeManager. The index of saved course keys and times lives in savedCourses, which
 * SerializeRunnable writes to a per-user file and DesSerializeRunnable reads back, both locking on
 * that map.
 */
package com.velrinex.teacher.fromstudent;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name:CourseManager
 * Purpose:课程获取和下载的管理
 */
public class CourseManager extends BaseCourseManager implements Serializable {
    private static CourseManager instance;

    /**
     * Runs on the main looper, so every listener callback and every change to downloads,
     * connecting and progresses made here happens on the UI thread; worker threads only post
     * messages. Codes: DOWNLOAD_SUCCESS is progress or completion, DOWNLOAD_FAILED a download
     * failure, GET_COURSE_CONTENT_FAILED a content fetch failure, and SERIALIZE_SUCCESS and
     * SERIALIZE_FAILED are index save results with the listener in msg.obj.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_FAILED:
                    onDownloadFailed(msg);
                    break;
                case DOWNLOAD_SUCCESS:
                    onDownloadSuccess(msg);
                    break;
                case GET_COURSE_CONTENT_FAILED:
                    onGetCourseContentFailed(msg);
                    break;
                case SERIALIZE_FAILED:
                    Log.e("course","serialize failed");
                    OnGetCourseListener listener = (OnGetCourseListener) msg.obj;
                    listener.onGetCourse(-1, "");
                    break;
                case SERIALIZE_SUCCESS:
                    Log.e("course","serialize success");
                    listener = (OnGetCourseListener) msg.obj;
                    listener.onGetCourse(0, "");
                    break;
            }
        }
    };

    /**
     * Keys of the feedback arrays in a question item; parseItems walks each of these for nested
     * media.
     */
    private String[] types = new String[]{"tip", "correct_feedback", "error_feedback"};
    private int screenWidth = Util.getScreenWidthAndSizeInPx()[0];

    /**
     * Saved course key to saved time, and also the "uid" entry that SerializeRunnable writes.
     * Every write here and in the runnables locks on this map, because the index runnables run off
     * the main thread.
     */
    private final HashMap<String, Long> savedCourses = new HashMap<>();
    /**
     * Course id (as a decimal string) to the listener of a download in progress; the handler
     * removes the entry on completion or failure.
     */
    private HashMap<String, OnGetCourseListener> downloads = new HashMap<>();
    /**
     * Course id string to the listener waiting for course content; parseUrls and
     * onGetCourseContentFailed remove it.
     */
    private HashMap<String, OnGetCourseListener> connecting = new HashMap<>();
    private HashMap<String, String> studyStatus = new HashMap<>();
    /**
     * Download percentage (0 to 100) per course id, stored as a Long key; getProgress boxes its
     * argument, so lookups match.
     */
    private HashMap<Long, Double> progresses = new HashMap<>();

    private CourseManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CourseManager getInstance() {
        if (instance == null) {
            instance = new CourseManager();
        }
        return instance;
    }

    /**
     * Returns 0 for a course with no recorded progress, including once it has finished or failed,
     * since both paths remove the entry.
     */
    public double getProgress(long beSent) {
        return progresses.get(beSent) == null ? 0 : progresses.get(beSent);
    }

    public void addSavedCourse(String key, long time) {
        synchronized (savedCourses) {
            savedCourses.put(key, time);
        }
    }

    /**
     * Returns 0 for an unknown key; the key "uid" holds the user id once the index has been
     * written.
     */
    public long getSavedCourseTime(String key) {
        if (savedCourses == null) {
            initCourses(null);
        }
        return savedCourses.get(key) == null ? 0 : savedCourses.get(key);
    }

    /**
     * The id is stored as a decimal string, so getStudyStatus must be given the same form, e.g. 42
     * becomes "42".
     */
    public void addStudyStatus(long id, String status) {
        studyStatus.put(id + "", status);
    }

    public void clearStudyStatus(){
        studyStatus.clear();
    }

    public String getStudyStatus(String id) {
        return studyStatus.get(id);
    }

    public OnGetCourseListener getConnecting(String id) {
        return connecting.get(id);
    }

    public void addConnecting(String id, OnGetCourseListener listener) {
        connecting.put(id, listener);
    }

    public OnGetCourseListener getDownload(String id) {
        return downloads.get(id);
    }

    public void addDownload(long id, OnGetCourseListener listener) {
        downloads.put(id + "", listener);
    }

    /**
     * Resets all five maps; clearSavedCourses below clears only the index.
     */
    public void clearCourses() {
        connecting.clear();
        downloads.clear();
        synchronized (savedCourses){
            savedCourses.clear();
        }
        progresses.clear();
        studyStatus.clear();
    }

    public void clearSavedCourses(){
        synchronized (savedCourses){
            savedCourses.clear();
        }
    }

    /**
     * Merges the given entries, overwriting equal keys; a null map changes nothing.
     */
    public void initCourses(HashMap<String, Long> map) {
        if (map != null) {
            savedCourses.putAll(map);
        }
    }

    /**
     * The runnable holds this same map, not a copy, so it writes whatever the map contains when it
     * runs; the caller chooses the thread.
     */
    public Runnable postSerializeCourses(OnGetCourseListener listener) {
        return new SerializeRunnable(savedCourses, listener);
    }

    /**
     * Loads the index on a new thread; the given handler is notified when loading ends, whether it
     * worked or not.
     */
    public void postGetCourse(SAHandler.SafeHandler handler) {
        new Thread(new DesSerializeRunnable(handler)).start();
    }

    /**
     * Ignored unless a download listener is registered for the id. The course is still saved
     * before the listener hears of the failure.
     */
    private void onDownloadFailed(android.os.Message msg) {
        Bundle data = msg.getData();
        long id = data.getLong("courseId");
        OnGetCourseListener listener = downloads.get("" + id);
        if (listener != null) {
            downloads.remove(id + "");
            progresses.remove(id);
            Course course = (Course) data.getSerializable("course");
            // Saved without the listener, which hears only of the failure.
            serializeCourse(id, course, null);
            listener.onGetCourse(-1, "下载失败");
        }
    }

    /**
     * Handles both interim progress and completion, telling them apart by progress against total.
     */
    private void onDownloadSuccess(android.os.Message msg) {
        Bundle data = msg.getData();
        long id = data.getLong("courseId");
        int progress = data.getInt("progress");
        int total = data.getInt("total");
        OnGetCourseListener listener = downloads.get(id + "");
        if (listener != null) {
            listener.onProgress(0, progress, total);
            double p;
            // Example: progress 3 of total 4 gives 3 * 100.0 / 4 = 75.0. The empty-download
            // message carries no counts, so both read as 0, the division gives NaN, and the
            // completion branch below removes it at once.
            if (total >= 0) {
                p = progress * 100.0 / total;
                progresses.put(id, p);
            }
            // Completion: 4 of 4, or 0 of 0 when there was nothing to download, ends the download
            // and saves the course with the listener, which then hears the save result.
            if (progress >= total) {
                downloads.remove(id + "");
                progresses.remove(id);
                Course course = (Course) data.getSerializable("course");
                serializeCourse(id, course, listener);
            }
        }
    }

    /**
     * Removes the connecting entry even when no listener is registered, then reports -1 with the
     * message from the bundle.
     */
    private void onGetCourseContentFailed(android.os.Message msg) {
        Bundle data = msg.getData();
        long id = data.getLong("courseId");
        String errorMsg = data.getString("msg");
        int code = msg.arg1;
        OnGetCourseListener listener = connecting.get(id + "");
        connecting.remove(id + "");
        if (listener != null) {
            listener.onGetCourse(-1, errorMsg);
        }
    }

    /**
     * Only signals onConnecting and registers the listener; parseUrls later takes it out of
     * connecting for the download step.
     */
    @Override
    public void getCourseContent(long courseId, OnGetCourseListener firstListener) {
        firstListener.onConnecting(0, "");
        connecting.put("" + courseId, firstListener);
    }

    /**
     * A page item whose content is not valid JSON is logged and skipped, and the rest are still
     * parsed.
     */
    @Override
    void parseUrls(long id, OnGetCourseListener listener, Course course) {
        ArrayList<CourseDonwload> imageUrls = new ArrayList<>();
        ArrayList<CourseDonwload> voiceUrls = new ArrayList<>();
        Course.CoursePage[] pages = course.coursePages;
        if (pages != null) {
            for (Course.CoursePage page : pages) {
                if (page != null) {
                    Course.PageItem[] items = page.items;
                    if (items != null) {
                        for (Course.PageItem item : items) {
                            try {
                                JSONObject object = new JSONObject(item.content);
                                parseItems(imageUrls, voiceUrls, object, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Voice files are appended after all images, so images download first.
        imageUrls.addAll(voiceUrls);
        connecting.remove("" + id);
        downloadCourseFiles(id, listener, imageUrls, course);
    }

    /**
     * Adds image preview URLs and dialog icons to imageUrls and voice URLs to voiceUrls. A missing
     * key drops only that item; in a dialog, icons already added before the failing entry stay in
     * the list.
     */
    private void parseItems(ArrayList<CourseDonwload> imageUrls, ArrayList<CourseDonwload> voiceUrls, JSONObject object, boolean needFeedback) {
        try {
            String type = object.getString("type");
            switch (type) {
                case "image":
                    String previewUrl = object.getString("preview_url");
                    CourseDonwload downloadPreview = new CourseDonwload();
                    downloadPreview.type = CourseDonwload.TYPE.PREVIEW_URL;
                    downloadPreview.url = previewUrl;
                    imageUrls.add(downloadPreview);
                    break;
                case "voice":
                    String voiceUrl = object.getString("url");
                    CourseDonwload download = new CourseDonwload();
                    download.type = CourseDonwload.TYPE.VOICE;
                    download.url = voiceUrl;
                    voiceUrls.add(download);
                    break;
                case "dialog":
                    try {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject iconObject = jsonArray.getJSONObject(i);
                            String iconUrl = iconObject.getString("icon");
                            CourseDonwload downloadIcon = new CourseDonwload();
                            downloadIcon.type = CourseDonwload.TYPE.PREVIEW_URL;
                            downloadIcon.url = iconUrl;
                            imageUrls.add(downloadIcon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "question":
                    // Question feedback items are parsed with needFeedback false, so a question
                    // nested inside feedback adds nothing and recursion stops at one level.
                    if(needFeedback) {
                        for (int j = 0; j < types.length; j++) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = object.getJSONArray(types[j]);
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            JSONObject childItem = jsonArray.getJSONObject(i);
                                            parseItems(imageUrls, voiceUrls, childItem, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener before starting work so that every handler message for this id finds
     * it.
     */
    @Override
    void downloadCourseFiles(long id, OnGetCourseListener listener, ArrayList<CourseDonwload> downloads, Course course) {
        this.downloads.put(id + "", listener);
        if (downloads.size() > 0) {
            DownFilesThread thread = new DownFilesThread(downloads, course,false);
            thread.start();
        } else {
            // With nothing to download, completion is posted through the handler at once, so
            // saving and the listener call still happen on the main thread.
            android.os.Message msg = handler.obtainMessage();
            msg.what = DOWNLOAD_SUCCESS;
            msg.obj = listener;
            Bundle data = new Bundle();
            data.putLong("courseId", id);
            data.putSerializable("course", course);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    void serializeCourse(long id, Course course, OnGetCourseListener listener) {
        SerializeManager.getInstance().serializeObj("" + id, course,listener);
    }

    /**
     * Downloads the files one by one in list order and posts a progress message for each file,
     * counting files already on disk too.
     */
    public class DownFilesThread extends Thread {

        private ArrayList<CourseDonwload> datas;
        private Course course;

        public DownFilesThread(ArrayList<CourseDonwload> datas, Course course,boolean serialize) {
            this.datas = datas;
            this.course = course;
        }

        @Override
        public void run() {
            super.run();

            // Asks for storage permission through the current activity but does not wait for the
            // answer; the downloads start straight away.
            if (ContextCompat.checkSelfPermission(AppApplication.getInstance(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //获取权限
                ActivityCompat.requestPermissions(StudentBaseActivity.getCurActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }

            for (int j = 0; j < datas.size(); j++) {
                CourseDonwload donwload = datas.get(j);
                String urlStr = donwload.url;
                File file = null;
                File cacheFile = null;
                // Voice and image files go to different per-course paths; each download first
                // writes to a sibling file with a ".cache" suffix.
                if (donwload.type == CourseDonwload.TYPE.VOICE) {
                    file = FileUtils.getCourseVoicePath(course.id,urlStr);
                    cacheFile = new File(file.getAbsolutePath()+".cache");
                } else {
                    file = FileUtils.getCourseImagePath(course.id,urlStr);
                    cacheFile = new File(file.getAbsolutePath()+".cache");
                }

                // A file that already exists is not fetched again but still counts toward
                // progress.
                if (!file.exists()) {
                    OutputStream os = null;
                    InputStream inputStream = null;
                    try {
                        URL url = new URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.getHeaderFields();
                        inputStream = conn.getInputStream();
                        // A stale partial file from an earlier attempt is removed before writing.
                        if(cacheFile.exists()){
                            cacheFile.delete();
                        }
                        os = new FileOutputStream(cacheFile);
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = inputStream.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                        // The target appears under its final name only after the whole body is
                        // written, so a partly written file is never taken as complete by the
                        // exists check above.
                        cacheFile.renameTo(file);
                        cacheFile.delete();

                    } catch (Exception e) {
                        e.printStackTrace();
                        android.os.Message message = handler.obtainMessage();
                        message.what = DOWNLOAD_FAILED;
                        Bundle data = new Bundle();
                        data.putLong("courseId", course.id);
                        data.putSerializable("course", course);
                        message.setData(data);
                        handler.sendMessage(message);
                        return;
                    } finally {
                        try {
                            if (os != null) {
                                os.close();
                            }
                            // Runs on success and failure alike, removing any partial cache file
                            // that was not renamed.
                            if(cacheFile.exists()){
                                cacheFile.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Interim message: after file j, progress is j + 1, e.g. 2 of 5 after the second
                // file. Only the last message carries the course.
                if (j < datas.size() - 1) {
                    //加载成功的话继续下载
                    android.os.Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_SUCCESS;
                    Bundle data = new Bundle();
                    data.putLong("courseId", course.id);
                    data.putInt("progress", j + 1);
                    data.putInt("total", datas.size());
                    message.setData(data);
                    handler.sendMessage(message);
                } else if (j == datas.size() - 1) {
                    android.os.Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_SUCCESS;
                    Bundle data = new Bundle();
                    data.putInt("progress", datas.size());
                    data.putInt("total", datas.size());
                    data.putLong("courseId", course.id);
                    data.putSerializable("course", course);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Reads the index file of the last logged-in user into savedCourses.
     */
    private class DesSerializeRunnable implements Runnable {
        private Handler handler;
        private long uid;

        public DesSerializeRunnable(Handler handler) {
            this.handler = handler;
            // The uid is read when the runnable is built, with -1 as the default, which gives the
            // file name "index_-1".
            this.uid = FileConfig.Instance().getValue("last_login", "uid", -1L);
        }

        @Override
        public void run() {
            ObjectInputStream ois = null;
            try {
                File file = new File(FileUtils.getCourseIndexPath(), "index_" + uid);
                ois = new ObjectInputStream(new FileInputStream(file));
                Object o = ois.readObject();
                if (o != null) {
                    HashMap<String, Long> courses = (HashMap<String, Long>) o;
                    // Entries are merged only when the map carries no "uid" or carries this user's
                    // id, so another user's index is not loaded.
                    if (courses != null && (courses.get("uid") == null || courses.get("uid").longValue() == uid)) {
                        synchronized (savedCourses) {
                            savedCourses.putAll(courses);
                        }
                    }
                }
            } catch (Exception e) {
                // An index that cannot be read or cast is deleted, so the next start begins with
                // an empty index.
                e.printStackTrace();
                File file = new File(FileUtils.getCourseIndexPath(), "index_" + uid);
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always sent, even after an error, so the waiting caller goes on; this uses the
                // handler passed in, which hides the class's own handler.
                handler.sendEmptyMessage(103);
            }
        }
    }

    /**
     * Writes the index map to "index_" plus the uid, telling the listener the result through the
     * main-thread handler.
     */
    private class SerializeRunnable implements Runnable {
        private HashMap courses;
        private long uid;
        private OnGetCourseListener listener;

        /**
         * The uid is read when the runnable is built, not when it runs.
         */
        public SerializeRunnable(HashMap courses, OnGetCourseListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
            this.uid = FileConfig.Instance().getValue("last_login", "uid", -1L);
            this.courses = courses;
        }

        @Override
        public void run() {
            // Holds the map lock during the write, so addSavedCourse and the loader wait until the
            // index is fully written.
            synchronized (courses) {
                ObjectOutputStream oos = null;
                try {
                    // Storing the uid inside the map lets DesSerializeRunnable check that the file
                    // belongs to the current user.
                    courses.put("uid", uid);
                    File file = new File(FileUtils.getCourseIndexPath(), "index_" + uid);
                    oos = new ObjectOutputStream(new FileOutputStream(file));
                    oos.writeObject(courses);
                    if (listener != null) {
                        android.os.Message msg = handler.obtainMessage();
                        msg.obj = listener;
                        msg.what = SERIALIZE_SUCCESS;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    if (listener != null) {
                        android.os.Message msg = handler.obtainMessage();
                        msg.obj = listener;
                        msg.what = SERIALIZE_FAILED;
                        handler.sendMessage(msg);
                    }
                    e.printStackTrace();
                } finally {
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Callbacks run on the main thread; in onGetCourse, code 0 means success and -1 failure.
     */
    public interface OnGetCourseListener {
        public void onGetCourse(int code, String msg);

        public void onProgress(int code, int progress, int total);

        public void onConnecting(int code, String msg);
    }
}
