/*
 * Full-screen viewer for one image, given by the url extra and optionally tied to a course.
 * onCreate works out the cache file, then a background thread loads the bytes from that file or
 * over HTTP, decodes a bitmap scaled for the stored screen width, and posts a result code to a
 * Handler on the main thread. Code 0 shows the bitmap, or for a gif hands the cache file to the
 * PhotoView; code 1 shows a failure toast and finishes 200 ms later. Bitmaps fetched from the
 * network are written back to the cache as PNG.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.utils.BitmapUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class BigImageActivity extends StudentBaseActivity {

    private String url,preUrl;
    private boolean fromNet = false;
    private long courseId;
    private boolean isGif = false;
    private Bitmap mBitmap;
    private PhotoView imageView;
    private File mFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);

        className = "浏览大图页";
        pageType = 1;
        Intent intent = getIntent();
        preUrl = intent.getStringExtra("preUrl");
        url = intent.getStringExtra("url");
        // -1 means no course: the image then uses the general cache, and otherwise the course's
        // image path.
        courseId = intent.getLongExtra("courseId", -1);
        imageView = (PhotoView) findViewById(R.id.photoview);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
                overridePendingTransition(R.anim.anim_no_anim, R.anim.anim_no_anim);
            }
        });

        if (courseId == -1) {
            File file = new File(AppApplication.getInstance().getFilesDir(), "cache");
            if (!file.exists()) {
                file.mkdir();
            }
            if(!Util.isEmpty(url) && file!=null) {
                // spread cached images over 20 subdirectories
                int dirnum=Math.abs(url.hashCode())%20;
                File cacheDirFile = new File(file,String.valueOf(dirnum));
                if(!cacheDirFile.exists()){
                    cacheDirFile.mkdir();
                }
                mFile = new File(cacheDirFile, Util.getMD5(url));
            }
        } else {
            mFile = FileUtils.getCourseImagePath(courseId, url);
        }
        // Loading runs off the main thread because getImage may do network I/O. Results come back
        // only through connectHanlder.
        new Thread(connectNet).start();
    }

    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                saveFile(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable connectNet = new Runnable() {
        @Override
        public void run() {
            try {
                byte[] data = getImage(url);
                if (data != null) {
                    int width = FileConfig.Instance().getValue("last_login", "screen_width", 800);
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // This first pass reads only the dimensions and the MIME type. No bitmap is
                    // returned, so mBitmap is null at this point.
                    op.inJustDecodeBounds = true;
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                    int w = op.outWidth;
                    int h = op.outHeight;
                    if (width == 0) {
                        width = 800;
                    }
                    // inSampleSize comes from the decoded size and the target width; a stored
                    // width of 0 has just been replaced by 800.
                    op.inSampleSize = BitmapUtils.computeSampleSize(w, h, width, -1);
                    op.inJustDecodeBounds = false;
                    // A gif is not decoded here; it is shown later straight from mFile, which
                    // holds the cached gif bytes. If the bytes are not a decodable image,
                    // outMimeType is null and the exception ends in the catch, which sends code 1.
                    if (op.outMimeType.equals("image/gif")) {
                        op.inJustDecodeBounds = false;
                        isGif = true;
                    } else {
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
                    }
                    connectHanlder.sendEmptyMessage(0);
                } else {
                    // getImage returns null for a network gif after writing it to mFile, so isGif
                    // tells that case apart from a failed fetch or a non-200 response.
                    if (isGif) {
                        connectHanlder.sendEmptyMessage(0);
                    } else {
                        connectHanlder.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                connectHanlder.sendEmptyMessage(1);
            }
        }
    };

    private Handler connectHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isGif) {
                        try {
                            imageView.isCanDoubleTap(false);
                            imageView.setFile(mFile);
                        } catch (Exception e) {
                            connectHanlder.sendEmptyMessage(1);
                        }
                    } else {
                        if (mBitmap != null) {
                            imageView.setImageBitmap(mBitmap);
                            if (fromNet) {
                                new Thread(saveFileRunnable).start();
                            }
                        }
                    }
                    break;
                case 1:
                    T.showShort(BigImageActivity.this, getResources().getString(R.string.load_fail));
                    connectHanlder.sendEmptyMessageDelayed(2, 200);
                    break;
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
            // This runs after every message, so the progress view is hidden on success, on failure
            // and on finish alike.
            findViewById(R.id.progress).setVisibility(View.GONE);
        }
    };

    public byte[] getImage(String path) throws Exception {
        byte[] data = null;
        // A cached file is used before the network and clears fromNet, so the handler does not
        // save it again.
        if (mFile.exists()) {
            fromNet = false;
            InputStream inputStream = new FileInputStream(mFile);
            data = readStream(inputStream);
        } else {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();
            // Any status other than 200 leaves data null, which the caller reports as a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> map = conn.getHeaderFields();
                fromNet = true;
                // gifs are written straight to the cache file and shown from there
                if (map.get("Content-Type") != null && map.get("Content-Type").toString().contains("image/gif")) {
                    isGif = true;
                    // Written beside the cache file and renamed once whole, so a broken download
                    // is never taken for a cached gif.
                    File cacheFile = new File(mFile.getAbsolutePath() + ".cache");
                    OutputStream output = new FileOutputStream(cacheFile);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inStream.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    inStream.close();
                    cacheFile.renameTo(mFile);
                } else {
                    data = readStream(inStream);
                }
            }
        }
        return data;
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * PNG ignores the quality value 100 and stores the already downsampled bitmap losslessly, so
     * later views read this smaller copy from the cache.
     */
    public void saveFile(Bitmap bm) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile));
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isGif) {
            imageView.clear();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.anim_no_anim);
    }
}
