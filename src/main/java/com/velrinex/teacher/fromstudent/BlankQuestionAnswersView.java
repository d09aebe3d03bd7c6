/*
 * Lists a question's answer texts as numbered rows inside the inflated choice layout, built once
 * in the constructor from the given array.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

public class BlankQuestionAnswersView extends LinearLayout {

	private LinearLayout choiceLayout;
	private Context context;
	private String[] answers;

	public BlankQuestionAnswersView(Context context, String[] answers) {
		this(context, null, answers);
	}

	public BlankQuestionAnswersView(Context context, AttributeSet attr,
			String[] answers) {
		super(context, attr);
		this.context = context;
		this.answers = answers;
		// attachToRoot is true, so the layout is inflated into this view and rootView is this view
		// itself.
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.compoent_blank_answers_view, this, true);
		choiceLayout = (LinearLayout) rootView
				.findViewById(R.id.choice_layout);
		initAnswers();
	}

	private void initAnswers() {
		for (int i = 0;i < answers.length;++i) {
			final int position = i;
			View view = LayoutInflater.from(context).inflate(
					R.layout.compoent_blank_item_answers, null);
			TextView title = (TextView) view.findViewById(R.id.blank_item_title);
			TextView content = (TextView) view.findViewById(R.id.blank_item_content);
			// The int sum is taken before the string concatenation, so index 0 shows 1. Answers x
			// and y give the rows 1 x and 2 y, and an empty array adds no rows.
			title.setText(position+1 + "");
			content.setText(answers[i]);
			choiceLayout.addView(view);
		}
	}
}
