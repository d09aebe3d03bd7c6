/*
 * Holds one process-wide MediaPlayer that views drive through start, pause, stop and seekTo, with
 * one OnProgressUpdataListener at a time. start resumes when the same path is already prepared.
 * Otherwise it stops the previous listener, replaces the player, and reSet prepares the new one
 * asynchronously. onPrepared starts playback and a 100 ms Timer whose ticks go to a main-looper
 * handler, which reports per-mille progress. stop, completion and errors call the listener's
 * onStop. A proximity-sensor listener switches between earpiece and speaker and manages a wake
 * lock, and destory releases the player, the sensor listener and the audio mode.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.iflytek.cloud.SpeechEvaluator;
import com.velrinex.teacher.application.AppApplication;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 播放音频管理类，单例模式
 */
public class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SensorEventListener {

    /**
     * Created on the first call to the synchronized getInstance.
     */
    private static MediaManager instance;

    /**
     * This is static and replaced in start, and also in pause or reSet when they fail; destory
     * sets it to null.
     */
    private static MediaPlayer mMediaPlayer;
    private String path;
    private static final int UPDATE_PROGRESS = 8888;// 更新UI消息
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * The view currently driving playback. start replaces it, and stop and destory clear it.
     */
    private OnProgressUpdataListener mOnProgressUpdataListener;
    public enum MEDIA {
        HELP, EXERCISE
    }
    ;
    /**
     * tag is only stored and returned here.
     */
    private MEDIA tag = MEDIA.EXERCISE;
    private boolean isTrackingTouch = false;
    private boolean isRecording = false;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private AudioManager audioManager;
    // 0: 本地文件, 1: 网络地址
    private int mode = 0;

    /**
     * True from prepareAsync until onPrepared consumes it. pause, stop and completion clear it, so
     * a prepare that finishes later does not start playback.
     */
    private boolean isPrepare = false;

    /**
     * True once the player has prepared, which lets start with the same path resume and not
     * rebuild. reSet, onError and destory clear it.
     */
    private boolean prepared = false;

