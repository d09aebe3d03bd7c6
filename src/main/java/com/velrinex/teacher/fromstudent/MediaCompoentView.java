/*
 * A compound view that plays one voice recording through the shared MediaManager, using a
 * play/pause icon, a seek bar, a time label and a progress label. setUrl first looks for a
 * finished local file. If there is none, it either leaves the recording to be streamed, when the
 * exercise screen says not to use the cache, or downloads it to a ".cache" file on a background
 * thread. That thread reports percentages and the result through mHander. Taps toggle between
 * PAUSE and PLAYING, MediaManager calls back onProgressUpdate and onStop, and seek-bar drags
 * pause, seek, show a time popup and then resume.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @describe 播放录音组件
 */
public class MediaCompoentView extends LinearLayout implements MediaManager.OnProgressUpdataListener, SeekBar.OnSeekBarChangeListener {

    /**
     * These state codes are only compared for equality, so all that matters is that the two values
     * differ.
     */
    private static final int PAUSE = 110;
    private static final int PLAYING = 911;
    /**
     * True once filePath names a complete local file; play and pause use it to choose local
     * playback.
     */
    private boolean prepare = false;
    private int state = PAUSE;
    private String url;
    private Context mContext;
    private ImageView button;
    private SeekBar seekBar;
    private TextView time;
    private String filePath;
    private MediaManager mMediaManager;

    private TextView progress;
    private String description = "";
    /**
     * True while a download thread runs, so play does not start a second download; it is cleared
     * on success and on failure.
     */
    private boolean isLoading = false;
    private long courseId;

    private int popupWidth;
    private int popupHeight;
    private int popupBottomPadding;

    /**
     * Message codes: 0 means the download finished, 1 carries a whole percentage in arg1, and -1
     * means the download failed. The no-argument Handler runs on the looper of the thread that
     * built the view.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progress.setText(description);
                    // After a download the progress label also toggles playback, like the icon and
                    // the time label.
                    progress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            changeState();
                        }
                    });
                    // Playback starts here only if state is already PLAYING. A download started
                    // from play leaves state as PAUSE, so by itself it only updates the duration.
                    if (state == PLAYING) {
                        mMediaManager.start(filePath, MediaCompoentView.this, 0);//播放本地录音
                        button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice_pause));
                    }
                    setMediaTime();
                    break;

                case 1:
                    int result = msg.arg1;
                    progress.setText(result + "%");
                    break;
                case -1:
                    // Clearing the flag lets a later tap call setUrl again and retry the download.
                    isLoading = false;
                    seekBar.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    progress.setText(description);
                    T.showShort(mContext, getResources().getString(R.string.net_work_error));
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Duration in whole seconds shown in the time label. It is filled from the file's metadata or
     * from the total reported in onProgressUpdate.
     */
    private int length = 0;

    public MediaCompoentView(Context context) {
        this(context, null);
    }

    public MediaCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Popup size and gap in pixels, used to place the drag-time popup in onProgressChanged.
        popupWidth = (int) getResources().getDimension(R.dimen.media_popup_width);
        popupHeight = (int) getResources().getDimension(R.dimen.media_popup_height);
        popupBottomPadding = (int) getResources().getDimension(R.dimen.size_3dip);

        View view = LayoutInflater.from(context).inflate(R.layout.compoent_voice_view, this, true);
        button = (ImageView) view.findViewById(R.id.voice_btn);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // A maximum of 1000 matches the per-mille progress that MediaManager reports and that its
        // seekTo expects.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        time = (TextView) view.findViewById(R.id.time);
        progress = (TextView) view.findViewById(R.id.progress);

        // One player is shared by every instance, and MediaManager.start stops the previous
        // listener when a different view starts playing.
        mMediaManager = MediaManager.getInstance();

