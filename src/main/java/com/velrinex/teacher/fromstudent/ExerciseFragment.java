/*
 * Builds one scrollable exercise page out of a course page's item list and reports whether its
 * questions have been answered. The factory stores the page, the mirror flag and the course id in
 * the arguments bundle, and onCreate reads them back. onCreateView inflates the layout, installs
 * two global layout listeners, wires the shared input bar and then calls parsePageJson, which
 * appends one component view per item. The fragment passes itself to blank-question views as their
 * InputBlandListener: onShowInputView binds the shared EditText to a view's listener, and every
 * later text change is forwarded there. GIF playback for the page starts in onResume and stops in
 * onPause, both under the key courseId_pageId.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.utils.DensityUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the blank-question input callback and the TextWatcher of its own shared EditText,
 * so typed text always goes to whichever listener onShowInputView bound last.
 */
public class ExerciseFragment extends BaseFragment implements InputBlandListener, TextWatcher {

    private LinearLayout layout;
    private CustomScorollView mCustomScrollView;
    private LinearLayout updateView;
    /**
     * When true, isFinished skips every answer check, and the flag is handed to choice and
     * blank-question views.
     */
    private boolean isMirror = false;
    /**
     * Filled by parsePageJson in item order from the choice views it creates; isFinished walks it
     * to check stored answers.
     */
    private ArrayList<Question> questions = new ArrayList<Question>();
    private ArrayList<BlankQuestion> blankQuestions = new ArrayList<BlankQuestion>();
    private ArrayList<GifImageView> imageViews;
    /**
     * Read from stored config in onCreateView, falling back to 800 when nothing is stored; used by
     * the content-height listener and by canScroll.
     */
    private int screenHeight;
    private EditText edittext;
    private TextView finish;
    private RelativeLayout inputLayout;
    /**
     * The listener of the blank question that currently owns the shared EditText; replaced in
     * onShowInputView, and null until the first call.
     */
    private OnInputChangeLIstener inputChangeListener;
    private RelativeLayout rootView;
    private InputMethodManager inputManager;
    /**
     * Baseline height difference, taken from the first nonzero value the root layout listener
     * sees; the keyboard is treated as open only when the difference grows more than 100 px past
     * it.
     */
    private int defaultHeightDiff = 0;
    private long courseId;
    private Course.CoursePage coursePage;
    /**
     * Set by parsePageJson when an item has a type it cannot render; isFinished then reports the
     * page as finished.
     */
    private boolean hasUnsupporedView = false;

