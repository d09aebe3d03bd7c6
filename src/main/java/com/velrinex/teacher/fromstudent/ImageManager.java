/*
 * Loads bitmaps into ImageViews on a two-thread pool, keeps them in an in-memory LRU cache, and
 * stores downloaded network images on disk. fetchImage is called on the main thread. It checks the
 * memory cache first. Otherwise it either joins the view to an ImageLoader already waiting for the
 * same key or creates one and queues a Task. The view's tag points at its ImageLoader so later
 * calls can detach it. Task.run decodes through getBitmap off the main thread, then posts back
 * through mHandler, where the result is cached and handed to every waiting view. Keys append a "1"
 * or "0" type suffix to the path, so a head image and a plain image from one path are tracked and
 * cached apart.
 */
package com.velrinex.teacher.fromstudent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageManager {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static ImageManager mInstance = null;

    /**
     * getCacheFile spreads disk files across this many subdirectories, picked by path hash modulo
     * 20, so names run 0 to 19.
     */
    private static final int FILE_DIR_NUM = 20;
    private static final String CACHE_DIR = "cache";
    /**
     * Stays null when the files directory does not exist, and getCacheFile then returns null.
     */
    private File cacheDir;

    /**
     * Keyed by the MD5 of path plus type suffix; capacity is counted in bytes through sizeOf.
     */
    private LruCache<String, CacheBitmap> mMemoryCache;
    private ExecutorService mImageThreadPool = null;
    /**
     * An entry lives from when its Task is queued until the Task's result is posted back, or until
     * cancelTask clears the map.
     */
    private HashMap<String, ImageLoader> mInFlightRequests = new HashMap<String, ImageLoader>();
    private Handler mHandler = null;

    /**
     * width holds the maxWidth the bitmap was requested at, so fetchImage can judge whether a
     * cached copy is wide enough.
     */
    class CacheBitmap {
        public Bitmap bitmap;
        public int width;
        public boolean isHead;

        public CacheBitmap(Bitmap bitmap, int width, boolean isHead) {
            this.bitmap = bitmap;
            this.width = width;
            this.isHead = isHead;
        }
    }

    /**
     * One pending load, shared by all views asking for the same path and type, and stored as each
     * of those views' tag.
     */
    class ImageLoader {
        public String key;
        public boolean isHead; //true -- 头像, false -- 图片
        public ArrayList<ImageView> mViews = new ArrayList<ImageView>();

        public ImageLoader(String key, boolean isHead) {
            this.key = key;
            this.isHead = isHead;
        }

        public String getKey() {
            return key + getTypePostFix(isHead);
        }

        /**
         * True only for the same non-empty path and the same type.
         */
        public boolean checkKey(String key, boolean isHead) {
            return !Util.isEmpty(this.key) && !Util.isEmpty(key) && this.key.equals(key) && this.isHead == isHead;
        }

        public List<ImageView> getViews() {
            return mViews;
        }

        public void clearViews() {
            mViews.clear();
        }

        /**
         * Returns true once no views are left, telling the caller that nobody waits on this load
         * and its map entry can go.
         */
        public boolean cancelView(ImageView view) {
            int index = mViews.indexOf(view);
            if (index >= 0) {
                mViews.remove(view);
            }
            return mViews.size() == 0;
        }

        public void addView(ImageView view) {
            if (!mViews.contains(view)) {
                mViews.add(view);
            }
        }
    }

    /**
     * The priority queue orders tasks newest first: a task made at time 2000 gets -1 against one
     * from 1000 and runs before it.
     */
    class Task implements Runnable, Comparable<Task> {

        private String exe_path;
        private int exe_width;
        private boolean exe_ishead;
        private long exe_time;
        private Bitmap bitmap;
        private long exe_courseId; // 课程下载要用到这个值

        public Task(String path, int width, boolean isHead, long id) {
            exe_path = path;
            exe_width = width;
            exe_ishead = isHead;
            exe_time = System.currentTimeMillis();
            exe_courseId = id;
        }

        public long getExeTime() {
            return exe_time;
        }

        @Override
        public void run() {
            if (!Util.isEmpty(exe_path)) {
                // Kept in a field because the posted runnables below read it after run returns.
                bitmap = getBitmap(exe_path, exe_width, exe_ishead, exe_courseId);
                if (bitmap == null) {
                    // On failure the entry is still removed, so a later fetch for the key starts a
                    // fresh task instead of joining a finished one; waiting views keep their
                    // placeholder.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mInFlightRequests.remove(exe_path + getTypePostFix(exe_ishead));
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addToCache(exe_path, exe_ishead, new CacheBitmap(bitmap, exe_width, exe_ishead));
                            // Once removed, views whose tag still points at this loader fail the
                            // identity check in fetchImage, so a repeat fetch goes to the memory
                            // cache.
                            ImageLoader il = mInFlightRequests.remove(exe_path + getTypePostFix(exe_ishead));
                            if (il != null) {
                                for (ImageView view : il.getViews()) {
                                    if (view != null && bitmap != null) {
                                        view.setImageBitmap(bitmap);
                                    }
                                }
                                il.clearViews();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int compareTo(Task task) {
            // 降序排列时间大的在队列的头
            return this.exe_time > task.getExeTime() ? -1 : this.exe_time < task.getExeTime() ? 1 : 0;
        }
    }

    private ImageManager() {
        mHandler = AppApplication.getmHandler();

        // 只是确保目录存在, 不论是否存在都不算错误
        File rootFile = AppApplication.getInstance().getFilesDir();
        if (rootFile.exists()) {
            cacheDir = new File(rootFile, CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
        }

        // 使用LruCache进行缓存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, CacheBitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, CacheBitmap value) {
                // An entry costs its pixel bytes, row bytes times height; an entry without a
                // bitmap costs nothing.
                if (value != null) {
                    if (value.bitmap != null) {
                        return value.bitmap.getRowBytes() * value.bitmap.getHeight();
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static ImageManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageManager();
        }
        return mInstance;
    }

    private void checkLocalCache() {
    }

    /**
     * Lazily builds the pool with double-checked locking on ExecutorService.class. Core and
     * maximum size are both 2, and the priority queue is unbounded (10 is only its initial
     * capacity), so every task beyond two running ones waits in newest-first order.
     */
    private ExecutorService getThreadPool() {
        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    // 使用优先级队列对提交到线程池中的任务进行排序
                    PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(10);
                    mImageThreadPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, queue);
                }
            }
        }
        return mImageThreadPool;
    }

    /**
     * Interrupts running tasks and drops queued ones, and their loads leave the in-flight map. The
     * next fetch builds a new pool.
     */
    public synchronized void cancelTask() {
        if (mImageThreadPool != null) {
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
            mInFlightRequests.clear();
        }
    }

    /**
     * Detaches the view from its pending load and clears its tag; a Task already queued still runs
     * and caches its result.
     */
    public void cancelImage(ImageView view, boolean isHead) throws Exception {
        // 检查调用线程是否为主线程, 若不是则抛出异常
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new Exception("method cancelImage should run on main thread");
        }

        // A tag of any other type here throws ClassCastException.
        ImageLoader il = (ImageLoader) view.getTag();
        if (il != null) {
            removeViewFromImageLoader(il, view, isHead);
            view.setTag(null);
        }
    }

    /**
     * A type mismatch leaves the loader untouched. The two-argument remove drops the map entry
     * only while it still maps to this very loader.
     */
    private void removeViewFromImageLoader(ImageLoader il, ImageView view, boolean isHead) {
        if (il.isHead == isHead) {
            if (il.cancelView(view)) {
                mInFlightRequests.remove(il.getKey(), il);
            }
        }
    }

    public void fetchHeader(ImageView view, String path, int maxWidth, int defaultHeader) throws Exception {
        fetchImage(view, path, maxWidth, defaultHeader, true);
    }

    public void fetchHeader(ImageView view, String path, int maxWidth) throws Exception {
        fetchImage(view, path, maxWidth, R.drawable.chat_avatar_bg, true);
    }

    /**
     * Runs on the main thread. An empty path shows the default resource. A matching pending load
     * is kept, a wide-enough cached bitmap ends the call, and otherwise the view joins or starts a
     * load and gets a placeholder.
     */
    public void fetchImage(ImageView view, String path, int maxWidth, int defaultRes, boolean isHead) throws Exception {
        // 检查调用线程是否为主线程, 若不是则抛出异常
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new Exception("method fetchImage should run on main thread");
        }

        if (view != null) {
            ImageLoader il = (ImageLoader) view.getTag();
            if (TextUtils.isEmpty(path)) {
                if (il != null) {
                    removeViewFromImageLoader(il, view, isHead);
                }
                view.setTag(null);
                if (defaultRes != 0) {
                    view.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), defaultRes));
                }
                return;
            }

            if (il != null) {
                // The view already waits on the live load for this same path and type, so there is
                // nothing to redo.
                if (il.checkKey(path, isHead) && mInFlightRequests.get(il.getKey()) == il) {
                    return;
                }
            }

            if (il != null) {
                removeViewFromImageLoader(il, view, isHead);
            }

            CacheBitmap cache = getFromCache(path, isHead);
            if (cache != null && cache.bitmap != null) {
                view.setImageBitmap(cache.bitmap);
                // A cached copy is enough when widths match or a nonzero request is no wider. For
                // example, cached 400 and requested 300 ends here, while requested 600 goes on to
                // load again.
                if (maxWidth == cache.width || (maxWidth != 0 && maxWidth <= cache.width)) {
                    view.setTag(null);
                    return;
                }
            }

            if (mInFlightRequests.containsKey(path + getTypePostFix(isHead))) {
                ImageLoader value = mInFlightRequests.get(path + getTypePostFix(isHead));
                value.addView(view);
                view.setTag(value);
            } else {
                ImageLoader imageLoader = new ImageLoader(path, isHead);
                mInFlightRequests.put(path + getTypePostFix(isHead), imageLoader);

                imageLoader.addView(view);
                view.setTag(imageLoader);

                // An id of -1 makes getBitmap use the general disk cache rather than a course
                // image path.
                getThreadPool().execute(new Task(path, maxWidth, isHead, -1));
            }
        }

        if (view == null) {
            return;
        }

        // Shown until the load delivers; white when no resource is given.
        if (defaultRes != 0) {
            view.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), defaultRes));
        } else {
            view.setImageDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        }
    }

    private String getTypePostFix(boolean isHead) {
        return isHead ? "1" : "0";
    }

    /**
     * Returns null for an empty path or a missing cache directory. The file is named by the MD5 of
     * the path inside a hash-chosen subdirectory that is created on demand.
     */
    private File getCacheFile(String path) {
        File file = null;
        if (!Util.isEmpty(path) && cacheDir != null) {
            int dir = Math.abs(path.hashCode()) % FILE_DIR_NUM;
            File subDir = new File(cacheDir, String.valueOf(dir));
            if (!subDir.exists()) {
                subDir.mkdir();
            }
            String name = Util.getMD5(path);
            file = new File(subDir, name);
        }
        return file;
    }

    // 整个缓存的添加，获取 都要进行同步。避免多线程可能产生的问题
    private synchronized void addToCache(String path, boolean isHead, CacheBitmap bitmap) {
        mMemoryCache.put(Util.getMD5(path + getTypePostFix(isHead)), bitmap);
    }

    private synchronized CacheBitmap getFromCache(String path, boolean isHead) {
        if (!Util.isEmpty(path)) {
            CacheBitmap cache = mMemoryCache.get(Util.getMD5(path + getTypePostFix(isHead)));
            // Guards against an entry whose type differs from the one asked for.
            if (cache != null && cache.isHead == isHead) {
                return cache;
            }
        }
        return null;
    }

    //同步操作
    public synchronized void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Decodes in two passes: bounds first to choose a sample size, then the real decode. A missing
     * file or any exception yields null, which makes getBitmap download.
     */
    private Bitmap getFromLocal(String path, int width, boolean isHead) {
        Bitmap bitmap = null;

        if (!Util.isEmpty(path)) {
            try {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;

                bitmap = BitmapFactory.decodeFile(path, op);
                // A width of 0 falls back to a target of 800.
                op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
                op.inJustDecodeBounds = false;

                // 如果 isHead 为 true 则使用默认设置
                if (!isHead) {
                    // Plain images are forced to ARGB_8888; head images keep the decoder's default
                    // config.
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }

                bitmap = BitmapFactory.decodeFile(path, op);

            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Network paths try the local copy first, then download, save and decode the bytes. Other
     * paths are decoded as local files and rotated by their stored orientation. Head images are
     * made round at the end.
     */
    private Bitmap getBitmap(String path, int width, boolean isHead, long id) {
        Bitmap bitmap = null;

        if (Util.isNetImg(path)) {
            bitmap = null;
            // 从本地获取图片
            File file = null;
            // Any id other than -1 reads and writes the course image location instead of the cache
            // directory.
            if(id != -1){
                file = FileUtils.getCourseImagePath(id,path);
            }else{
                file = getCacheFile(path);
            }
            bitmap = getFromLocal(file.getAbsolutePath(), width, isHead);

            // 本地没有时从网络下载, 并写入本地缓存
            if (bitmap == null) {
                InputStream is = null;
                try {
                    URL imageUrl = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    // Connect times out after 3 s and read after 5 s; failures are only logged and
                    // leave bitmap null.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);
                    is = conn.getInputStream();
                    byte[] data = Util.readInputStream(is);
                    // Bytes are written to disk before decoding so the next request hits the local
                    // copy; if the write fails, decoding still proceeds from memory.
                    if (data != null) {
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(file);
                            os.write(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.flush();
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                        op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
                        op.inJustDecodeBounds = false;
                        // 如果 isHead 为 true 则使用默认设置
                        if (!isHead) {
                            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        }
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);

            op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
            op.inJustDecodeBounds = false;

            // 如果 isHead 为 true 则使用默认设置
            if (!isHead) {
                op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }

            bitmap = BitmapFactory.decodeFile(path, op);
            // 获取旋转的角度
            int degree = BitmapUtils.readPictureDegree(path);
            if (degree != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, degree, true);
            }
        }

        // 头像修改成圆形
        if (bitmap != null && isHead) {
            bitmap = BitmapUtils.createRoundBitmap(bitmap);
        }

        return bitmap;
    }


}
