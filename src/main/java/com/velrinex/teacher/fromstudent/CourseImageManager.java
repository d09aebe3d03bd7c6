/*
 * Loads course images into ImageViews from local paths, or from network URLs that are saved to a
 * per-course file, and keeps decoded bitmaps in a memory LRU cache keyed by an MD5 of the path
 * plus a type postfix. fetchCourseImage runs on the main thread. It shows a cached bitmap that is
 * wide enough at once; otherwise it joins an existing ImageLoader for the same key, or registers a
 * new one and queues a Task. Each Task decodes in getBitmap on a pool thread, then posts back to
 * mHandler to cache the result, take its loader out of mInFlightRequests and hand the bitmap or
 * GIF file to every waiting view. Each view's tag holds the loader it waits on, which is how
 * cancelImage and repeat fetches find it.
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Caches course images in memory and loads them on a two-thread pool. Loads of the same path and
 * type are shared, so the first request runs one task and later requests only add their view.
 * mInFlightRequests is a plain HashMap, so it is touched only from fetchCourseImage and
 * cancelImage, which both require the main thread, from cancelTask and from the runnable posted to
 * mHandler.
 */
public class CourseImageManager {

    /**
     * Created lazily by getInstance, whose class-level lock makes concurrent first calls share a
     * single instance.
     */
    private static CourseImageManager mInstance = null;

    /**
     * Values are CacheBitmap objects, so a GIF entry with a null bitmap still holds a key but
     * counts 0 bytes.
     */
    private LruCache<String, CacheBitmap> mMemoryCache;
    private ExecutorService mImageThreadPool = null;
    /**
     * Maps path plus type postfix to the loader collecting views for that load. An entry lives
     * from the first fetch until one of three things removes it: the Task's posted runnable,
     * cancelTask, or the cancellation of its last view.
     */
    private HashMap<String, ImageLoader> mInFlightRequests = new HashMap<>();
    private Handler mHandler;
    /**
     * Pool threads append every network path they load here, repeats included, hence the
     * synchronized wrapper.
     */
    private List<String> courseImageKeys;

