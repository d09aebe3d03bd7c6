/*
 * Shows one read-aloud sentence question, records the student reading it through a speech
 * evaluator, scores the reading and colours each word of the sentence by its own score. Four
 * layouts (start, recording, evaluating, finished) are made visible in turn as clicks and
 * evaluator callbacks arrive. The final XML result is parsed, shown as a score, and, when a result
 * was being awaited, saved to ExerciseActivity and posted to the server. An optional demonstration
 * clip is downloaded on a background thread and played through the shared MediaManager, which also
 * plays back the student's own recording; a Handler carries download progress and the recording
 * timer back to the views.
 */
package com.velrinex.teacher.fromstudent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.iflytek.XmlResultParser;
import com.velrinex.teacher.fromstudent.iflytek.bean.Result;
import com.velrinex.teacher.fromstudent.iflytek.bean.Sentence;
import com.velrinex.teacher.fromstudent.iflytek.bean.Word;
import com.velrinex.teacher.fromstudent.net.BaseRequest;
import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponse;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;
import com.velrinex.teacher.fromstudent.net.data.PostAnswerQuestionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SpeechAssessmentCompoentView extends LinearLayout implements EvaluatorListener, View.OnClickListener {

    /**
     * Used for toasts, drawables and launching the feedback screen; onSpeechFinished casts it to
     * Activity, so it must be one when the coloured text is clicked.
     */
    private Context context;

    /**
     * Question id: names the recording file, keys the answer stored in ExerciseActivity and is
     * sent with the posted answer.
     */
    private long id;

    private long courseId;

    private TextView contentText;

    private TextView demonstrationText;

    private ImageView demonstrationImage;

    private AnimationDrawable animationDrawable;

    private LinearLayout demonstrationLayout;

    private LinearLayout startRecordLayout;

    private LinearLayout recordingLayout;

    private LinearLayout evaluateLayout;

    private LinearLayout finishLayout;

    private ProgressBar progressBar;

    private TextView time;

    private FrameLayout finishRecord;

    private FrameLayout evaluateReRecord;

    private TextView score;

    private FrameLayout finishReRecord;

    private ImageView playRecordedVoice;


    private SpeechEvaluator mIse;
    /**
     * Raw XML text of the latest or restored evaluation; parsed for the score, passed to the
     * feedback screen and posted to the server.
     */
    private String mLastResult;

    /**
     * Per-course, per-question file the evaluator writes the student's audio to (set in
     * setParams), and the file playVoice plays back.
     */
    private String voicePath;
    private String voiceUrl;

    private String content = "";
    private String language;
    private String category;
    private String result_level;

    private final String TAG = "SpeechAssessment";

    private long startTime = 0;

    /**
     * True from the end of speech (or the finish tap) until the final result is handled; onResult
     * saves and posts a result only while it is set.
     */
    private boolean waitingResult = false;

    /**
     * True while the demonstration download thread runs; playDemonstration does nothing until it
     * is cleared.
     */
    private boolean isLoading;

    /**
     * Local copy of the demonstration clip, set when it already exists on disk or once the
     * download has been renamed into place.
     */
    private String filePath;

    private boolean playDemonstration;

    private boolean playRecorded;

    /**
     * Called by MediaManager when demonstration playback ends or is stopped; it resets the toggle
     * and replaces the animation with a static icon.
     */
    private MediaManager.OnProgressUpdataListener demonstrationgListener = new MediaManager.OnProgressUpdataListener() {
        @Override
        public void onProgressUpdate(int progress, long total) {

        }

        @Override
        public void onStop() {
            animationDrawable.stop();
            playDemonstration = false;
            demonstrationImage.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.voice_playing_3));
        }
    };

    /**
     * Called when playback of the student's recording ends, so the next tap on the play icon
     * starts it again.
     */
    private MediaManager.OnProgressUpdataListener listener = new MediaManager.OnProgressUpdataListener() {
        @Override
        public void onProgressUpdate(int progress, long total) {

        }

        @Override
        public void onStop() {
            playRecorded = false;
            playRecordedVoice.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.speech_assessment_play_my_icon));
        }
    };

    /**
     * Created on the constructing thread, so its messages are handled there. Message 0 ends a
     * download, -1 reports a failed one, 1 carries a download percentage in arg1, and 2 is the
     * one-second recording timer.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    demonstrationText.setText("示范");

                    break;
                case -1:
                    isLoading = false;
                    demonstrationText.setText("示范");
                    T.showShort(context, "加载示范语音失败");
                    break;
                case 1:
                    // For example arg1 = 50 shows "50%" in place of the demonstration label.
                    int result = msg.arg1;
                    demonstrationText.setText(result + "%");
                    break;
                case 2:
                    // The tick reposts itself only while MediaManager reports recording, so
                    // clearing that flag ends the timer on the next tick.
                    if (MediaManager.getInstance().isRecording()) {
                        time.setText(Util.getSecondFormat((System.currentTimeMillis() - startTime) / 1000, false));
                        mHander.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SpeechAssessmentCompoentView(Context context, AttributeSet attrs, String content, String url, long courseId, long id) {
        super(context, attrs);
        this.context = context;
        this.content = content;
        this.voiceUrl = url;
        this.courseId = courseId;
        this.id = id;
        // Only sets filePath or starts a thread here; its handler messages touch
        // demonstrationText, which is assigned below before the message queue is next processed.
        downloadVoice();
        voicePath = FileUtils.getCourseVoicePath(courseId, "speech_" + id).getAbsolutePath();

        View view = LayoutInflater.from(context).inflate(R.layout.compoent_speech_assessment, this, true);

        contentText = (TextView) view.findViewById(R.id.content);

        demonstrationText = (TextView) view.findViewById(R.id.demonstration_text);
        demonstrationImage = (ImageView) view.findViewById(R.id.demonstration_image);
        demonstrationImage.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.anim_playing));
        // The AnimationDrawable is read back from the ImageView because setImageDrawable installed
        // it there; stop() keeps it on its first frame until playback starts.
        animationDrawable = (AnimationDrawable) demonstrationImage.getDrawable();
        animationDrawable.stop();
        demonstrationLayout = (LinearLayout) view.findViewById(R.id.demonstration_layout);
        startRecordLayout = (LinearLayout) view.findViewById(R.id.start_record_layout);
        recordingLayout = (LinearLayout) view.findViewById(R.id.recording_layout);
        evaluateLayout = (LinearLayout) view.findViewById(R.id.evalute_layout);
        finishLayout = (LinearLayout) view.findViewById(R.id.finish_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.record_progress);
        // The bar shows the evaluator's volume level from onVolumeChanged, so its maximum is that
        // level's scale rather than seconds.
        progressBar.setMax(30);
        time = (TextView) view.findViewById(R.id.time);

        finishRecord = (FrameLayout) view.findViewById(R.id.finish_record);
        evaluateReRecord = (FrameLayout) view.findViewById(R.id.evaluate_re_record);

        score = (TextView) view.findViewById(R.id.score);

        finishReRecord = (FrameLayout) view.findViewById(R.id.finish_re_record);

        playRecordedVoice = (ImageView) view.findViewById(R.id.play_recoreded);

        playRecordedVoice.setOnClickListener(this);
        startRecordLayout.setOnClickListener(this);
        demonstrationLayout.setOnClickListener(this);
        finishRecord.setOnClickListener(this);
        evaluateReRecord.setOnClickListener(this);
        finishReRecord.setOnClickListener(this);
        score.setOnClickListener(this);

        // With no demonstration URL the demonstration control is hidden, and downloadVoice has
        // fetched nothing.
        if (url == null || url.length() <= 0) {
            demonstrationLayout.setVisibility(GONE);
        }

        // Created with a null init listener; its parameters are set later by setParams before each
        // session.
        mIse = SpeechEvaluator.createEvaluator(context, null);

        contentText.setText(this.content);

        // A previously stored answer for this question is shown straight away as finished: score,
        // coloured words, and the answer is posted again.
        if (ExerciseActivity.getInstance() != null) {
            Course.Answer answer = ExerciseActivity.instance.getAnswer(id);
            if (answer != null && answer.result != null) {
                MediaManager.getInstance().setIsRecording(false);
                mLastResult = answer.result + "";
                XmlResultParser resultParser = new XmlResultParser();
                Result result = resultParser.parse(mLastResult);
                // For example total_score 4.37 gives 87.4, truncated to 87 shown as "87分".
                int scoreResult = (int) (result.total_score * 20);

                ArrayList<Sentence> sentences = result.sentences;

                if (sentences != null) {

                    score.setText(scoreResult + "分");

                    recordingLayout.setVisibility(GONE);
                    evaluateLayout.setVisibility(GONE);
                    startRecordLayout.setVisibility(GONE);
                    finishLayout.setVisibility(VISIBLE);


                    onSpeechFinished(sentences, scoreResult);

                    postTheAnswer(scoreResult, mLastResult);
                }
            }
        }

    }

    public SpeechAssessmentCompoentView(Context context, String content, String url, long courseId, long id) {
        this(context, null, content, url, courseId, id);
    }

    /**
     * Called before every startEvaluating, so each session uses the same sentence-reading settings
     * and writes its audio to voicePath.
     */
    private void setParams() {
        language = "en_us";

        // 设置评测语种
        String lag = language;

        // 设置評测题型
        category = "read_sentence";
        result_level = "complete";
        String vad_bos = "5000";
        String vad_eos = "1800";
        String speech_timeout = "-1";

        // 设置需要评测的语种
        mIse.setParameter(SpeechConstant.LANGUAGE, lag);
        // 设置评测题型
        mIse.setParameter(SpeechConstant.ISE_CATEGORY, category);
        // 设置结果等级
        mIse.setParameter(SpeechConstant.RESULT_LEVEL, result_level);

        // 设置文本编码格式
        mIse.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");

        // 设置静音超时时间，即用户多长时间不说话则当做超时处理
        mIse.setParameter(SpeechConstant.VAD_BOS, vad_bos);

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        mIse.setParameter(SpeechConstant.VAD_EOS, vad_eos);

        // 设置最大录音时间
        mIse.setParameter(SpeechConstant.KEY_SPEECH_TIMEOUT, speech_timeout);

        // 设置音频保存格式和路径
        mIse.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mIse.setParameter(SpeechConstant.ISE_AUDIO_PATH, voicePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_recoreded:
            case R.id.score:
                playVoice();
                break;
            case R.id.demonstration_layout:
                playDemonstration();
                break;
            case R.id.start_record_layout:

                // The recording flag lives in the MediaManager singleton, so it blocks a new
                // recording while any instance of this view is recording.
                if (MediaManager.getInstance().isRecording()) {
                    T.showShort(AppApplication.getInstance(), "正在录音,请先完成录音");
                    return;
                }

                if (ContextCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Returns without recording; after the permission is granted the student must
                    // tap again to start.
                    ActivityCompat.requestPermissions(StudentBaseActivity.getCurActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    return;
                }
                setParams();
                startRecordLayout.setVisibility(GONE);
                recordingLayout.setVisibility(VISIBLE);
                mIse.startEvaluating(content, null, this);
                break;
            case R.id.finish_record:
                synchronized (SpeechAssessmentCompoentView.this) {
                    recordingLayout.setVisibility(GONE);
                    evaluateLayout.setVisibility(VISIBLE);
                    // Set before stopEvaluating so the final result arriving in onResult is
                    // accepted and saved.
                    waitingResult = true;
                    mIse.stopEvaluating();
                }

                break;
            case R.id.evaluate_re_record:

                if (ContextCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(StudentBaseActivity.getCurActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    return;
                }
                synchronized (SpeechAssessmentCompoentView.this) {
                    // With waitingResult cleared, a final result that arrives before the new
                    // session's end of speech updates the score text but is not saved or posted.
                    MediaManager.getInstance().setIsRecording(false);
                    evaluateLayout.setVisibility(GONE);
                    recordingLayout.setVisibility(VISIBLE);
                    waitingResult = false;
                    setParams();
                    mIse.startEvaluating(content, null, this);
                }

                break;
            case R.id.finish_re_record:

                if (MediaManager.getInstance().isRecording()) {
                    T.showShort(AppApplication.getInstance(), "正在录音，请先完成录音。");
                    return;
                }

                if (ContextCompat.checkSelfPermission(AppApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(StudentBaseActivity.getCurActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    return;
                }
                // waitingResult is left as it is here; onEndOfSpeech or the finish tap sets it for
                // the new session.
                synchronized (SpeechAssessmentCompoentView.this) {
                    finishLayout.setVisibility(GONE);
                    recordingLayout.setVisibility(VISIBLE);

                    setParams();
                    mIse.startEvaluating(content, null, this);
                }

                break;
        }


    }

    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {
        // Only the last part of the result is handled; intermediate callbacks change nothing.
        if (isLast) {
            MediaManager.getInstance().setIsRecording(false);
            mLastResult = evaluatorResult.getResultString() + "";
            XmlResultParser resultParser = new XmlResultParser();
            Result result = resultParser.parse(mLastResult);
            synchronized (SpeechAssessmentCompoentView.this) {
                int scoreResult = (int) (result.total_score * 20);

                score.setText(scoreResult + "分");

                recordingLayout.setVisibility(GONE);
                evaluateLayout.setVisibility(GONE);
                finishLayout.setVisibility(VISIBLE);

                ArrayList<Sentence> sentences = result.sentences;

                // Without sentences, or when no result was awaited, the score and finished layout
                // are still shown but nothing is coloured, saved or posted.
                if (sentences != null && waitingResult) {

                    onSpeechFinished(sentences, scoreResult);
                    postTheAnswer(scoreResult, mLastResult);

                    if (ExerciseActivity.getInstance() != null) {
                        Course.Answer answer = new Course.Answer();
                        answer.questionId = id;
                        answer.result = mLastResult;
                        answer.score = scoreResult;
                        ExerciseActivity.getInstance().addAnswer(answer);
                    }
                }

                // Cleared so a later callback from the same session cannot save the answer twice.
                waitingResult = false;
            }
        }
    }

    /**
     * Colours each evaluated word inside the question text and makes the text open
     * SpeechFeedActivity with the raw result. Words are located in order through a lower-cased
     * copy of content, and spans are set on the builder at the offsets found there.
     */
    private void onSpeechFinished(ArrayList<Sentence> sentences, int score) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);

        String lowerStr = content.toLowerCase();

        int currentLength = 0;

        for (int i = 0; i < sentences.size(); i++) {
            Sentence sentence = sentences.get(i);
            ArrayList<Word> words = sentence.words;
            if (words == null) {
                continue;
            }
            for (int j = 0; j < words.size(); j++) {
                Word word = words.get(j);
                if (word == null || word.content == null) {
                    continue;
                }

                if (lowerStr.indexOf(word.content, currentLength) != -1) {
                    // currentLength makes a repeated word colour its next occurrence instead of
                    // the first one again. A word found only before it is not coloured.
                    int s = lowerStr.indexOf(word.content, currentLength);
                    String color;
                    // A word score above 4 is black, 2 to 4 amber, below 2 red; for example 4 is
                    // amber and 1.9 is red.
                    if (word.total_score > 4) {
                        color = "#000000";
                    } else if (word.total_score >= 2) {
                        color = "#FFB800";
                    } else {
                        color = "#FF7A75";
                    }
                    // For a match at offset 12 of a three-letter word, the next search starts at
                    // 15.
                    currentLength = s + word.content.length();
                    try {
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), s,
                                word.content.length() + s,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        contentText.setText(builder);

        // Replaces any earlier listener, so the feedback screen always gets the current
        // mLastResult and this call's score.
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastResult != null && mLastResult.length() > 0) {
                    Intent intent = new Intent(context, SpeechFeedActivity.class);
                    intent.putExtra("result", mLastResult);
                    intent.putExtra("score", score);
                    intent.putExtra("content", content);
                    ((Activity) context).startActivityForResult(intent, 0);
                    ((Activity) context).overridePendingTransition(R.anim.fade_out_translate, R.anim.fade_out_translate);

                }
            }
        });
    }

    @Override
    public void onError(SpeechError speechError) {

        // Shows the evaluator's own description when one is given, otherwise a generic failure
        // message.
        if (speechError != null) {
            T.showShort(context, speechError.getErrorDescription());
        } else {
            T.showShort(context, "录音失败");

        }

        startRecordLayout.setVisibility(VISIBLE);
        recordingLayout.setVisibility(GONE);
        finishLayout.setVisibility(GONE);
        evaluateLayout.setVisibility(GONE);


        // After an error the last stored answer, if any, is shown again as finished, but unlike
        // the constructor it is not posted again.
        if (ExerciseActivity.getInstance() != null) {
            Course.Answer answer = ExerciseActivity.instance.getAnswer(id);
            if (answer != null && answer.result != null) {
                MediaManager.getInstance().setIsRecording(false);
                mLastResult = answer.result + "";
                XmlResultParser resultParser = new XmlResultParser();
                Result result = resultParser.parse(mLastResult);
                int scoreResult = (int) (result.total_score * 20);

                ArrayList<Sentence> sentences = result.sentences;

                if (sentences != null) {

                    score.setText(scoreResult + "分");

                    recordingLayout.setVisibility(GONE);
                    evaluateLayout.setVisibility(GONE);
                    startRecordLayout.setVisibility(GONE);
                    finishLayout.setVisibility(VISIBLE);


                    onSpeechFinished(sentences, scoreResult);
                }
            }
        }
        waitingResult = false;
        MediaManager.getInstance().setIsRecording(false);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

    }

    @Override
    public void onBeginOfSpeech() {
        // Start of the recording timer shown by message 2.
        startTime = System.currentTimeMillis();
        // Any playback through MediaManager is stopped before the recording flag is set and the
        // timer starts.
        MediaManager.getInstance().stop();
        MediaManager.getInstance().setIsRecording(true);
        mHander.sendEmptyMessageDelayed(2, 1000);

    }

    @Override
    public void onEndOfSpeech() {
        MediaManager.getInstance().setIsRecording(false);
        recordingLayout.setVisibility(GONE);
        evaluateLayout.setVisibility(VISIBLE);
        // Marks the session as awaiting its result, exactly as the finish tap does when the
        // evaluator ends speech itself.
        waitingResult = true;
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {
        // The volume level drives the bar whose maximum was set to 30 in the constructor.
        progressBar.setProgress(i);
    }

    /**
     * Sends the score and raw result as a type 3 answer, using the course id held by
     * ExerciseActivity rather than this view's courseId; the response is ignored.
     */
    private void postTheAnswer(int score, String result) {
        PostAnswerQuestionData postAnswerQuestionData = new PostAnswerQuestionData();
        postAnswerQuestionData.courseId = ExerciseActivity.courseId;
        postAnswerQuestionData.type = 3;
        postAnswerQuestionData.score = score;
        postAnswerQuestionData.result = result;
        postAnswerQuestionData.questionId = this.id;

        RequestManager.getInstance().postAnswerQuestion(postAnswerQuestionData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, BaseResponse<BaseResponseData> baseResponse) {

            }
        });
    }

    /**
     * Toggles playback of the student's recording; stopping goes through the listener's onStop,
     * which resets the flag and icon. Nothing happens if no recording file exists yet.
     */
    private void playVoice() {
        if (playRecorded) {
            MediaManager.getInstance().stop();
        } else {
            File file = new File(voicePath);
            if (file.exists()) {
                playRecorded = true;
                playRecordedVoice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.speech_assessment_record_stop));
                MediaManager.getInstance().start(voicePath, listener, 0);
            }
        }
    }

    /**
     * Toggles the demonstration clip, ignoring taps while it is still downloading.
     */
    private void playDemonstration() {
        if (!isLoading) {

            if (playDemonstration) {
                MediaManager.getInstance().stop();
            } else {
                // The animation drawable is reinstalled because the listener's onStop replaces it
                // with a static image, and start() needs the AnimationDrawable to be in the
                // ImageView.
                demonstrationImage.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(),
                        R.drawable.anim_playing));
                animationDrawable = (AnimationDrawable) demonstrationImage.getDrawable();
                animationDrawable.stop();

                playDemonstration = true;
                animationDrawable.start();
                // 未下载成功时直接播放网络地址
                if (filePath != null && new File(filePath).exists()) {
                    MediaManager.getInstance().start(filePath,
                            demonstrationgListener,
                            0);
                } else {
                    // The remote URL is passed with mode 1, while local files are passed with mode
                    // 0.
                    MediaManager.getInstance().start(voiceUrl,
                            demonstrationgListener,
                            1);
                }
            }

        }
    }

    /**
     * Fetches the demonstration clip once per course and URL, reusing a file already on disk.
     */
    private void downloadVoice() {
        // A question without a demonstration clip has nothing to download.
        if (TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        final File file = FileUtils.getCourseVoicePath(courseId, voiceUrl);

        if (file.exists()) {
            filePath = file.getAbsolutePath();
        } else {
            // The download is written to a ".cache" sibling and renamed only when complete, so the
            // final path only ever holds a finished download and the exists() check above can
            // trust it.
            final File cacheFile = new File(file.getAbsolutePath() + ".cache");
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream output = null;
                    try {
                        URL connurl = new URL(voiceUrl);
                        HttpURLConnection conn = (HttpURLConnection) connurl.openConnection();
                        InputStream input = conn.getInputStream();
                        int fileLength = conn.getContentLength();
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        output = new FileOutputStream(cacheFile);

                        byte[] buffer = new byte[1024];
                        int len;
                        int count = 0;

                        while ((len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                            count += len;
                            // For example 51200 of 102400 bytes gives 50.0, sent as arg1 = 50.
                            double result = ((count * 1.0) / fileLength) * 100;
                            Message message = mHander.obtainMessage();
                            message.what = 1;
                            message.arg1 = (int) result;
                            mHander.sendMessage(message);
                        }
                        output.flush();
                        input.close();
                        conn.disconnect();

                        // Cleared before the rename, so a tap in between plays from the URL
                        // because filePath is still unset.
                        isLoading = false;
                        cacheFile.renameTo(file);
                        cacheFile.delete();
                        filePath = file.getAbsolutePath();
                        mHander.sendEmptyMessage(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure isLoading stays true, so the Handler's -1 case clears it,
                        // restores the label and shows the error.
                        mHander.sendEmptyMessage(-1);
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }).start();
        }
    }

}
