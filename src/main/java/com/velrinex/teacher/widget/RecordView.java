/*
 * Records microphone audio through a ready, three-second countdown, recording and complete cycle,
 * plays the result back, and then deletes it or saves it as a database record for upload.
 * clickRecord moves recordState forward, RecordCountDownTimer starts the recorder when it ends,
 * and setRecordViewOkByState redraws every panel for the new state; recordMediaPath,
 * recordStartTime and recordState carry the recording between these steps. While recording, a
 * background task redraws the elapsed time, a handler polls the microphone level every 200 ms, and
 * one check 200 ms after start undoes the recording if the file stays empty. Saved records are
 * uploaded by binding a service per record, and a database listener keeps an error icon showing
 * while records wait for upload. releaseResourse resets whatever state is active and stops
 * listening, and unbind releases the upload connections.
 */
package com.velrinex.teacher.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.velrinex.teacher.R;
import com.velrinex.teacher.activity.UploadAudioListActivity;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.constants.AppConstants;
import com.velrinex.teacher.db.RecordMedia;
import com.velrinex.teacher.db.helper.RecordMediaDaoHelper;
import com.velrinex.teacher.listener.RecordMediaDaoListener;
import com.velrinex.teacher.network.ActivityHandler;
import com.velrinex.teacher.service.JdxkService;
import com.velrinex.teacher.service.JdxkServiceConnection;
import com.velrinex.teacher.task.GetReadyUploadListTask;
import com.velrinex.teacher.utils.AppUtil;
import com.velrinex.teacher.utils.DateUtil;
import com.velrinex.teacher.utils.DialogUtil;
import com.velrinex.teacher.utils.FileUtil;
import com.velrinex.teacher.utils.KeyBoardUtil;
import com.velrinex.teacher.utils.Log;
import com.velrinex.teacher.utils.NetUtil;
import com.velrinex.teacher.utils.SharedPrefHelper;
import com.velrinex.teacher.utils.StartActivityHelper;
import com.velrinex.teacher.utils.StringUtils;
import com.velrinex.teacher.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in must be an Activity: hasRecordPermission and showCompleteDialog cast it to
 * one.
 */
public class RecordView extends RelativeLayout implements View.OnClickListener,RecordMediaDaoListener {

    /**
     * Digit shown when the countdown begins; RecordCountDownTimer counts down from it.
     */
    public static final int RECORD_COUNTDOWN_TIME_TEXT = 3;
    /**
     * Countdown length in ms. With 1000 ms ticks the timer ticks at about 3200, 2200 and 1200 ms
     * left, and the spare 200 ms runs out before a fourth tick, so onFinish follows the third.
     */
    public static final int RECORD_COUNTDOWN_TIME = 3200;
    public static final int RECORD_COUNTDOWN_PER_TIME = 1000;
    /**
     * Delay in ms after the recorder starts before mCheckIfRecordHandler checks that the file has
     * grown.
     */
    public static final int CHECK_RECORD_PERMISSION_SPACE = 200;
    /**
     * Interval in ms between microphone level samples in updateMicStatus.
     */
    public static final int RECORD_SPACE = 200;
    /**
     * Divisor applied to the recorder's peak amplitude before the level is turned into decibels.
     */
    public static final int RECORD_BASE = 600;
    /**
     * Values of recordState; clickRecord moves through them and setRecordViewOkByState draws each
     * one.
     */
    public static final int STATE_RECORD_READY = 0;
    public static final int STATE_RECORD_COUNTDOWN = 1;
    public static final int STATE_RECORD_ING = 2;
    public static final int STATE_RECORD_COMPLETE = 3;

    /**
     * Values of playState, toggled by clickPlay and reset when playback completes.
     */
    public static final int STATE_PLAY_READY = 0;
    public static final int STATE_PLAY_ING = 1;

    private Context context;

    private TextView mCountDownTV;
    private ImageView mTipIV;

    private ImageView mRecordIV;
    private RelativeLayout mTimeLY;
    private RecordAnimationView mRecordAV;
    private TextView mTimeTV;