    private CourseImageManager() {
        mHandler = AppApplication.getmHandler();
        // The cache budget is an eighth of the heap limit, in bytes; a 256 MB limit gives 32 MB.
        // sizeOf below also reports bytes, so the two units agree.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int mCacheSize = maxMemory / 8;
        courseImageKeys = Collections.synchronizedList(new ArrayList<String>());
        mMemoryCache = new LruCache<String, CacheBitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, CacheBitmap value) {
                if (value == null || value.bitmap == null)
                    return 0;

                // Bytes per row times rows: a 1000x800 ARGB_8888 bitmap has 4000-byte rows, so it
                // counts 3,200,000 bytes, and about ten fit in the 32 MB example.
                return value.bitmap.getRowBytes() * value.bitmap.getHeight();
            }
        };
    }

    public static synchronized CourseImageManager getInstance() {
        if (null == mInstance) {
            mInstance = new CourseImageManager();
        }

        return mInstance;
    }

    private void checkLocalCache() {
    }

    private ExecutorService getThreadPool() {

        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    // Core and maximum size are both 2, so tasks beyond the two running ones wait
                    // in this queue. They leave it in Task.compareTo order rather than arrival
                    // order. The pool is built again after cancelTask nulls it.
                    PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(10);
                    mImageThreadPool = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, queue);
                }
            }
        }
        return mImageThreadPool;
    }

    public synchronized void cancelTask() {
        if (mImageThreadPool != null) {
            // shutdownNow interrupts running tasks and drops queued ones, and their loads leave the
            // in-flight map. The next fetch creates a fresh pool.
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
            mInFlightRequests.clear();
        }
    }

    /**
     * Detaches the view from the load it waits on, if any, and clears its tag. When it was the
     * last view, the load leaves the in-flight map, so a later fetch starts a new one. The queued
     * or running Task itself keeps going.
     */
    public void cancelImage(ImageView view, boolean isHead) throws Exception {

        if (Looper.myLooper() != Looper.getMainLooper())
            throw new Exception("method cancelImage should run on main thread");

        ImageLoader il = (ImageLoader) view.getTag();
        if (il != null) {
            removeViewFromImageLoader(il, view, isHead);
            view.setTag(null);
        }
    }

    /**
     * Acts only when the loader's type matches isHead. The two-argument remove drops the map entry
     * only while it still points at this loader, so a newer loader under the same key stays.
     */
    private void removeViewFromImageLoader(ImageLoader il, ImageView view, boolean isHead) {
        if (il.isHead == isHead) {
            if (il.cancelView(view)) {
                mInFlightRequests.remove(il.getKey(), il);
            }
        }
    }

    /**
     * Must run on the main thread because it reads and writes mInFlightRequests and view tags
     * without locking. width is the requested decode width, with 0 meaning none. courseId picks
     * the local cache file, and courseId with coursePageId names the GIF group.
     */
    public void fetchCourseImage(ImageView view, String path, int width, int defaultBitmapId, long courseId, long coursePageId) throws Exception {

        if (Looper.myLooper() != Looper.getMainLooper())
            throw new Exception("method fetchImage should run on main thread");

        // Fixed to false, so every request made here uses postfix "0" and never produces a round
        // head bitmap.
        boolean isHead = false;

        if (view != null) {

            ImageLoader il = (ImageLoader) view.getTag();

            boolean emptyPath = TextUtils.isEmpty(path);

            // An empty path detaches the view from any pending load and shows the default
            // drawable, when one is given, instead of loading anything.
            if (emptyPath) {
                if (il != null) {
                    removeViewFromImageLoader(il, view, isHead);
                }
                view.setTag(null);
                if (defaultBitmapId != 0)
                    view.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), (defaultBitmapId)));
                return;
            }

            // The view already waits on the live load for this same path and type, so nothing
            // changes. Once that load finishes, its loader leaves the map, this check fails, and
            // the next call goes on to the cache.
            if (il != null && il.checkKey(path, isHead) && mInFlightRequests.get(il.getKey()) == il) {
                return;
            }

            if (il != null) {
                removeViewFromImageLoader(il, view, isHead);
            }

            // Any cached bitmap is shown at once, even one decoded for a smaller width.
            CacheBitmap cache = getFromCache(path, isHead);
            if (cache != null && cache.bitmap != null) {
                view.setImageBitmap(cache.bitmap);
                // The cached copy suffices when it was requested at the same width or a wider one.
                // Cached 400 with requested 300 returns here; requested 0 against cached 400 falls
                // through and reloads; cached 0 with requested 0 returns.
                if (width == cache.width || (width != 0 && width <= cache.width)) {
                    view.setTag(null);
                    return;
                }
            }

            // Another view already started this load, so this view joins its loader and later
            // receives the same result.
            if (mInFlightRequests.containsKey(path + getTypePostFix(isHead))) {
                ImageLoader il2 = mInFlightRequests.get(path + getTypePostFix(isHead));
                il2.addView(view);
                view.setTag(il2);
            } else {
                ImageLoader il2 = new ImageLoader(path, isHead);
                mInFlightRequests.put(path + getTypePostFix(isHead), il2);
                il2.addView(view);
                view.setTag(il2);

                // The loader is registered before the task is queued, so a second fetch for the
                // same key in the meantime joins it instead of loading twice.
                getThreadPool().execute(new Task(path, width, isHead, courseId, coursePageId));
            }
        }

        // Reached after joining or starting a load. The placeholder, or white when no id is given,
        // replaces whatever the view showed, including a cached bitmap set above, until the Task
        // delivers.
        try {
            if (defaultBitmapId != 0)
                view.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), (defaultBitmapId)));
            else
                view.setImageDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The cache key is the MD5 of the same path-plus-postfix string that keys the in-flight map.
     */
    private synchronized void addToCache(String path, boolean isHead, CacheBitmap bitmap) {
        mMemoryCache.put(Util.getMD5(path + getTypePostFix(isHead)), bitmap);
    }

    private synchronized CacheBitmap getFromCache(String path, boolean isHead) {
        if (!Util.isEmpty(path)) {
            CacheBitmap bitmap = mMemoryCache.get(Util.getMD5(path + getTypePostFix(isHead)));
            // The stored isHead is checked again, so an entry of the other type counts as a miss.
            if (bitmap != null && bitmap.isHead == isHead) {
                return bitmap;
            }
        }
        return null;
    }

    public synchronized void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Returns the next byte, -1 at end of stream, or 0 when the read fails, so a short file yields
     * filler characters instead of an exception.
     */
    protected int read(BufferedInputStream in) {
        int curByte = 0;
        try {
            curByte = in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return curByte;
    }

    /**
     * Decodes a file already on disk into the given CacheBitmap and returns it. A GIF keeps a null
     * bitmap, because only the bounds pass runs for it, and is later shown from its file. Any
     * failure, such as a missing file, is printed and leaves the fields as they were.
     */
    private CacheBitmap getFromLocal(CacheBitmap bitmap, String path, int width, boolean isHead) {

        BufferedInputStream in;

        boolean empty = Util.isEmpty(path);

        try {
            if (!empty) {
                in = new BufferedInputStream(new FileInputStream(path));

                // read the file header to detect GIF files
                String id = "";

                // Reads the first six bytes as characters. GIF files begin with "GIF", so this
                // catches GIFs even when the decoder reports another mime type or none.
                for (int i = 0; i < 6; i++) {
                    id = id + (char) read(in);
                }

                try {
                    in.close();
                } catch (Exception e) {

                }

                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this only fills outWidth, outHeight and
                // outMimeType, and the returned bitmap is null.
                bitmap.bitmap = BitmapFactory.decodeFile(path, op);

                // The target passed is the requested width, or 800 when the request gave 0.
                op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
                if ((op.outMimeType != null && op.outMimeType.equals("image/gif")) || (id != null && id.contains("GIF"))) {
                    op.inJustDecodeBounds = false;
                    bitmap.ifGif = true;
                } else {
                    bitmap.ifGif = false;
                    op.inJustDecodeBounds = false;
                    if (!isHead)
                        op.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    bitmap.bitmap = BitmapFactory.decodeFile(path, op);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Runs on a pool thread. For a network path, a readable local copy is used as is; the image is
     * downloaded, written to the per-course file and decoded from memory only when decoding gave
     * nothing and no file exists. Any other path is decoded straight from disk. Head images are
     * made round last. Failures are printed and leave a CacheBitmap with a null bitmap.
     */
    private CacheBitmap getBitmap(String path, int width, boolean isHead, long courseId) {

        CacheBitmap bitmap = new CacheBitmap(null, 0, false);

        InputStream is = null;

        BitmapFactory.Options op;

        if (Util.isNetImg(path)) {
            File localCacheFile;
            localCacheFile = FileUtils.getCourseImagePath(courseId, path);

            courseImageKeys.add(path);

            bitmap = getFromLocal(bitmap, localCacheFile.getAbsolutePath(), width, isHead);
            bitmap.file = localCacheFile;

            // An existing file that failed to decode, or that holds a GIF, is not downloaded
            // again.
            if (bitmap.bitmap == null && !localCacheFile.exists()) {

                URL imageurl;
                try {
                    imageurl = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
                    // Connecting gives up after 3 s and each read after 5 s; the resulting
                    // IOException is caught below and leaves the result empty.
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(5000);
                    is = conn.getInputStream();

                    Map<String, List<String>> map = conn.getHeaderFields();

                    byte[] data = Util.readInputStream(is);
                    FileOutputStream fos = null;

                    // A GIF response is only saved, not decoded; the views later play it from the
                    // file.
                    if (data != null && map.get("Content-Type") != null && map.get("Content-Type").toString().contains("image/gif")) {

                        try {
                            fos = new FileOutputStream(localCacheFile);
                            fos.write(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        bitmap.ifGif = true;
                        bitmap.file = localCacheFile;

                    } else if (data != null) {
                        bitmap.ifGif = false;
                        try {
                            fos = new FileOutputStream(localCacheFile);
                            fos.write(data);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.flush();
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        // Bounds come from the downloaded bytes rather than the file just written,
                        // so a failed write still leaves a decoded bitmap.
                        BitmapFactory.decodeByteArray(data, 0, data.length, op);

                        op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
                        op.inJustDecodeBounds = false;

                        if (!isHead)
                            op.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        bitmap.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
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

            op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            bitmap.bitmap = BitmapFactory.decodeFile(path, op);

            op.inSampleSize = BitmapUtils.computeSampleSize(op.outWidth, op.outHeight, width == 0 ? 800 : width, -1);
            if (op.outMimeType != null && op.outMimeType.equals("image/gif")) {
                op.inJustDecodeBounds = false;
                bitmap.ifGif = true;
                bitmap.file = new File(path);
            } else {
                bitmap.ifGif = false;
                op.inJustDecodeBounds = false;
                if (!isHead)
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;

                bitmap.bitmap = BitmapFactory.decodeFile(path, op);
                // Only local, non-GIF files reach this step. A nonzero degree from
                // readPictureDegree replaces the decoded bitmap with the result of rotateBitmap.
                int degree = BitmapUtils.readPictureDegree(path);
                if(degree!=0)
                    bitmap.bitmap = BitmapUtils.rotateBitmap(bitmap.bitmap,degree,true);
            }

        }

        // Rounding follows every decode path, so it applies alike to downloaded, saved and local
        // images. GIFs have a null bitmap and skip it.
        if (bitmap.bitmap != null && isHead) {
            bitmap.bitmap = BitmapUtils.createRoundBitmap(bitmap.bitmap);
        }

        return bitmap;
    }

    private String getTypePostFix(boolean isHead) {
        return isHead ? "1" : "0";
    }

    /**
     * width holds the width the load was requested with, not the decoded size. fetchCourseImage
     * compares against it on a cache hit.
     */
    class CacheBitmap {
        public File file;
        public boolean ifGif = false;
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
     * Groups every view waiting on one load. key holds the bare path, and getKey adds the type
     * postfix to match the keys of mInFlightRequests.
     */
    class ImageLoader {
        public String key;
        public boolean isHead;
        public ArrayList<ImageView> mViews = new ArrayList<>();

        public ImageLoader(String key, boolean isHead) {
            this.key = key;
            this.isHead = isHead;
        }

        public String getKey() {
            return key + getTypePostFix(isHead);
        }

        public boolean checkKey(String tKey, boolean isHead) {
            if (!Util.isEmpty(key) && !Util.isEmpty(tKey) && key.equals(tKey) && this.isHead == isHead) {
                return true;
            }
            return false;
        }

        public List<ImageView> getViews() {
            return mViews;
        }

        public void clearViews() {
            mViews.clear();
        }

        /**
         * Returns true when no views remain, including when the view was never in an already empty
         * list; callers then drop the loader from the map.
         */
        public boolean cancelView(ImageView view) {
            int index = mViews.indexOf(view);
            if (index >= 0) {
                mViews.remove(index);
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
     * Carries one request's parameters to a pool thread. exe_time records when the task was
     * created so the priority queue can order waiting tasks.
     */
    class Task implements Runnable, Comparable<Task> {

        private String exe_path;
        private int exe_width;
        private boolean exe_ishead;
        private long exe_time;
        private long exe_courseId;
        private long exe_coursePageId;
        private CacheBitmap bitmap;

        public Task(String path, int maxWidth, boolean ishead, long courseId, long coursePageId) {
            exe_path = path;
            exe_width = maxWidth;
            exe_ishead = ishead;
            exe_time = System.currentTimeMillis();
            exe_courseId = courseId;
            exe_coursePageId = coursePageId;
        }

        public long getExeTime() {
            return exe_time;
        }

        @Override
        public void run() {
            if (!Util.isEmpty(exe_path)) {
                // The decode runs here on the pool thread. The cache, the in-flight map and the
                // views are touched only inside the runnable posted to mHandler.
                bitmap = getBitmap(exe_path, exe_width, exe_ishead, exe_courseId);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Cached even when bitmap.bitmap is null. sizeOf counts such an entry as 0
                        // bytes, and fetchCourseImage treats it as a miss because it needs a
                        // non-null bitmap.
                        addToCache(exe_path, exe_ishead, new CacheBitmap(bitmap.bitmap, exe_width, exe_ishead));

                        // Views cancelled before this point are no longer in the loader's list and
                        // receive nothing.
                        ImageLoader il = mInFlightRequests.remove(exe_path + getTypePostFix(exe_ishead));
                        if (il != null) {
                            for (ImageView view : il.getViews()) {
                                if (view != null) {
                                    // A GIF goes only to GifImageView instances, which play the
                                    // file and are registered with GifManager under
                                    // "courseId_pageId". A plain ImageView gets nothing for a GIF,
                                    // because the GIF's bitmap is null.
                                    if (bitmap.ifGif && (view instanceof GifImageView)) {
                                        try {
                                            ((GifImageView) view).setFile(bitmap.file);
                                            GifManager.getInstance().addImage(exe_courseId + "_" + exe_coursePageId, ((GifImageView) view));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (bitmap.bitmap != null) {
                                            try {
                                                view.setImageBitmap(bitmap.bitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            // View tags still point at this loader, which is no longer in
                            // flight, so fetching the same path again loads it anew.
                            il.clearViews();
                        }
                    }
                });
            }
        }

        @Override
        public int compareTo(Task another) {
            // Orders newer tasks first. With this at 100 and another at 200 it returns 1, so the
            // older task sorts after, and the queue, which takes its least element, runs the most
            // recent request next. Equal times give 0, and a null argument gives -1.
            return another != null && this.exe_time <= another.getExeTime() ? this.exe_time < another.getExeTime() ? 1 : 0 : -1;
        }
    }
}