    /**
     * Used in the shown code only to post the delayed hiding of the input bar; messages get no
     * handling beyond the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The bundle keys written here must match the ones read in onCreate, getPageId and
     * getCoursePage.
     */
    public static ExerciseFragment getInstance(Course.CoursePage coursePage,
                                               boolean isMirror, long courseId) {
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("coursePage", coursePage);
        bundle.putBoolean("isMirror", isMirror);
        bundle.putLong("courseId", courseId);
        exerciseFragment.setArguments(bundle);
        return exerciseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = "做题页(fragment)";
        // Assumes the fragment was built by getInstance; without arguments getArguments() returns
        // null and this line throws.
        coursePage = (Course.CoursePage) getArguments().getSerializable(
                "coursePage");
        isMirror = getArguments().getBoolean("isMirror");
        courseId = getArguments().getLong("courseId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key joins the course id and page id, so course 12, page 5 gives "12_5"; onPause
        // stops the same key.
        GifManager.getInstance().startImage(courseId + "_" + coursePage.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise, null);
        //获取屏幕高度
        screenHeight = FileConfig.Instance().getValue("last_login", "screen_height", 800);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        mCustomScrollView = (CustomScorollView) view
                .findViewById(R.id.scrollview);
        updateView = (LinearLayout) view.findViewById(R.id.update);
        updateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig.getInstance().update(getActivity());

            }
        });
        // One-shot trigger: on each layout pass it checks whether the content has grown taller
        // than the screen minus the record view. With screenHeight 800 and a record view of 100
        // px, content of 701 px or more fires it. It fires only while a listener is registered and
        // the recorded height is still below screenHeight.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int mHeight = layout.getMeasuredHeight();
                        if (height < screenHeight && mHeight > (screenHeight - DensityUtil.dimen2px(
                                AppApplication.getInstance().getApplicationContext(), R.dimen.record_view_height))
                                && listener != null) {
                            // Recording the height means that once content reaches screenHeight,
                            // later listener registrations can no longer fire.
                            height = mHeight;
                            setOnBorderListener(ExerciseActivity.getInstance());
                            listener.showIcon(true);
                            // Clearing the listener makes the icon call happen once per
                            // setOnMyGlobalLayoutListener call.
                            listener = null;
                        }
                    }
                });
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The whole window's root view height minus this fragment's root height;
                        // the gap widens when the soft keyboard resizes the window.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        if (heightDiff != 0 && defaultHeightDiff == 0) {
                            defaultHeightDiff = heightDiff;
                        }
                        // Example: a baseline of 48 and a reading of 848 gives 800, so the input
                        // bar is shown; back at 48 the result is 0 and the hide branch runs.
                        if (heightDiff - defaultHeightDiff > 100) {
                            if (inputChangeListener != null) {
                                inputChangeListener.onFocusChange(true);
                            }
                            if (getActivity() instanceof ExerciseActivity) {
                                ((ExerciseActivity) getActivity()).updateBottom(false);
                            }
                            // inputLayout is only assigned further down in onCreateView, but
                            // layout callbacks run after the view has been laid out, so it is set
                            // by then.
                            inputLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Restoring the bottom bar and hiding the input bar happen 50 ms later
                            // on the handler, while the focus-lost callback below fires at once.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (getActivity() instanceof ExerciseActivity) {
                                        ((ExerciseActivity) getActivity()).updateBottom(true);
                                    }
                                    inputLayout.setVisibility(View.GONE);
                                }
                            }, 50);

                            if (inputChangeListener != null) {
                                inputChangeListener.onFocusChange(false);
                            }
                        }
                        lastHeightDiff = heightDiff - lastHeightDiff;
                    }
                });
        inputLayout = (RelativeLayout) view.findViewById(R.id.input_layout);
        edittext = (EditText) view.findViewById(R.id.edittext);
        // The fragment itself watches the text, and onTextChanged forwards every change to the
        // currently bound question.
        edittext.addTextChangedListener(this);
        inputManager = (InputMethodManager) edittext.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        finish = (TextView) view.findViewById(R.id.finish);
        // Restores the activity's bottom bar, closes the keyboard and hides the input bar. The
        // focus-lost callback then comes from the root layout listener once the height difference
        // drops.
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ExerciseActivity) {
                    ((ExerciseActivity) getActivity()).updateBottom(true);
                }
                inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                inputLayout.setVisibility(View.GONE);
            }
        });
        // Runs last because it fills layout and may switch mCustomScrollView and updateView, all
        // of which must already be looked up.
        parsePageJson();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same courseId_pageId key that onResume started.
        GifManager.getInstance().stopImage(courseId + "_" + coursePage.id);
    }

    @Override
    public void onDestroy() {
        // Drops every component view parsePageJson added before the fragment is torn down.
        layout.removeAllViews();
        super.onDestroy();
    }

    /**
     * Set from outside and cleared by the content-height listener after its first trigger.
     */
    private OnMyGlobalLayoutListener listener;

    public interface OnMyGlobalLayoutListener {

        void showIcon(boolean isShow);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (inputChangeListener != null) {
            // Appending "" turns the CharSequence into a String. The setText call in
            // onShowInputView also passes through here, so a newly bound question immediately
            // receives its loaded text.
            inputChangeListener.onInputChange(s + "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 解析json数据
     */
    private void parsePageJson() {
        // Brackets the items with a spacer view of scrollview_vertical_margin at the top and the
        // bottom. A JSONException skips just one item, while any other exception ends the loop.
        // The bottom spacer is still added in both cases, and also after the break taken for an
        // unknown type.
        LayoutParams layoutParams;
        View view = new View(getActivity());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
        layout.addView(view, layoutParams);
        try {
            Course.PageItem[] pageItems = coursePage.items;
            for (int i = 0; i < pageItems.length; i++) {
                try {
                    JSONObject jsonObject;
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    //已有子控件时才加上边距
                    int count = layout.getChildCount();
                    layoutParams.topMargin = count == 0 ? 0
                            : (int) getResources().getDimension(
                            R.dimen.layout_topmargin);
                    // A type stored on the item takes precedence; otherwise the "type" field of
                    // the content JSON is used. If that field is missing, getString throws and
                    // only this item is skipped.
                    String type = pageItems[i].type;
                    jsonObject = new JSONObject(pageItems[i].content);
                    if (type == null) {
                        type = jsonObject.getString("type");
                    }
                    if (type.equals("title")) {
                        TitleCompoentView titleCompoentView = CompoentViewUtils.getTitleView(getActivity(),
                                jsonObject);
                        if (titleCompoentView != null) {
                            titleCompoentView.setLayoutParams(layoutParams);
                            layout.addView(titleCompoentView, layoutParams);
                        }
                    } else if (type.equals("star")) {
                        // The star view keeps WRAP_CONTENT width instead of the full width used by
                        // most other components.
                        RatingBar ratingBar = CompoentViewUtils.getStarView(getActivity(),
                                jsonObject);
                        if (ratingBar != null) {
                            layoutParams.width = LayoutParams.WRAP_CONTENT;
                            layout.addView(ratingBar, layoutParams);
                        }
                    } else if (type.equals("image")) {
                        ImageCompoentView imageView = CompoentViewUtils.getImageView(getActivity(),
                                jsonObject, Gravity.CENTER_VERTICAL, courseId, coursePage.id);
                        if (imageView != null) {
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            imageView.setLayoutParams(layoutParams);
                            // addView without a params argument uses the params set on the view
                            // just above.
                            layout.addView(imageView);
                        }
                    } else if (type.equals("voice")) {
                        MediaCompoentView voiceCompoentView = CompoentViewUtils.getVoiceView(getActivity(),
                                jsonObject, courseId);
                        if (voiceCompoentView != null) {
                            voiceCompoentView.setLayoutParams(layoutParams);
                            layout.addView(voiceCompoentView);
                            // The tag holds only the most recent voice view, so with two voice
                            // items the second one overwrites the first.
                            layout.setTag(R.id.voice_tag, voiceCompoentView);
                        }
                    } else if (type.equals("text")) {
                        try {
                            // Each entry of the "data" array becomes its own text view. Only the
                            // first entry gets the top margin, and all of them get
                            // chat_loading_width side margins.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject textJsonObject = jsonArray.getJSONObject(j);
                                TextCompoentView textCompoentView = CompoentViewUtils.getTextView(getActivity(),
                                        textJsonObject);
                                if (textCompoentView != null) {
                                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT);
                                    if (j == 0) {
                                        lp.topMargin = count == 0 ? 0
                                                : (int) getResources()
                                                .getDimension(
                                                        R.dimen.layout_topmargin);
                                    }
                                    lp.leftMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                                    lp.rightMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                                    layout.addView(textCompoentView, lp);
                                }
                            }
                        } catch (Exception e) {
                            // On any failure an empty text view is appended, while text views
                            // already added for earlier entries of this item stay in place.
                            ArrayList<Text> texts = new ArrayList<>();
                            TextCompoentView textCompoentView = new TextCompoentView(getActivity(), texts, Gravity.CENTER);
                            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            lp.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
                            lp.leftMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                            lp.rightMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                            layout.addView(textCompoentView, lp);
                        }
                    } else if (type.equals("rectangle")) {
                        try {
                            // A missing "text_align" throws and is ignored here; a missing or
                            // empty value then becomes "center".
                            String text_align = "";
                            try {
                                text_align = jsonObject.getString("text_align");
                            } catch (JSONException e) {
                            }
                            if (text_align == null || text_align.length() <= 0) {
                                text_align = "center";
                            }
                            TextView textView = CompoentViewUtils.getRectangleTextView(getActivity(),
                                    jsonObject.getString("text"), text_align);
                            textView.setLayoutParams(layoutParams);
                            layout.addView(textView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("circle")) {
                        // A missing "text" throws a JSONException that reaches the per-item catch,
                        // skipping only this item.
                        View textView = CompoentViewUtils.getCircleTextView(getActivity(),
                                jsonObject.getString("text"));
                        textView.setLayoutParams(layoutParams);
                        layout.addView(textView);
                    } else if (type.equals("dialog")) {
                        ChatComponentView chatComponentView = CompoentViewUtils.getChatView(getActivity(),
                                jsonObject, courseId, coursePage.id);
                        if (chatComponentView != null) {
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            chatComponentView.setLayoutParams(layoutParams);
                            layout.addView(chatComponentView);
                        }
                    } else if (type.equals("question")) {
                        ChoiceCompoentView choiceCompoentView = CompoentViewUtils.getChoiceView(getActivity(),
                                jsonObject, isMirror, courseId);
                        if (choiceCompoentView != null) {
                            // The question's answer is checked later by isFinished through the
                            // activity's stored answers.
                            questions.add(choiceCompoentView.getQuestion());
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            choiceCompoentView.setLayoutParams(layoutParams);
                            layout.addView(choiceCompoentView);
                        }
                    } else if (type.equals("blank_question")) {
                        BlankQuestionCompoentView blankQuestionCompoentView = CompoentViewUtils.getBlankCompoentView(getActivity(),
                                jsonObject, isMirror, courseId, this);
                        if (blankQuestionCompoentView != null) {
                            blankQuestions.add(blankQuestionCompoentView.getQuestion());
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.WRAP_CONTENT;
                            blankQuestionCompoentView.setLayoutParams(layoutParams);
                            layout.addView(blankQuestionCompoentView);
                        }
                    } else if (type.equals("voice_review")) {
                        SpeechAssessmentCompoentView speechAssessmentCompoentView = CompoentViewUtils.getSpeechAssessmentView(getActivity(),
                                jsonObject, courseId);
                        if (speechAssessmentCompoentView != null) {
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            speechAssessmentCompoentView.setLayoutParams(layoutParams);
                            layout.addView(speechAssessmentCompoentView);
                        }
                    } else {
                        // An unknown type hides the whole scroll view and shows the update prompt
                        // instead of any partial content.
                        mCustomScrollView.setVisibility(View.GONE);
                        updateView.setVisibility(View.VISIBLE);
                        hasUnsupporedView = true;
                        // Items after the unknown one are never processed.
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view = new View(getActivity());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
        layout.addView(view, layoutParams);
    }

    /**
     * Mirror mode and pages with an unsupported item always count as finished. A choice question
     * needs a stored answer other than 0. Neither question is checked while no ExerciseActivity
     * instance exists. A blank question needs at least as many blank answers as expected: 3
     * blanks with 2 filled returns false.
     */
    public boolean isFinished() {
        if (!isMirror) {
            if (hasUnsupporedView) {
                return true;
            }
            for (Question question : questions) {
                if (ExerciseActivity.getInstance() != null) {
                    Course.Answer answer = ExerciseActivity.getInstance().getAnswer(
                            question.getQuestionId());
                    if (answer != null && answer.answer != 0) {
                        continue;
                    }
                    return false;
                }
            }
            for (BlankQuestion question : blankQuestions) {
                if (ExerciseActivity.getInstance() == null) {
                    continue;
                }
                Course.Answer answer = ExerciseActivity.getInstance().getAnswer(question.getQuestionId());
                if (answer == null || answer.blankAnswer == null || answer.blankAnswer.length < question.getAnswers().length) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Does nothing until onCreateView has assigned the input views. It does not notify the bound
     * question directly.
     */
    public void hideSoft() {
        if (inputManager != null && inputLayout != null) {
            inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Has no effect if called before onCreateView has found the scroll view.
     */
    public void setOnBorderListener(CustomScorollView.OnBorderListener onBorderListener) {
        if (mCustomScrollView != null) {
            mCustomScrollView.setOnBorderListener(onBorderListener);
        }
    }

    /**
     * Content height recorded by the first layout listener; stays 0 until that listener fires.
     */
    int height = 0;

    /**
     * Registering a listener re-arms the one-shot check in the content-height layout listener for
     * its next layout pass.
     */
    public void setOnMyGlobalLayoutListener(OnMyGlobalLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * 判断是否能滚动，如果能滚动就返回true，否则返回false
     */
    public boolean canScroll() {
        // As a side effect this resets the scroll view to the top. It then compares the measured
        // content height with screenHeight, so content of 1200 against 800 gives true. Any
        // exception, such as views not created yet, yields false.
        try {
            mCustomScrollView.scrollTo(0, 0);
            int height = layout.getMeasuredHeight();
            return height > screenHeight;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the arguments directly when called before onCreate has cached the page.
     */
    public long getPageId() {
        if (coursePage == null) {
            Course.CoursePage coursePage = (Course.CoursePage) getArguments().getSerializable(
                    "coursePage");
            return coursePage.id;
        }
        return coursePage.id;
    }

    /**
     * Like getPageId, falls back to the arguments bundle while coursePage is still null.
     */
    public Course.CoursePage getCoursePage() {
        if (coursePage == null) {
            Course.CoursePage coursePage = (Course.CoursePage) getArguments().getSerializable(
                    "coursePage");
            return coursePage;
        }
        return coursePage;
    }

    private int lastHeightDiff = 0;

    /**
     * Tells the previously bound question that it lost focus, binds the new one and tells it that
     * it gained focus. Only then does it load the text, so the resulting onTextChanged reaches the
     * new listener. Null text clears the field, and the cursor is moved to the end.
     */
    @Override
    public void onShowInputView(OnInputChangeLIstener inputChangeListener, String text) {
        if (this.inputChangeListener != null) {
            this.inputChangeListener.onFocusChange(false);
        }
        this.inputChangeListener = inputChangeListener;
        if (this.inputChangeListener != null) {
            this.inputChangeListener.onFocusChange(true);
        }
        if (text != null) {
            edittext.setText(text);
            edittext.setSelection(edittext.getText().length());
        } else {
            edittext.setText("");
        }
        edittext.requestFocus();
        // Showing the keyboard widens the height difference, and the root layout listener then
        // makes the input bar visible.
        inputManager.showSoftInput(edittext, 0);
    }

}