    private LinearLayout mPlayLY;
    private ImageView mPlayIV;
    private TextView mPlayTimeTV;

    private LinearLayout mActionLY;
    private ImageView mListIV;
    private ImageView mErrorIV;
    private ImageView mRefreshIV;

    private LinearLayout mCompleteLY;
    private ImageView mCompleteIV;
    private TextView mCompleteTV;

    /**
     * Only one countdown runs at a time: startRecordCountDownTask cancels the previous timer
     * before replacing it.
     */
    private RecordCountDownTimer recordCountDownTimer;
    /**
     * Created anew by each startRecord and stopped by stopRecord.
     */
    private RecordTimeShowTask recordTimeShowTask;
    private GetReadyUploadListTask getReadyUploadListTask;

    /**
     * Wall-clock time when the recorder started; the elapsed-time text and recordLength subtract
     * it from the current time.
     */
    private long recordStartTime = 0;

    private int recordState = STATE_RECORD_READY;
    private int playState = STATE_PLAY_READY;
    /**
     * Path of the latest recording, set in startRecord; it is deleted on re-record, on delete in
     * the dialog or by releaseResourse, and stored with the record on upload.
     */
    private String recordMediaPath;
    /**
     * Recording length in ms, fixed when the user stops recording.
     */
    private long recordLength;
    /**
     * Course page id captured when recording starts, so the saved record keeps the page that was
     * showing then.
     */
    private long recordCoursePageId;

    /**
     * Non-null only between startRecord and stopRecord; updateMicStatus stops polling once it is
     * null.
     */
    private MediaRecorder mediaRecorder;
    private boolean isSdCardMounted;

    private MediaPlayer mediaPlayer;

    private List<JdxkServiceConnection> services = new ArrayList<JdxkServiceConnection>();  // 多个文件上传服务类句柄

    private ActivityHandler activityHandler;
    private RequestQueue requestQueue;
    private ICourseChangeListener courseChangeListener;
    /**
     * Last connection created by toUploadRecord; every connection is also kept in services.
     */
    private JdxkServiceConnection serviceConnection;
    private JdxkService.JdxkServiceBinder jdxkServiceBinder;

    // 录音时保持屏幕常亮
    public PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Used for inflation from XML; all setup runs here, and the one-argument constructor reaches
     * it through this(context, null).
     */
    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordView(Context context) {
        this(context,null);
        this.context = context;
    }

    /**
     * Creates a full wake lock, which keeps the screen on while held, inflates the views, then
     * registers for database changes and runs one query so the error icon is right from the start.
     */
    private void init() {
        powerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");
        // Not counted, so one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        initView();

        RecordMediaDaoHelper.getInstance().addListener(this);
        recordMediaDatabaseChanged();
    }

    /**
     * When its screen shows again and takes the focus, the view listens again (releaseResourse
     * stopped that when the screen stopped) and sets the error icon. The helper ignores a
     * listener added twice.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            RecordMediaDaoHelper.getInstance().addListener(this);
            recordMediaDatabaseChanged();
        }
    }

    /**
     * Inflates layout_record into this view itself, so every findViewById below searches its
     * children; all five click listeners go to onClick.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_record,this);

        mCountDownTV = findViewById(R.id.tv_countdown_time);
        mTipIV = findViewById(R.id.iv_tip);

        mRecordIV = findViewById(R.id.iv_record);
        mTimeLY = findViewById(R.id.ly_time);
        mRecordAV = findViewById(R.id.record_anim);
        mTimeTV = findViewById(R.id.tv_time);

        mPlayLY = findViewById(R.id.ly_play);
        mPlayIV = findViewById(R.id.iv_play);
        mPlayTimeTV = findViewById(R.id.tv_play_time);

        mActionLY = findViewById(R.id.ly_action);
        mListIV = findViewById(R.id.iv_list);
        mErrorIV = findViewById(R.id.iv_error);
        mRefreshIV = findViewById(R.id.iv_refresh);

        mCompleteLY = findViewById(R.id.ly_complete);
        mCompleteIV = findViewById(R.id.iv_complete);
        mCompleteTV = findViewById(R.id.tv_complete);

        setTipIVHeight();
        setRecordAnimWidth();

        mRecordIV.setOnClickListener(this);
        mPlayIV.setOnClickListener(this);
        mRefreshIV.setOnClickListener(this);
        mListIV.setOnClickListener(this);
        mCompleteIV.setOnClickListener(this);
    }

    /**
     * Stretches the tip image across the view with a height AppUtil computes from the context.
     */
    private void setTipIVHeight() {
        LayoutParams params = (LayoutParams) mTipIV.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = AppUtil.getTipIVHeight(context);
        mTipIV.setLayoutParams(params);
    }