    private MediaManager() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        registeListener();
    }

    public synchronized static MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        // destory sets the player to null and unregisters the sensor, so the next getInstance
        // registers it again; start creates a new player.
        if (mMediaPlayer == null) {
            instance.registeListener();
        }
        return instance;
    }

    public void registeListener() {
        audioManager = (AudioManager) AppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) AppApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        // 传感器
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The handler runs on the main looper, so listener callbacks update views on the UI thread
     * even though the Timer thread posts the ticks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // Ticks are ignored while the player is paused or stopped.
                    if (mOnProgressUpdataListener != null && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        pulishMediaProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @provide 发布播放进度
     */
    protected void pulishMediaProgress() {
        int current = mMediaPlayer.getCurrentPosition();
        int total = mMediaPlayer.getDuration();
        // For example, 20000 ms of 80000 ms gives 250 per mille, and the total is passed on in
        // milliseconds.
        double progress = ((current * 1.0) / total) * 1000;// 进度千分比
        mOnProgressUpdataListener.onProgressUpdate((int) progress, total);
    }

    /**
     * @describe 停止播放
     */
    public void stop() {
        // Clearing isPrepare stops a pending prepare from auto-starting. The finally block always
        // notifies the listener, cancels the timer, empties path so that no later path matches,
        // and drops the listener.
        isPrepare = false;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mOnProgressUpdataListener != null) {
                mOnProgressUpdataListener.onStop();
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            path = "";
            mOnProgressUpdataListener = null;
        }
    }

    /**
     * @describe 暂停播放
     */
    public void pause() {
        isPrepare = false;
        try {
            // A prepared player is playing, paused or completed, where pause is allowed and start
            // resumes it.
            if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || prepared)) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
    }

    /**
     * @describe 开始/继续播放
     */
    public void start(String filePath, OnProgressUpdataListener listener, int mode) {

        // The listener's onStop resets the calling view so it does not show a playing state.
        if (isRecording) {
            listener.onStop();
            T.showShort(AppApplication.getInstance(), "正在录音，请先完成录音。");
            return;
        }
        try {
            // Same path and already prepared, so a paused or completed player resumes from its
            // position.
            if (filePath.equals(path) && prepared) {
                mMediaPlayer.start();
            } else {// 重新播放
                // stop() resets the previous view through its onStop before this listener takes
                // over.
                if (mOnProgressUpdataListener != null && mOnProgressUpdataListener != listener) {
                    stop();
                }
                if (mMediaPlayer != null) {
                    // The old player is released and a new one is built for each new source.
                    mMediaPlayer.release();
                }
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mOnProgressUpdataListener = listener;
                reSet(filePath, mode);
            }
        } catch (Exception e) {
            // Failures such as a null filePath are ignored, and the player is left as it was.
            e.printStackTrace();
        }
    }

    public int seekTo(int progress) {
        // Progress is per mille; for example, 500 on a 60000 ms clip seeks to 30000.
        double progresses = ((progress) / 1000.0);
        int duriation = (int) (mMediaPlayer.getDuration() * progresses);
        mMediaPlayer.seekTo(duriation);
        return duriation;
    }

    /**
     * @param filePath 播放URI路径 本地或网络音频
     * @provide 初始化media对象
     */
    private void reSet(String filePath, int mode) {
        // Clearing prepared first means a resume cannot reach a player that is still preparing.
        prepared = false;
        try {
            if (path != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
        }
        path = filePath;
        this.mode = mode;
        try {
            // Mode 1 is a network address parsed as a URI, and mode 0 is a local file path.
            if (mode == 1) {
                Uri uri = Uri.parse(path);
                mMediaPlayer.setDataSource(AppApplication.getInstance(), uri);// 设置路径
            } else {
                mMediaPlayer.setDataSource(filePath);
            }

            mMediaPlayer.setOnPreparedListener(this);// 设置监听
            mMediaPlayer.prepareAsync(); // 异步准备，进入准备状态
            // This is reached only when prepareAsync did not throw, so onPrepared starts playback
            // only for a real pending prepare.
            isPrepare = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @describe 销毁播放器
     */
    public void destory() {
        try {
            // Any speech evaluation is stopped first, and its failures are ignored.
            SpeechEvaluator.createEvaluator(AppApplication.getInstance(), null).stopEvaluating();
        } catch (Exception e) {
            e.printStackTrace();
        }

        path = "";
        mOnProgressUpdataListener = null;
        isPrepare = false;
        prepared = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // reset before release, and then the player is set to null so getInstance re-registers
            // the sensor later.
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
            mSensorManager.unregisterListener(this);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The event is ignored unless a prepare is pending. The old timer is cancelled first so
        // only one timer ticks.
        if (isPrepare) {
            prepared = true;
            isPrepare = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mMediaPlayer.start();// 开始播放
            mTimer = new Timer();
            // 每100毫秒更新一下进度
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(UPDATE_PROGRESS);
                }
            };
            // Starts immediately and then fires every 100 ms.
            mTimer.schedule(mTimerTask, 0, 100);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onStop();
        }
        isPrepare = false;
        // Seeking to 0 while prepared stays true means that pressing play again restarts the clip
        // from the beginning.
        mMediaPlayer.seekTo(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Both the callback's player and the current field are stopped. A toast appears only if
        // playback or a prepare was under way.
        if (mp.isPlaying() || mp.isLooping()) {
            try {
                mp.stop();
            } catch (Exception e) {
            }
        }
        if (mMediaPlayer.isPlaying() || isPrepare) {
            try {
                if (mMediaPlayer.isPlaying() || mMediaPlayer.isLooping())
                    mMediaPlayer.stop();
            } catch (Exception e) {
            }
            // A network type of -1 gets the no-network message, and any other type gets a generic
            // error.
            if (Util.getCurrentNetType(AppApplication.getInstance()) == -1) {
                T.showShort(AppApplication.getInstance(), "网络不可用,请检查网络后重试");
            } else {
                T.showShort(AppApplication.getInstance(), "播放出错了");
            }

        }

        prepared = false;
        if (mOnProgressUpdataListener != null) {
            mOnProgressUpdataListener.onStop();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    // 暂停与播放的监听
    public interface OnProgressUpdataListener {
        /**
         * @param progress 当前位置
         * @param duration 总长度
         */
        void onProgressUpdate(int progress, long duration);

        void onStop();
    }

    public MEDIA getTag() {
        return tag;
    }

    public void setTag(MEDIA tag) {
        this.tag = tag;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {

            // 当触发了Sensor事件后，判断播放器的状态
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                float[] values = event.values;
                Sensor sensor = event.sensor;

                // A reading below the maximum range means something is near the sensor. Playback
                // then switches to the earpiece in communication mode and releases the wake lock;
                // otherwise it uses the speaker and acquires the wake lock.
                if (values[0] < mSensor.getMaximumRange()) {
                    // 距离感应器接收到信号时距离应该为0，所以：
                    T.showShort(AppApplication.getInstance(), "听筒模式");
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    ReleaseWakeLock();
                } else {
                    T.showShort(AppApplication.getInstance(), "正常模式");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    AcquireWakeLock(0);
                }

            } else {
                // When nothing is playing, the speaker and normal mode are always restored.
                AcquireWakeLock(0);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);

            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private PowerManager.WakeLock m_wakeLockObj = null;

    /**
     * 唤醒屏幕 这里设置的是毫秒
     * 
     * @param milltime
     */
    public void AcquireWakeLock(long milltime) {
        // A lock is created and acquired only when none is stored, so repeated far readings do not
        // stack acquisitions.
        if (m_wakeLockObj == null) {
            PowerManager pPowerManager = (PowerManager) AppApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            m_wakeLockObj = pPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MediaManager");
            m_wakeLockObj.acquire(milltime);
        }
    }

    /**
     * 释放电源锁
     */
    public void ReleaseWakeLock() {
        // After a release the field is set to null, so the next AcquireWakeLock creates a new
        // lock.
        if ((m_wakeLockObj != null) && m_wakeLockObj.isHeld()) {
            m_wakeLockObj.release();
            m_wakeLockObj = null;
        }
    }

    /**
     * 设置滚动条是否拖动状态
     * @param isTrackingTouch 是否拖动
     */
    public void setIsTrackingTouch(boolean isTrackingTouch) {
        // A drag start pauses playback. A drag end calls start with the stored path, listener and
        // mode, which resumes if the player is still prepared and otherwise rebuilds it.
        if (isTrackingTouch) {
            pause();
        } else {
            start(path, mOnProgressUpdataListener, mode);
        }
        this.isTrackingTouch = isTrackingTouch;
    }

    /**
     * @return boolean
     * @describe 是否为拖动状态
     */
    public boolean isTrackingTouch() {
        return isTrackingTouch;
    }

    /**
     * @param isRecording  void
     * @describe 设置是否录音
     */
    public void setIsRecording(boolean isRecording) {
        // While true, both start here and the view's play refuse to play.
        this.isRecording = isRecording;
    }

    /**
     * @return boolean
     * @describe 是否录音中
     */
    public boolean isRecording() {
        return isRecording;
    }

}
