/*
 * Shows one choice question, lets the student toggle its options, and on commit turns the picks
 * into a bit-mask answer. It then marks the view finished, stores the answer with ExerciseActivity
 * and may post it to the server. Options are laid out either as a vertical list or in rows of
 * four, and the question's shape decides which init and update method runs. The BitSet holds the
 * picks and is shared by the click handlers, the answer encoding and the finished-state redraw. A
 * stored answer, or setAnswer, restores the bits and goes straight to the finished state.
 */
package com.velrinex.teacher.fromstudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.net.BaseRequest;
import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponse;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;
import com.velrinex.teacher.fromstudent.net.data.PostAnswerQuestionData;

import java.util.BitSet;

/**
 * @Description : 选择题：题目和选项
 */

public class ChoiceCompoentView extends LinearLayout implements View.OnClickListener {
    private TextView tvQuestion;
    private LinearLayout choiceLayout;
    private Question question;
    private String[] choices;
    /**
     * Index i is option i; hasDoChoose and getMyAnswer read only indexes 0 to 7.
     */
    private BitSet bitSet; //8位
    private Context context;
    private Button commit, help;
    /**
     * Bit mask of the picks, option i adding 2^i; 0 means nothing chosen.
     */
    private int myAnswer;
    /**
     * When true, the constructor skips the mode-17 auto-finish.
     */
    private boolean isMirror;
    /**
     * Option indexes counted as correct, searched by isCorrectAnswer when the finished view is
     * drawn.
     */
    private int[] correctAnswer;
    private long courseId;
    /**
     * Set only by setFinished; once true, option clicks no longer toggle anything.
     */
    private boolean finished = false;
    private boolean isNote = false;