    /**
     * Sizes the level animation to the width AppUtil reports for the elapsed-time text.
     */
    private void setRecordAnimWidth() {
        LinearLayout.LayoutParams recordAnimParams = (LinearLayout.LayoutParams) mRecordAV.getmRecordAnimLayout().getLayoutParams();
        recordAnimParams.width = AppUtil.getViewWidth(mTimeTV);
        mRecordAV.getmRecordAnimLayout().setLayoutParams(recordAnimParams);
    }

    @Override
    public void onClick(View v) {
        // Routes each clickable icon to its handler by view id; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.iv_record:
                clickRecord();
                break;
            case R.id.iv_play:
                clickPlay();
                break;
            case R.id.iv_list:
                clickList();
                break;
            case R.id.iv_refresh:
                clickRefresh();
                break;
            case R.id.iv_complete:
                clickComplete();
                break;
        }
    }

    private void clickList() {
        StartActivityHelper.startActivity(UploadAudioListActivity.class);
    }

    /**
     * With a network, loads the records waiting for upload and starts an upload for each; an empty
     * or null result only shows a toast.
     */
    private void clickRefresh() {
        if (!NetUtil.hasInternet(context)) {
            ToastUtil.show(R.string.network_unavailable);
        } else {
            getReadyUploadListTask = new GetReadyUploadListTask() {
                @Override
                public void onPostExecute(List<RecordMedia> result) {
                    if (result == null || result.size() == 0) {
                        ToastUtil.show(R.string.toast_no_ready_upload);
                    } else {
                        for(RecordMedia recordMedia : result) {
                            // Upload state 1 is set before binding, as uploadRecordMedia does for
                            // Wi-Fi uploads.
                            recordMedia.setUploadState(1);
                            toUploadRecord(recordMedia);
                        }
                    }
                }
            };
            getReadyUploadListTask.execute();
        }
    }

    /**
     * The complete icon is visible only in the complete state, after startRecord set
     * recordMediaPath; a missing file shows a toast instead of the dialog.
     */
    private void clickComplete() {
        File file = new File(recordMediaPath);
        if (!file.exists()) {
            ToastUtil.show(R.string.toast_no_record);
        } else {
            showCompleteDialog();
        }
    }

    /**
     * Asks for a name, prefilled from the saved counter plus one, so a counter of 4 offers the
     * name for number 5. Delete removes the file and returns to ready; upload needs a non-empty
     * name, saves the record and only then raises the counter, so deleting a recording does not
     * use up a number.
     */
    private void showCompleteDialog() {
        final Dialog completeDialog = DialogUtil.makeMiddleDialog(context, R.layout.dialog_middle_upload);
        TextView mTitleTV = completeDialog.findViewById(R.id.tv_title);
        mTitleTV.setText(R.string.text_upload_record);
        final EditText mNameET = completeDialog.findViewById(R.id.et_name);
        mNameET.setText(String.format(context.getString(R.string.text_record_name),SharedPrefHelper.getRecordMediaNum() + 1));
        mNameET.setSelection(mNameET.getText().toString().length());  // 光标置后
        Button mDeleteBT = completeDialog.findViewById(R.id.bt_cancel);
        Button mUploadBT = completeDialog.findViewById(R.id.bt_ok);
        mDeleteBT.setText(context.getString(R.string.common_del));
        mUploadBT.setText(context.getString(R.string.common_upload));
        mDeleteBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recordState = STATE_RECORD_READY;
                setRecordViewOkByState(recordState);
                FileUtil.deleteFile(recordMediaPath);
                KeyBoardUtil.closeKeybord(mNameET,context);
                completeDialog.dismiss();
            }
        });
        mUploadBT.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(mNameET.getText().toString())) {
                    ToastUtil.show(R.string.toast_no_record_name);
                } else {
                    uploadRecordMedia(mNameET.getText().toString());
                    SharedPrefHelper.setRecordMediaNum(SharedPrefHelper.getRecordMediaNum() + 1);
                    KeyBoardUtil.closeKeybord(mNameET,context);
                    completeDialog.dismiss();
                }
            }
        });
        // Shows the dialog only while the hosting activity is not finishing, then opens the
        // keyboard on the name field.
        if (!(((Activity)context).isFinishing())) {
            if (!(completeDialog.isShowing())){
                completeDialog.show();
                KeyBoardUtil.openKeybord(mNameET, context);
            }
        }
    }

    /**
     * Builds the database record for the current file: its id is the current time in ms and its
     * length is recordLength. Course fields are filled only when a course listener is set, lesson
     * fields only for a lessons exercise; the course id is read now, but the page id is the one
     * taken when recording began. After the insert the view returns to ready without deleting the
     * file, whose path the record keeps.
     */
    private void uploadRecordMedia(String recordMediaName) {
        RecordMedia recordMedia = new RecordMedia();
        recordMedia.setId(System.currentTimeMillis());
        recordMedia.setUserId(SharedPrefHelper.getUserId());
        recordMedia.setName(recordMediaName);
        recordMedia.setPath(recordMediaPath);
        recordMedia.setLength(recordLength);
        recordMedia.setSize(FileUtil.getFileSize(recordMediaPath));
        if(courseChangeListener != null) {
            recordMedia.setCourseId(courseChangeListener.getCurrentCourseId());
            recordMedia.setCoursePageId(recordCoursePageId);

            if(courseChangeListener.isLessonsExercise()) {
                Log.d("pageId",courseChangeListener.getPagesId());
                recordMedia.setPageId(courseChangeListener.getPagesId());
                recordMedia.setLessonsId(courseChangeListener.getLessonsId());
                recordMedia.setIsLessonsExercise("1");
            }
        }
        // Only Wi-Fi starts the upload at once. Any other type stores the record with
        // upload state 0 and starts nothing.
        if(NetUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            recordMedia.setUploadState(1);
            toUploadRecord(recordMedia);
        } else {
             recordMedia.setUploadState(0);
        }
        RecordMediaDaoHelper.getInstance().insert(recordMedia);
        recordState = STATE_RECORD_READY;
        setRecordViewOkByState(recordState);
    }

    /**
     * Binds JdxkService with a new connection carrying this record; BIND_AUTO_CREATE creates the
     * service if it is not running. Every connection goes into services so unbind can release it
     * later.
     */
    private void toUploadRecord(RecordMedia recordMedia) {
        serviceConnection = new JdxkServiceConnection(recordMedia,jdxkServiceBinder);
        Intent bindIntent = new Intent(context, JdxkService.class);
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        services.add(serviceConnection);
    }

    /**
     * Moves recordState one step per click. From ready it takes the wake lock and, with
     * permissions granted, captures the course page and starts the countdown; otherwise a
     * permission request appears and the state stays ready. From recording it fixes recordLength
     * before stopRecord, and from complete it deletes the old file and counts down again. Clicks
     * during the countdown match no case, and the icon is disabled then as well.
     */
    private void clickRecord() {
        switch (recordState) {
            case STATE_RECORD_READY: // 准备录音
            {
                wakeLock.acquire();
                Log.d("wakeLock", "--acquire-1-");
                if(hasRecordPermission()) {
                    recordState = STATE_RECORD_COUNTDOWN;
                    setRecordViewOkByState(recordState);
                    if(courseChangeListener != null) {
                        recordCoursePageId = courseChangeListener.getCurrentCoursePageId();
                    }
                    startRecordCountDownTask();
                }
                break;
            }
            case STATE_RECORD_ING: // 正在录音
            {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                Log.d("wakeLock", "--release-2-");
                recordState = STATE_RECORD_COMPLETE;
                // Measured before stopRecord as now minus recordStartTime; a start at 10,000 ms
                // and a stop at 25,500 ms give 15,500 ms.
                recordLength = getLatestTimeMillis() - recordStartTime;
                setRecordViewOkByState(recordState);
                stopRecord();
                break;
            }
            case STATE_RECORD_COMPLETE: // 重录
            {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.d("wakeLock", "--release-3-");
                } else if (wakeLock != null) {
                    wakeLock.acquire();
                    Log.d("wakeLock", "--acquire-2-");
                }
                FileUtil.deleteFile(recordMediaPath);
                recordState = STATE_RECORD_COUNTDOWN;
                setRecordViewOkByState(recordState);
                startRecordCountDownTask();
                break;
            }

        }
    }

    /**
     * Checks the microphone first, then external storage. Only the first missing permission is
     * requested, with request code 0, and false is returned, so with both missing the user is
     * asked once per click on record. Returns true only when both are granted.
     */
    private boolean hasRecordPermission() {
        boolean hasRecordPermission = true;
        if(ContextCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.RECORD_AUDIO},0);
            hasRecordPermission = false;
        } else if(ContextCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
            hasRecordPermission = false;
        }
        return hasRecordPermission;
    }

    /**
     * Sets each panel's visibility for the given state. Ready and countdown reset the time text
     * and level animation; recording leaves the time text to RecordTimeShowTask; complete shows
     * the play row with the time since recordStartTime, which, drawn right after recordLength is
     * taken, matches that length.
     */
    private void setRecordViewOkByState(int recordState) {
        switch (recordState) {
            case STATE_RECORD_READY:
               {
                    mTipIV.setVisibility(View.GONE);
                    mCountDownTV.setVisibility(View.GONE);
                    mRecordIV.setImageResource(R.drawable.record_start);
                    mTimeLY.setVisibility(View.VISIBLE);
                    mTimeTV.setText(getResources().getString(R.string.record_time_value));
                    mRecordAV.setAnimationOk(0);
                    mPlayLY.setVisibility(View.GONE);
                    mActionLY.setVisibility(View.VISIBLE);
                    mCompleteLY.setVisibility(View.GONE);
                    break;
                }
            case STATE_RECORD_COUNTDOWN:
                {
                    mTipIV.setVisibility(View.VISIBLE);
                    mCountDownTV.setText(String.valueOf(RECORD_COUNTDOWN_TIME_TEXT));
                    mCountDownTV.setVisibility(View.VISIBLE);
                    mRecordIV.setImageResource(R.drawable.record_start);
                    mTimeLY.setVisibility(View.VISIBLE);
                    mTimeTV.setText(getResources().getString(R.string.record_time_value));
                    mRecordAV.setAnimationOk(0);
                    mPlayLY.setVisibility(View.GONE);
                    mActionLY.setVisibility(View.VISIBLE);
                    mCompleteLY.setVisibility(View.GONE);
                    break;
                }
            case STATE_RECORD_ING:
                {
                    mTipIV.setVisibility(View.GONE);
                    mCountDownTV.setVisibility(View.GONE);
                    mRecordIV.setImageResource(R.drawable.record_stop);
                    mTimeLY.setVisibility(View.VISIBLE);
                    mPlayLY.setVisibility(View.GONE);
                    mActionLY.setVisibility(View.GONE);
                    mCompleteLY.setVisibility(View.GONE);
                    break;
                }
            case STATE_RECORD_COMPLETE:
                {
                    mTipIV.setVisibility(View.GONE);
                    mCountDownTV.setVisibility(View.GONE);
                    mRecordIV.setImageResource(R.drawable.record_again);
                    mTimeLY.setVisibility(View.GONE);
                    mPlayLY.setVisibility(View.VISIBLE);
                    mPlayTimeTV.setText(getLatestTime(getLatestTimeMillis() - recordStartTime));
                    mActionLY.setVisibility(View.GONE);
                    mCompleteLY.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }

    /**
     * Disables the record icon so clicks cannot cut the countdown short;
     * RecordCountDownTimer.onFinish enables it again and starts recording.
     */
    private void startRecordCountDownTask() {
        mRecordIV.setEnabled(false);
        if (recordCountDownTimer != null) {
            recordCountDownTimer.cancel();
        }
        recordCountDownTimer = new RecordCountDownTimer(RECORD_COUNTDOWN_TIME, RECORD_COUNTDOWN_PER_TIME);
        recordCountDownTimer.start();
    }

    /**
     * The source is set before the output format, and the format before the encoder and output
     * file, as MediaRecorder requires; prepare must follow setOutputFile and precede start. From
     * API 10 on it records at 44.1 kHz and 96 kbit/s, below that at 8 kHz and 12.2 kbit/s.
     * recordStartTime is taken only after start returns, and then the time task, level polling and
     * the one-shot file check begin. An IOException from prepare is only logged.
     */
    private void startRecord() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setAudioEncodingBitRate(96000);
            } else {
                mediaRecorder.setAudioSamplingRate(8000);
                mediaRecorder.setAudioEncodingBitRate(12200);
            }

            // Raises the voice-call stream to its maximum volume before recording.
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                    AudioManager.FLAG_PLAY_SOUND);

            // Creates the record directory and its parent only when external storage is mounted;
            // the output path uses the same directory either way.
            isSdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isSdCardMounted) {
                File file = new File(AppConstants.APP_MEDIA_RECORD_PATH);
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            // The file name is the current time in ms with an .m4a extension, so each recording
            // writes a new file.
            recordMediaPath = AppConstants.APP_MEDIA_RECORD_PATH + "/" + System.currentTimeMillis() + ".m4a";
            mediaRecorder.setOutputFile(recordMediaPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordStartTime = getLatestTimeMillis();
            recordTimeShowTask = new RecordTimeShowTask();
            recordTimeShowTask.execute();
            updateMicStatus();
            // One check 200 ms later: a file still missing or no bigger than 10 bytes is treated
            // as missing record permission and the recording is undone.
            mCheckIfRecordHandler.postDelayed(mCheckIfRecordTimer,CHECK_RECORD_PERMISSION_SPACE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the time task first, since setRunning(false) ends its loop and cancel interrupts its
     * sleep, then the level polling, then the recorder. MediaRecorder.stop throws when no valid
     * audio was recorded, so it sits in the try; release runs afterwards either way and clears
     * mediaRecorder.
     */
    private void stopRecord() {
        try {
            recordTimeShowTask.setRunning(false);
            recordTimeShowTask.cancel(true);
            mUpdateMicStatusHandler.removeCallbacks(mUpdateMicStatusTimer);
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Toggles playback: each start creates a new MediaPlayer and each stop releases it.
     */
    private void clickPlay() {
        switch (playState) {
            case STATE_PLAY_READY:
                playState = STATE_PLAY_ING;
                setPlayViewOkByState(playState);
                startPlay();
                break;
            case STATE_PLAY_ING:
                playState = STATE_PLAY_READY;
                setPlayViewOkByState(playState);
                stopPlay();
                break;
        }
    }

    /**
     * On completion the listener resets playState and the icon and releases the player, so a
     * finished player is never reused; AppUtil.playRecord is given the player and the current file
     * path.
     */
    private void startPlay() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = STATE_PLAY_READY;
                setPlayViewOkByState(playState);
                mp.release();
            }
        });
        AppUtil.playRecord(mediaPlayer, recordMediaPath);
    }

    /**
     * Reached only from the playing state, while the player created in startPlay has not
     * completed; stop comes before release.
     */
    private void stopPlay() {
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    private void setPlayViewOkByState(int playState) {
        switch (playState) {
            case STATE_PLAY_READY:
                mPlayIV.setImageResource(R.drawable.play_record);
                break;
            case STATE_PLAY_ING:
                mPlayIV.setImageResource(R.drawable.play_stop);
                break;
        }
    }

    /**
     * Listener callback from RecordMediaDaoHelper, also called directly by init and
     * onWindowFocusChanged; each call runs a new query task and replaces getReadyUploadListTask.
     */
    @Override
    public void recordMediaDatabaseChanged() {
        getReadyUploadListTask = new GetReadyUploadListTask() {
            @Override
            public void onPostExecute(List<RecordMedia> result) {
                // The error icon shows while any record is waiting to be uploaded. init and the
                // screen showing again call this so the icon is correct before a database change.
                mErrorIV.setVisibility(result != null && result.size() != 0 ? View.VISIBLE : View.GONE);
            }
        };
        getReadyUploadListTask.execute();
    }

    /**
     * Undoes whatever the current state holds: a countdown is cancelled and the record icon
     * re-enabled, a running recording is stopped and its file deleted, and an unsaved complete
     * recording is deleted. The view then returns to ready, pending level and file-check messages
     * are dropped, and database changes are ignored until onWindowFocusChanged adds the listener
     * back.
     */
    public void releaseResourse() {
        switch (recordState) {
            case STATE_RECORD_READY:

                break;
            case STATE_RECORD_COUNTDOWN:
                recordCountDownTimer.cancel();
                mRecordIV.setEnabled(true);
                break;
            case STATE_RECORD_ING:
                stopRecord();
                FileUtil.deleteFile(recordMediaPath);
                break;
            case STATE_RECORD_COMPLETE:
                FileUtil.deleteFile(recordMediaPath);
                break;
        }

        recordState = STATE_RECORD_READY;
        setRecordViewOkByState(recordState);
        mUpdateMicStatusHandler.removeCallbacksAndMessages(null);
        mCheckIfRecordHandler.removeCallbacksAndMessages(null);
        RecordMediaDaoHelper.getInstance().removeListener(this);
    }

    /**
     * True in every state except ready, including complete, where a recording exists that is
     * neither saved nor deleted.
     */
    public boolean isRecording() {
        return recordState == STATE_RECORD_COUNTDOWN || recordState == STATE_RECORD_ING || recordState == STATE_RECORD_COMPLETE;
    }

    /**
     * Runs on the looper of the thread that built the view; each message's what is the level from
     * updateMicStatus, passed to the animation.
     */
    private Handler mUpdateMicStatusHandler = new Handler() {
        public void handleMessage(Message msg) {
            int num = msg.what;
            mRecordAV.setAnimationOk(num);
            super.handleMessage(msg);
        }


    };

    /**
     * Fires once, 200 ms after startRecord. An empty or missing file is taken as missing record
     * permission: it shows a toast, returns to ready, stops the recorder and releases the wake
     * lock.
     */
    private Handler mCheckIfRecordHandler = new Handler() {
        public void handleMessage(Message msg) {
            File file = new File(recordMediaPath);
            if(!file.exists() || file.length() <= 10) {
                ToastUtil.show(R.string.toast_no_record_permission);
                recordState = STATE_RECORD_READY;
                setRecordViewOkByState(recordState);
                stopRecord();
                wakeLock.release();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted by startRecord; hands the file check to mCheckIfRecordHandler.
     */
    private Runnable mCheckIfRecordTimer = new Runnable() {
        public void run() {
            mCheckIfRecordHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Reposted by updateMicStatus on every sample, forming the polling loop until its callbacks
     * are removed or mediaRecorder is null.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * getMaxAmplitude returns the peak since the last call, from 0 to 32767. It is divided by 600
     * in integers, turned into decibels only when the ratio exceeds 1, and divided by 2.8 for the
     * level. A peak of 6000 gives ratio 10, 20 dB and level 7; 32767 gives ratio 54, about 34.6 dB
     * and level 12; any peak below 1200 gives level 0. The next sample is posted before the level
     * message is sent.
     */
    private void updateMicStatus() {

        try {
            if (mediaRecorder != null) {
                int ratio = mediaRecorder.getMaxAmplitude() / RECORD_BASE;
                double db = 0;// 分贝
                if (ratio > 1)
                    db = 20 * Math.log10(ratio);
                mUpdateMicStatusHandler.postDelayed(mUpdateMicStatusTimer, RECORD_SPACE);
                mUpdateMicStatusHandler.sendEmptyMessage((int) (db / 2.8f));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wall-clock ms; every elapsed time in this view is a difference of two of these values.
     */
    private long getLatestTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Formats an elapsed time in ms with DateUtil for display.
     */
    private String getLatestTime(long timeDiffer) {
        return DateUtil.getMillSecondsTime(timeDiffer);
    }

    public ActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public void setActivityHandler(ActivityHandler activityHandler) {
        this.activityHandler = activityHandler;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public ICourseChangeListener getCourseChangeListener() {
        return courseChangeListener;
    }

    /**
     * Without a listener recording still works, but no page id is captured and saved records carry
     * no course fields.
     */
    public void setCourseChangeListener(ICourseChangeListener courseChangeListener) {
        this.courseChangeListener = courseChangeListener;
    }

    public long getRecordCoursePageId() {
        return recordCoursePageId;
    }

    /**
     * clickRecord overwrites this on the next start whenever a course listener is set.
     */
    public void setRecordCoursePageId(long recordCoursePageId) {
        this.recordCoursePageId = recordCoursePageId;
    }

    /**
     * Drives the elapsed-time text while recording: the background loop publishes progress about
     * every millisecond, and onProgressUpdate, which AsyncTask runs on the main thread, writes now
     * minus recordStartTime to mTimeTV.
     */
    private class RecordTimeShowTask extends AsyncTask<Void, Void, Void> {

        /**
         * Cleared by stopRecord to end the background loop.
         */
        private boolean isRunning = true;

        @Override
        protected Void doInBackground(Void... params) {
            while (isRunning) {
                publishProgress();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Updates already queued when the flag is cleared are dropped here, so the text stops
            // changing once recording stops.
            if (isRunning) {
                mTimeTV.setText(getLatestTime(getLatestTimeMillis() - recordStartTime));
            }
        }

        public boolean isRunning() {
            return isRunning;
        }

        public void setRunning(boolean running) {
            isRunning = running;
        }
    }

    /**
     * Unbinds each connection toUploadRecord created, in creation order, through the given
     * context.
     */
    public void unbind(Context context){
        if(services != null){
            for(int i=0;i<services.size();i++){
                context.unbindService(services.get(i));
            }
        }
    }

    /**
     * Supplies the course the host is showing: the page id is read when recording starts and the
     * other values when a record is saved; the pages and lessons ids are used only when
     * isLessonsExercise returns true.
     */
    public interface ICourseChangeListener {
        long getCurrentCourseId();

        long getCurrentCoursePageId();

        String getPagesId();

        String getLessonsId();

        boolean isLessonsExercise();
    }

    /**
     * A fresh timer is built for each countdown, so countTime always starts again from
     * RECORD_COUNTDOWN_TIME_TEXT.
     */
    public class RecordCountDownTimer extends CountDownTimer {
        private int countTime = RECORD_COUNTDOWN_TIME_TEXT;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Shows countTime before decrementing it, so the three ticks show 3, 2 and 1.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mCountDownTV.setText(String.valueOf(countTime));
            countTime--;
        }

        /**
         * Enables the record icon that startRecordCountDownTask disabled, switches the panels to
         * recording, then starts the recorder.
         */
        @Override
        public void onFinish() {
            mRecordIV.setEnabled(true);
            recordState = STATE_RECORD_ING;
            setRecordViewOkByState(recordState);
            startRecord();
        }
    }
}