        // The icon, the time label and the whole inflated view all toggle playback.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeState();
            }
        });

        time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeState();
            }
        });

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeState();
            }
        });
    }

    public void setDescription(String description) {
        // The text is shown now and also kept, so it can be restored after a download, after a
        // failure and in onStop.
        progress.setText(description);
        this.description = description;
    }

    /**
     * @param url      音频地址
     * @param courseId 课程id
     * @describe 设置播放录音url
     */
    public synchronized void setUrl(String url, final long courseId, long duration) {
        // url and courseId are stored so that play can call setUrl again after a failed download.
        this.url = url;
        this.courseId = courseId;
        // 先判断本地是否存在文件
        File file = FileUtils.getCourseVoicePath(courseId, url);
        // A file already present at the course path is complete, because downloads reach that path
        // only by a rename, so it plays locally.
        if (file.exists()) {
            filePath = file.getAbsolutePath();
            prepare = true;
            setMediaTime();
        } else {
            //从习题的统计图(正确率统计计算)，来判断是否从网络缓存(流)中拿就  视频
            if (ExerciseActivity.getInstance() != null && !ExerciseActivity.getInstance().isGetCache()) {

                // The duration arrives in milliseconds; for example, 65000 becomes 65 seconds. A
                // value of 0 leaves the label unchanged.
                if (0 != duration) {
                    time.setText(Util.getSecondFormat((duration / 1000), false));
                }
                // prepare stays false here, so play streams the url in mode 1 and does not
                // download it.
                return;
            }
            // Writing to a sibling ".cache" file and renaming it only after a full read keeps
            // partial data away from the path checked by file.exists().
            final File cacheFile = new File(file.getAbsolutePath()+".cache");
            // 下载录音到本地
            isLoading = true;
            // The seek bar is hidden while the progress label shows the percentage.
            seekBar.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream output = null;
                    try {

                        URL url1 = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();

                        InputStream input = conn.getInputStream();
                        int fileLength = conn.getContentLength();


                        // Removes a partial file left by an earlier failed download before writing
                        // again.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }

                        output = new FileOutputStream(cacheFile);
                        byte data[] = new byte[1024];
                        int total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // 已下载大小
                            total += count;
                            // 写入文件
                            output.write(data, 0, count);
                            // For example, 512 bytes read out of 2048 gives 25.0, which is sent as
                            // arg1 = 25; one message is sent for each block read.
                            double res = ((total * 1.0) / fileLength) * 100;
                            android.os.Message msg = mHander.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = (int) res;
                            mHander.sendMessage(msg);
                        }
                        output.flush();
                        input.close();
                        conn.disconnect();
                        isLoading = false;
                        // The finished file is moved to the path that the next setUrl checks.
                        cacheFile.renameTo(file);
                        cacheFile.delete();
                        // These fields are set before message 0 is posted, and the handler's case
                        // 0 uses them.
                        filePath = file.getAbsolutePath();
                        prepare = true;
                        mHander.sendEmptyMessage(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including connection or write errors, resets the UI through
                        // message -1. The cache file is overwritten on the next attempt.
                        mHander.sendEmptyMessage(-1);
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private void changeState() {
        // The action depends only on state, so the icon, the time label and the view all toggle
        // the same way.
        if (state == PAUSE) {
            play();
        } else {
            pause();
        }
    }

    /**
     * 播放
     */
    private void play() {
        // Playback is refused while MediaManager is recording.
        if (MediaManager.getInstance().isRecording()) {
            T.showShort(AppApplication.getInstance(), "正在录音，请先完成录音。");
            return;
        }
        // There are three cases: a finished local file, streaming mode, or, otherwise, starting a
        // download.
        if (prepare) {//本地
            state = PLAYING;
            button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice_pause));
            mMediaManager.start(filePath, this, 0);
            seekBar.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        } else if (ExerciseActivity.getInstance() != null && !ExerciseActivity.getInstance().isGetCache()) {  //统计图
            state = PLAYING;
            button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice_pause));
            // Mode 1 makes MediaManager treat the string as a URI and not as a file path.
            mMediaManager.start(url, this, 1);
            seekBar.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        } else {
            // A download is started only if none is running and a url is known. state is not
            // changed here.
            if (!isLoading && null != url) {
                setUrl(url, courseId, 0);
            }
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        state = PAUSE;
        button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice));
        // && binds tighter than ||, so the manager is paused only for a local file or in streaming
        // mode. While downloading, this view has nothing playing.
        if (prepare || ExerciseActivity.getInstance() != null && !ExerciseActivity.getInstance().isGetCache()) {
            mMediaManager.pause();
        }
    }

    @Override
    public void onProgressUpdate(int progress, long total) {
        seekBar.setProgress(progress);
        // total is in milliseconds and length is in seconds. For a 65400 ms clip the test passes
        // on each tick, and (int) total / 1000 gives 65.
        if (total > length) {
            length = (int) total / 1000;
            time.setText(Util.getSecondFormat(length, false));
        }

    }

    @Override
    public void onStop() {
        // Resets the view to idle. MediaManager calls this on stop, on completion, on error and
        // when recording blocks a start.
        seekBar.setProgress(0);
        state = PAUSE;
        button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice));
        progress.setText(description);
        seekBar.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    private void setMediaTime() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // The duration metadata is a string in milliseconds; for example, "65400" gives length
            // 65. Errors such as a missing file are ignored and leave the label unchanged.
            mmr.setDataSource(filePath);
            String str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (str != null && !str.equals("")) {
                length = Integer.parseInt(str) / 1000;
                time.setText(Util.getSecondFormat(length, false));
            }
        } catch (Exception e) {
        }
    }

    /**
     * These popup fields are created on the first drag by initTimeWindow.
     */
    private TextView popupTime;
    private View popupView;
    private PopupWindow mTimeWind;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Calls to setProgress from onProgressUpdate are ignored here, so
        // they do not seek back into the player.
        if (fromUser) {
            int[] location = new int[2];
            seekBar.getLocationInWindow(location);
            // Per-mille progress is turned into milliseconds; for example, 250 on an 80000 ms clip
            // seeks to 20000.
            int duration = mMediaManager.seekTo(progress);
            // The first drag creates and shows the popup, and later drags show it again if it was
            // dismissed.
            if (mTimeWind == null) {
                initTimeWindow();
            } else if (!mTimeWind.isShowing()) {
                mTimeWind.showAtLocation(this, Gravity.TOP, location[0], 0);
            }
            popupTime.setText(Util.getSecondFormat((duration / 1000), false));
            // The integers truncate. With a seek bar 600 wide, a popup 100 wide and progress 500,
            // x = (600 - 50) * 500 / 1000 - 300 = -25. y puts the popup above the bar by its
            // height, a third of this view's height and the padding.
            mTimeWind.update(((seekBar.getWidth() - popupWidth / 2) * progress / 1000) - seekBar.getWidth() / 2, location[1] - popupHeight - getHeight() / 3 - popupBottomPadding, popupWidth, popupHeight);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The manager pauses playback for the drag, and the icon switches to play.
        mMediaManager.setIsTrackingTouch(true);
        state = PAUSE;
        button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mMediaManager.setIsTrackingTouch(false);
        // mTimeWind is still null if the touch ended before any user progress change; the catch
        // absorbs that.
        try {
            mTimeWind.dismiss();
        } catch (Exception e) {
        }
        // setIsTrackingTouch(false) has already asked the manager to resume, so the icon switches
        // to pause.
        state = PLAYING;
        button.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice_pause));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reach the parent; the view's own click listener still runs.
        super.onTouchEvent(event);
        return true;
    }

    @SuppressWarnings("deprecation")
    private void initTimeWindow() {
        // The popup is focusable and outside-touchable, and it has an empty BitmapDrawable
        // background, which older platform versions need for outside touches to dismiss it.
        popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_media_time, null);
        mTimeWind = new PopupWindow(popupView, popupWidth, popupHeight, true);
        popupTime = (TextView) popupView.findViewById(R.id.popup_time);
        mTimeWind.setOutsideTouchable(true);
        mTimeWind.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        seekBar.getLocationInWindow(location);
        mTimeWind.showAtLocation(this, Gravity.TOP, location[0], 0);
        mTimeWind.update();
    }
}