    /**
     * Ids of the text and image in the four cells of a horizontal row, indexed by column.
     */
    private int[] texts = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
    private int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};

    public ChoiceCompoentView(Context context, Question q, boolean isMirror, long courseId) {
        this(context, null, q, isMirror, courseId);
    }

    public ChoiceCompoentView(Context context, AttributeSet attrs, Question question, boolean isMirror, long courseId) {
        super(context, attrs);
        this.question = question;
        this.context = context;
        this.isMirror = isMirror;
        this.courseId = courseId;
        // Choices and correct answers are read once here, so a later setQuestion does not change
        // them.
        correctAnswer = question.getCorrcetAnswer();
        choices = question.getOptions();
        bitSet = new BitSet();

        // Inflating with attachToRoot true returns this layout with the content attached, so the
        // lookups below search this view.
        View view = LayoutInflater.from(context).inflate(R.layout.compoent_choice_view, this, true);
        tvQuestion = (TextView) view.findViewById(R.id.question);
        tvQuestion.setText(question.getQuestion());
        if(question.getQuestion().length() <= 0){
            tvQuestion.setVisibility(View.GONE);
        }
        choiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);
        // Any shape other than "horizontal", null included, gets the vertical list.
        if("horizontal".equals(question.getShape())) {
            initHorizontalChoices();
        }else {
            initVerticalChoices();
        }

        help = (Button) view.findViewById(R.id.help);
        help.setOnClickListener(this);
        commit = (Button) view.findViewById(R.id.commit);
        commit.setOnClickListener(this);
        // With no hint text the help button starts hidden; setFinished may show it again for
        // feedback.
        if(question.getHelp().length() <= 0){
            setHelp(false);
        }
        // Must run after the buttons are found, because setFinished restyles them.
        parseMyAnswer();
        // In mode 17 a non-mirror view finishes at once; if parseMyAnswer found nothing, myAnswer
        // is still 0 when it is compared.
        if (!isMirror && ExerciseActivity.getInstance().mode == 17) {
            setFinished();
        }
    }

    /**
     * Adds one inflated row per option, so child i of choiceLayout is option i;
     * updateVerticalChoices relies on this.
     */
    private void initVerticalChoices(){
        for (int i = 0; i < choices.length; i++) {
            final int position = i;
            final View item = LayoutInflater.from(context).inflate(R.layout.compoent_choice_item_vertica, null);
            final ImageView imageView = (ImageView) item.findViewById(R.id.choice_item_title);
            final TextView textView = (TextView) item.findViewById(R.id.choice_item_content);
            textView.setText(choices[position]);
            textView.setLineSpacing(10,1.1f);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the option's bit and icon, then restyles commit: "button" when at
                    // least one option is picked, "button_hl" when none are.
                    if(!finished) {
                        boolean isClick = bitSet.get(position);
                        if(isClick) {
                            bitSet.set(position, false);
                            imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                    .getApplicationContext(), R.drawable.choice_light_disselect));
                        }else {
                            bitSet.set(position, true);
                            imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                    .getApplicationContext(), R.drawable.choice_light_select));
                        }
                        if(hasDoChoose()) {
                            commit.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                    .getApplicationContext(), R.drawable.button));
                        }else {
                            commit.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                    .getApplicationContext(), R.drawable.button_hl));
                        }
                    }
                }
            });
            choiceLayout.addView(item);
        }
    }

    /**
     * Builds one row per four options. With 6 options, row i=0 holds options 0-3 and row i=4 holds
     * options 4 and 5.
     */
    private void initHorizontalChoices(){
        for (int i = 0; i < choices.length; i = i + 4) {
            View comonentView = LayoutInflater.from(context).inflate(R.layout.compoent_choice_item_horizontal, null);
            for (int j = 0; j < 4; j++) {
                final int number = i + j;
                // The same row layout is found on every pass of j.
                LinearLayout layout = (LinearLayout) comonentView.findViewById(R.id.layout);
                if(choices.length > i + j) {
                    RelativeLayout layoutChild = (RelativeLayout) layout.getChildAt(j);
                    final TextView textView = (TextView) layoutChild.findViewById(texts[j]);
                    final ImageView imageView = (ImageView) layoutChild.findViewById(images[j]);
                    imageView.setVisibility(View.INVISIBLE);
                    textView.setText(choices[number]);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!finished) {
                                boolean isClick = bitSet.get(number);
                                if (isClick) {
                                    bitSet.set(number, false);
                                    textView.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                            .getApplicationContext(), R.drawable.choice_horizontal_disselect));
                                    textView.setTextColor(getResources().getColor(R.color.black));
                                } else {
                                    bitSet.set(number, true);
                                    textView.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                            .getApplicationContext(), R.drawable.choice_horizontal_select));
                                    textView.setTextColor(getResources().getColor(R.color.white));
                                }
                                if(hasDoChoose()) {
                                    commit.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                            .getApplicationContext(), R.drawable.button));
                                }else {
                                    commit.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                            .getApplicationContext(), R.drawable.button_hl));
                                }
                            }
                        }
                    });
                }else{
                    // Unused cells in later rows are made INVISIBLE and keep their space, so cells
                    // line up with the full row above. In a first and only row (e.g. 3 options)
                    // they are GONE and the row shrinks.
                    if(i >= 4) {
                        layout.getChildAt(j).setVisibility(View.INVISIBLE);
                    }else {
                        layout.getChildAt(j).setVisibility(View.GONE);
                    }
                }
            }
            choiceLayout.addView(comonentView);
        }
    }

    public void setHelp(boolean isShow) {
        if (isShow) {
            help.setVisibility(View.VISIBLE);
        } else
            help.setVisibility(View.GONE);
    }

    /**
     * Locks the view and turns commit into a right/wrong label. The whole mask must equal
     * question.getAnswer(), so with answer 5 (options 0 and 2) a pick of 1 counts as wrong.
     */
    private void setFinished() {
        finished = true;
        commit.setBackgroundDrawable(null);
        commit.setClickable(false);
        if (myAnswer == question.getAnswer()) {
            commit.setText(getResources().getString(R.string.right_answer));
            commit.setTextColor(getResources().getColor(R.color.right));
            // The help button turns into a tips button only when the matching feedback text is
            // non-empty.
            if(question.getCorrectFeedback().length() <= 0){
                help.setVisibility(GONE);
            }else{
                help.setVisibility(VISIBLE);
                help.setBackgroundResource(R.drawable.button);
                help.setText(getResources().getString(R.string.tips));
            }
        } else {
            commit.setText(getResources().getString(R.string.wrong_answer));
            commit.setTextColor(getResources().getColor(R.color.wrong));
            if(question.getErrorFeedback().length() <= 0){
                help.setVisibility(GONE);
            }else{
                help.setVisibility(VISIBLE);
                help.setBackgroundResource(R.drawable.button);
                help.setText(getResources().getString(R.string.tips));
            }
        }

        if("horizontal".equals(question.getShape())) {
            updateHorizontalChoices();
        }else {
            updateVerticalChoices();
        }
    }

    /**
     * Correct options get the right-colour background and white text; chosen options get the gray
     * selected icon, the rest the gray unselected one.
     */
    private void updateVerticalChoices(){
        for (int i = 0; i < choices.length; i++) {
            View comonentView = choiceLayout.getChildAt(i);
            ImageView imageView = (ImageView) comonentView.findViewById(R.id.choice_item_title);
            TextView textView = (TextView) comonentView.findViewById(R.id.choice_item_content);
            textView.setText(choices[i]);
            if (isCorrectAnswer(i)){
                textView.setBackgroundColor(getResources().getColor(R.color.right));
                textView.setTextColor(getResources().getColor(R.color.white));
            }
            if(bitSet.get(i)) {
                imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                        .getApplicationContext(), R.drawable.choice_gray_select));
            }else {
                imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                        .getApplicationContext(), R.drawable.choice_gray_disselect));
            }
        }
    }

    /**
     * Cell j of row i is option i*4+j. The image in a cell marks a correct option, while every
     * chosen option, correct or not, gets the choice_horizontal_wrong background.
     */
    private void updateHorizontalChoices(){
        for (int i = 0; i < choiceLayout.getChildCount(); i++) {
            View comonentView = choiceLayout.getChildAt(i);
            LinearLayout layout = (LinearLayout) comonentView.findViewById(R.id.layout);
            for (int j = 0; j < 4; j++) {
                int number = i*4 + j;
                if(number < choices.length) {
                    RelativeLayout layoutChild = (RelativeLayout) layout.getChildAt(j);
                    TextView textView = (TextView) layoutChild.findViewById(texts[j]);
                    textView.setText(choices[number]);
                    ImageView imageView = (ImageView) layoutChild.findViewById(images[j]);
                    if (isCorrectAnswer(number)){
                        imageView.setVisibility(View.VISIBLE);
                    }else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    if(bitSet.get(number)) {
                        textView.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                .getApplicationContext(), R.drawable.choice_horizontal_wrong));
                        textView.setTextColor(Color.parseColor("#6B6B6B"));
                    }else {
                        textView.setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                .getApplicationContext(), R.drawable.choice_horizontal_disselect));
                        textView.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help:
                // Before finishing, help opens the hint; after it, help opens the right or wrong
                // feedback that matches the answer.
                if (finished) {
                    // The context must be an Activity for the casts that start the dialog.
                    Intent intent = new Intent(context, FeedDialogActivity.class);
                    if (question.getAnswer() == myAnswer) {
                        intent.putExtra("array", question.getCorrectFeedback().toString());
                        intent.putExtra("mode", "right");
                    } else {
                        intent.putExtra("array", question.getErrorFeedback().toString());
                        intent.putExtra("mode", "wrong");
                    }
                    intent.putExtra("isNote", isNote);
                    intent.putExtra("courseId", courseId);
                    ((Activity) context).startActivityForResult(intent, 0);
                    ((Activity)context).overridePendingTransition(R.anim.fade_out_translate,R.anim.fade_out_translate);
                } else {
                    Intent intent = new Intent(context, HelpDialogActivity.class);
                    intent.putExtra("array", question.getHelp().toString());
                    intent.putExtra("courseId", courseId);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.fade_out_translate,R.anim.fade_out_translate);
                }
                break;

            case R.id.commit:
                // Rebuilds myAnswer from the bits; 0 means nothing is picked, so commit then does
                // nothing.
                getMyAnswer();
                if (myAnswer != 0) {
                    // Finishing first makes commit unclickable, so the answer is stored and posted
                    // only once from here.
                    setFinished();
                    postTheAnswer();
                    Intent intent = new Intent(context, FeedDialogActivity.class);
                    if (question.getAnswer() == myAnswer) {
                        intent.putExtra("array", question.getCorrectFeedback().toString());
                        intent.putExtra("mode", "right");
                        // This break leaves the switch, so no feedback dialog opens when there is
                        // no feedback text.
                        if (question.getCorrectFeedback().length() <= 0) {
                            break;
                        }
                    } else {
                        intent.putExtra("array", question.getErrorFeedback().toString());
                        intent.putExtra("mode", "wrong");
                        if (question.getErrorFeedback().length() <= 0) {
                            break;
                        }
                    }
                    intent.putExtra("isNote", isNote);
                    ((Activity) context).startActivityForResult(intent, 0);
                    ((Activity)context).overridePendingTransition(R.anim.fade_out_translate,R.anim.fade_out_translate);
                }
                break;
        }
    }

    /**
     * Linear search of correctAnswer for option index i.
     */
    private boolean isCorrectAnswer(int i){
        for (int j = 0; j < correctAnswer.length; j++){
            if(correctAnswer[j] == i){
                return true;
            }
        }
        return false;
    }

    /**
     * Restores a saved answer as bits. For example, 5 sets bit 0 (5&1) and bit 2 (5&4) but not bit
     * 1 (5&2 is 0).
     */
    private void parseMyAnswer() {
        Course.Answer ans = ExerciseActivity.instance.getAnswer(question.getQuestionId());
        if (ans != null && ans.answer != 0) {
            myAnswer = ans.answer;
            int answer = ans.answer;
            // each set bit of the stored answer marks a chosen option
            for (int i = 0; i < choices.length; i++) {
                int middle = (int) Math.pow(2, i);
                if (answer >= middle && (answer & middle) != 0) {
                    bitSet.set(i, true);
                }
            }
            setFinished();
        }
    }

    /**
     * Reports whether any of options 0 to 7 is picked.
     */
    private boolean hasDoChoose(){
        for (int i = 7; i >= 0; i--) {
            if (bitSet.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes bits 7 down to 0 as digits and parses them in base 2. Picks 0 and 2 give "00000101",
     * so myAnswer is 5.
     */
    private void getMyAnswer() {
        StringBuffer sb= new StringBuffer();
        for (int i = 7; i >= 0; i--) {
            sb.append(Util.getBitTo10(bitSet.get(i)));
        }
        myAnswer = Integer.parseInt(sb.toString(), 2);
    }

    /**
     * 上传答案
     */
    private void postTheAnswer() {
        // The local record is kept even in mode 18, where nothing is sent to the server. Status is
        // 1 when right and 0 when wrong.
        Course.Answer ans = new Course.Answer();
        ans.answer = myAnswer;
        ans.questionId = question.getQuestionId();
        ans.status = myAnswer == question.getAnswer() ? 1 : 0;
        ans.isRight = myAnswer == question.getAnswer();
        ans.type = 1;
        ExerciseActivity.instance.addAnswer(ans);
        if (ExerciseActivity.getInstance().mode != 18) {
            PostAnswerQuestionData postAnswerQuestionData = new PostAnswerQuestionData();
            postAnswerQuestionData.answer = myAnswer;
            postAnswerQuestionData.questionId = question.getQuestionId();
            postAnswerQuestionData.courseId = ExerciseActivity.courseId;
            postAnswerQuestionData.type = 1;
            postAnswerQuestionData.isRight = !(myAnswer != question.getAnswer());
            // The response is not used.
            RequestManager.getInstance().postAnswerQuestion(postAnswerQuestionData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, int statusCode, String errorMsg, BaseResponse<BaseResponseData> response) {

                }
            });
        }
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    /**
     * Decodes the mask the same way as parseMyAnswer; bits are only set here, never cleared.
     */
    public void setAnswer(int answer) {
        myAnswer = answer;
        for (int i = 0; i < choices.length; i++) {
            int middle = (int) Math.pow(2, i);
            if (myAnswer >= middle && (myAnswer & middle) != 0) {
                bitSet.set(i, true);
            }
        }
        setFinished();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passed to the feedback dialog as the "isNote" extra.
     */
    public void setIsNote(boolean isNote){
        this.isNote = isNote;
    }
}
