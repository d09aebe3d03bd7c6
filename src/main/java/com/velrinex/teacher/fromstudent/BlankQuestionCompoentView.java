/*
 * Shows a fill-in-the-blank question and grades it on the device. The constructor builds one
 * tappable blank per expected answer, one per row or two per row when the question shape is
 * "double". Each tap hands an input callback to the outer InputBlandListener, which writes text
 * back and re-checks whether every blank is filled. A commit, a saved answer from
 * ExerciseActivity, mode 17 or setAnswer all run setFinished, which locks the blanks, compares
 * each with its answer, colours it and sets the overall result. On commit the result is stored in
 * ExerciseActivity, posted to the server unless in mode 18, and a feedback dialog may open.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;
import com.velrinex.teacher.bean.Course;
import com.velrinex.teacher.fromstudent.net.BaseRequest;
import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponse;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;
import com.velrinex.teacher.fromstudent.net.data.PostAnswerQuestionData;

import org.json.JSONArray;

public class BlankQuestionCompoentView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private BlankQuestion question;
	private boolean isMirror;
	private long courseId;
	private InputBlandListener listener;

	/**
	 * Expected answers from the question; their count fixes how many blanks are built, checked and
	 * graded.
	 */
	private String[] answers;
	/**
	 * Student text per blank, taken from a saved answer, from setAnswer or from the blanks at
	 * grading time; stays null until one of those sets it.
	 */
	private String[] blankAnswers;
	/**
	 * Once true, taps and input callbacks on the blanks are ignored, and the help button opens
	 * feedback instead of the hint.
	 */
	private boolean finished = false;
	/**
	 * Overall grade: it starts true and is only ever set to false, so one wrong or unreadable
	 * blank makes the whole question wrong, and a later grading pass cannot turn it back.
	 */
	private boolean result = true;
	private Button help;
	private Button commit;
	private LinearLayout choiceLayout;
	private boolean isNote = false;
	/**
	 * Starts empty; each grading pass replaces it with one flag per expected answer, and
	 * postTheAnswer sends those flags.
	 */
	private boolean[] blankAnswersIsRight = new boolean[] {};

	public BlankQuestionCompoentView(Context context, BlankQuestion question,
			boolean isMirror, long courseId, InputBlandListener listener) {
		this(context, null, question, isMirror, courseId, listener);
	}

	public BlankQuestionCompoentView(Context context, AttributeSet attrs,
			BlankQuestion question, boolean isMirror, long courseId,
			InputBlandListener listener) {
		super(context, attrs);
		this.question = question;
		this.context = context;
		this.isMirror = isMirror;
		this.courseId = courseId;
		this.listener = listener;
		this.answers = question.getAnswers();

		View view = LayoutInflater.from(context).inflate(
				R.layout.compoent_blank_question_view, this, true);
		choiceLayout = (LinearLayout) view.findViewById(R.id.choice_layout);
		// Any shape other than "double", null included, gets the one-per-row layout;
		// onBlankInputChanged and setFinished repeat this same test, so they read children from
		// the matching layout.
		if ("double".equals(question.getShape())) {
			initHorizontalChoices();
		} else {
			initVerticalChoices();
		}

		help = (Button) view.findViewById(R.id.help);
		help.setOnClickListener(this);
		commit = (Button) view.findViewById(R.id.commit);
		commit.setOnClickListener(this);
		// This has to follow setOnClickListener, which makes the view clickable again; commit
		// stays blocked until onBlankInputChanged sees every blank filled.
		commit.setClickable(false);

		// With no help text the help button is removed; setFinished can show it again later as a
		// feedback button.
		if (question.getHelp().length() <= 0) {
			setHelp(false);
		}

		// A saved answer grades the view straight away, before the user can type anything.
		parseMyAnswer();

		if (isMirror == false) {
			// In mode 17 the view is graded even with no saved answer, so blanks that are still
			// empty are painted gray and the result becomes false.
			if (ExerciseActivity.getInstance().mode == 17) {
				setFinished();
			}
		}
	}

	/**
	 * One inflated row per expected answer, added in order, so child i of choiceLayout holds blank
	 * i; the commit check and grading rely on that index.
	 */
	private void initVerticalChoices() {
		for (int i = 0; i < answers.length; i++) {
			final int position = i;
			View item = LayoutInflater.from(context).inflate(
					R.layout.compoent_blank_item_vertica, null);
			final TextView title = (TextView) item
					.findViewById(R.id.blank_item_title);
			final TextView content = (TextView) item
					.findViewById(R.id.blank_item_content);
			title.setText("" + (position + 1));
			// A lone blank shows a plain icon in place of the number 1.
			if (answers.length <= 1) {
				title.setBackgroundDrawable(ContextCompat.getDrawable(context,
						R.drawable.blank_one_title_icon));
				title.setText("");
			} else {
				title.setBackgroundDrawable(ContextCompat.getDrawable(context,
						R.drawable.blank_choice_title));
			}
			// Callback the outer input view uses for this blank: new text replaces the blank and
			// re-evaluates commit, and focus changes switch the background between the focused,
			// filled and empty styles.
			final OnInputChangeLIstener lIstener = new OnInputChangeLIstener() {

				@Override
				public void onInputChange(String newValue) {
					if (newValue != null && !finished) {
						content.setText(newValue);
						onBlankInputChanged();
					}
				}

				@Override
				public void onFocusChange(boolean focus) {
					if (!finished) {
						if (focus) {
							content.setBackgroundDrawable(ContextCompat
									.getDrawable(context,
											R.drawable.blank_has_focus));
						} else {
							if (content.getText() != null
									&& content.getText().length() > 0) {
								content.setBackgroundColor(Color
										.parseColor("#FAFAFA"));
							} else {
								content.setBackgroundDrawable(ContextCompat
										.getDrawable(context,
												R.drawable.blank_empty_input_bg));
							}
						}
					}
				}
			};
			content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current text, or an empty string, is passed on so the input view can
					// start from what the blank already shows.
					if (listener != null && !finished) {
						String originalValue;
						if (content.getText() == null
								|| content.getText().toString().length() < 1) {
							originalValue = "";
						} else {
							originalValue = content.getText().toString();
						}
						listener.onShowInputView(lIstener, originalValue);
					}
				}
			});
			choiceLayout.addView(item);
		}
	}

	/**
	 * Two blanks per row: row r holds blanks 2r and 2r+1, so with 5 answers the rows hold 0–1, 2–3
	 * and 4 alone.
	 */
	private void initHorizontalChoices() {
		for (int i = 0; i < answers.length; i += 2) {
			final int positon1 = i;
			final int positon2 = i + 1;

			View item = LayoutInflater.from(context).inflate(
					R.layout.compoent_blank_item_horizontal, null);

			final TextView title1 = (TextView) item
					.findViewById(R.id.blank_item_title1);
			final TextView content1 = (TextView) item
					.findViewById(R.id.blank_item_content1);
			title1.setText("" + (positon1 + 1));

			final OnInputChangeLIstener listener1 = new OnInputChangeLIstener() {

				@Override
				public void onInputChange(String newValue) {
					if (newValue != null && !finished) {
						content1.setText(newValue);
						onBlankInputChanged();
					}
				}

				@Override
				public void onFocusChange(boolean focus) {
					if (!finished) {
						if (focus) {
							content1.setBackgroundDrawable(ContextCompat
									.getDrawable(
											context,
											R.drawable.blank_has_focus));
						} else {
							if (content1.getText() != null
									&& content1.getText().length() > 0) {
								content1.setBackgroundColor(Color
										.parseColor("#FAFAFA"));
							} else {
								content1.setBackgroundDrawable(ContextCompat
										.getDrawable(context,
												R.drawable.blank_empty_input_bg));
							}
						}
					}
				}
			};

			content1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener1 != null && !finished) {
						String originalValue;
						if (content1.getText() == null
								|| content1.getText().toString().length() < 1) {
							originalValue = "";
						} else {
							originalValue = content1.getText().toString();
						}
						listener.onShowInputView(listener1, originalValue);
					}
				}
			});

			final TextView title2 = (TextView) item
					.findViewById(R.id.blank_item_title2);
			final TextView content2 = (TextView) item
					.findViewById(R.id.blank_item_content2);
			LinearLayout blankLayout2 = (LinearLayout) item
					.findViewById(R.id.blank_layout2);

			// With an odd count the last row has no second answer; INVISIBLE keeps its space,
			// unlike GONE, and no click handler is attached to it.
			if (positon2 >= answers.length) {
				blankLayout2.setVisibility(View.INVISIBLE);
			} else {
				blankLayout2.setVisibility(View.VISIBLE);
				title2.setText("" + (positon2 + 1));

				final OnInputChangeLIstener listener2 = new OnInputChangeLIstener() {

					@Override
					public void onInputChange(String newValue) {
						if (newValue != null && !finished) {
							content2.setText(newValue);
							onBlankInputChanged();
						}
					}

					@Override
					public void onFocusChange(boolean focus) {
						if (!finished) {
							if (focus) {
								content2.setBackgroundDrawable(ContextCompat
										.getDrawable(
												context,
												R.drawable.blank_has_focus));
							} else {
								if (content2.getText() != null
										&& content2.getText().length() > 0) {
									content2.setBackgroundColor(Color
											.parseColor("#FAFAFA"));
								} else {
									content2.setBackgroundDrawable(ContextCompat
											.getDrawable(
													context,
													R.drawable.blank_empty_input_bg));
								}
							}
						}
					}
				};

				content2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener2 != null && !finished) {
							String originalValue;
							if (content2.getText() == null
									|| content2.getText().toString().length() < 1) {
								originalValue = "";
							} else {
								originalValue = content2.getText().toString();
							}
							listener.onShowInputView(listener2, originalValue);
						}
					}
				});
			}

			choiceLayout.addView(item);
		}
	}

	public void setHelp(boolean isHas) {
		if (isHas) {
			help.setVisibility(View.VISIBLE);
		} else {
			help.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs after each text change: when all blanks are filled commit gets the button drawable and
	 * accepts clicks, otherwise it shows button_hl and blocks them.
	 */
	private void onBlankInputChanged() {
		boolean commitAble;

		if ("double".equals(question.getShape())) {
			commitAble = checkoutHorizontalCommitable();
		} else {
			commitAble = checkVerticalCommitable();
		}
		if (commitAble) {
			commit.setBackgroundDrawable(ContextCompat.getDrawable(
					AppApplication.getInstance().getApplicationContext(),
					R.drawable.button));
			commit.setClickable(true);
		} else {
			commit.setBackgroundDrawable(ContextCompat.getDrawable(
					AppApplication.getInstance().getApplicationContext(),
					R.drawable.button_hl));
			commit.setClickable(false);
		}

	}

	/**
	 * Returns false at the first blank whose trimmed text is empty, so whitespace alone does not
	 * count as an answer.
	 */
	private boolean checkVerticalCommitable() {
		boolean commitAble = false;

		for (int i = 0; i < answers.length; i++) {
			View item = choiceLayout.getChildAt(i);
			TextView content = (TextView) item
					.findViewById(R.id.blank_item_content);
			if (content.getText() == null) {
				return commitAble;
			}
			String temp = content.getText().toString().trim();
			if (temp.length() < 1) {
				return commitAble;
			}
		}
		commitAble = true;
		return commitAble;
	}

	private boolean checkoutHorizontalCommitable() {
		boolean commitAble = false;
		for (int i = 0; i < answers.length; i += 2) {
			// each row holds two blanks
			int arg = i + 1;
			int positon;
			// i only takes even values here, so the row comes from (i+1)/2, which integer division
			// makes equal to i/2; with i = 4, arg is 5 and the row is 2.
			if (i % 2 != 0) {
				positon = 1;
			} else {
				positon = arg / 2;
			}

			View item = choiceLayout.getChildAt(positon);

			TextView content1 = (TextView) item
					.findViewById(R.id.blank_item_content1);
			if (content1.getText() == null) {
				return commitAble;
			}

			String temp = content1.getText().toString().trim();
			if (temp.length() < 1) {
				return commitAble;
			}

			// arg is the index of the row's second blank; it is checked only when that blank
			// exists, so a lone last blank needs only its first half filled.
			if (arg < answers.length) {
				TextView content2 = (TextView) item
						.findViewById(R.id.blank_item_content2);
				if (content2.getText() == null
						|| content2.getText().toString().trim().length() < 1) {
					return commitAble;
				}
			}
		}

		commitAble = true;
		return commitAble;
	}

	/**
	 * Can run more than once (saved answer, mode 17, commit, setAnswer); each run reads the blanks
	 * again and repaints them.
	 */
	private void setFinished() {
		finished = true;
		commit.setBackgroundDrawable(null);
		commit.setClickable(false);
		if ("double".equals(question.getShape())) {
			updateHorizontalChoices();
		} else {
			updateVerticalChoices();
		}

		// A right answer hides help when there is no correct-feedback text; a wrong one always
		// shows the tips button, which onClick now sends to the feedback dialog.
		if (result) {
			commit.setText(getResources().getString(R.string.right_answer));
			commit.setTextColor(getResources().getColor(R.color.right));

			if (question.getCorrectFeedback().length() <= 0) {
				help.setVisibility(View.GONE);
			} else {
				help.setVisibility(View.VISIBLE);
				help.setBackgroundResource(R.drawable.button);
				help.setText(getResources().getString(
						R.string.tips));
			}

		} else {
			commit.setText(getResources().getString(R.string.wrong_answer));
			commit.setTextColor(getResources().getColor(R.color.wrong));
			help.setVisibility(View.VISIBLE);
			help.setBackgroundResource(R.drawable.button);
			help.setText(getResources().getString(
					R.string.tips));
		}
	}

	/**
	 * A saved answer with more entries than expected answers is ignored and the view stays
	 * ungraded; a shorter one is accepted, and its missing blanks grade as wrong.
	 */
	private void parseMyAnswer() {
		if (isMirror == false) {
			Course.Answer answer = ExerciseActivity.instance.getAnswer(question
					.getQuestionId());
			if (answer != null && answer.blankAnswer != null
					&& answer.blankAnswer.length <= answers.length) {
				this.blankAnswers = answer.blankAnswer;
				setFinished();
			}
		}
	}

	private void updateVerticalChoices() {
		// New flags on every pass, so a repeated grading keeps no stale values.
		blankAnswersIsRight = new boolean[answers.length];
		for (int i = 0; i < answers.length; i++) {
			View item = choiceLayout.getChildAt(i);
			TextView content = (TextView) item
					.findViewById(R.id.blank_item_content);

			// Text typed in the blank wins over a saved or preset value at the same index; an
			// empty blank keeps whatever blankAnswers already holds, and the code below writes
			// that value back into the view.
			if (content.getText() != null && content.getText().length() > 0) {
				if (blankAnswers == null) {
					blankAnswers = new String[answers.length];
				}
				blankAnswers[i] = content.getText().toString();
			}

			// If blankAnswers is still null or shorter than answers, the blank lands here and
			// shows gray and empty. Its flag keeps the default false, and result becomes false.
			try {
				String studentAnswer = blankAnswers[i];
				String trueAnswer = answers[i];
				boolean isRight = isBlankRight(trueAnswer, studentAnswer);
				if (isRight) {
					content.setBackgroundColor(getResources().getColor(
							R.color.blank_answer_right));
					content.setTextColor(getResources().getColor(R.color.white));
					blankAnswersIsRight[i] = true;
				} else {
					blankAnswersIsRight[i] = false;
					result = false;
					content.setBackgroundColor(getResources().getColor(
							R.color.gray));
					content.setTextColor(getResources().getColor(
							R.color.text_black));
				}
				if (studentAnswer != null) {
					content.setText(studentAnswer);
				} else {
					content.setText("");
				}
			} catch (Exception e) {
				result = false;
				content.setBackgroundColor(getResources().getColor(R.color.gray));
				content.setTextColor(getResources().getColor(R.color.text_black));
				content.setText("");
			}

		}
	}

	private void updateHorizontalChoices() {
		// Same grading as the vertical case, walking the rows two blanks at a time with the row
		// index found as in checkoutHorizontalCommitable.
		blankAnswersIsRight = new boolean[answers.length];

		for (int i = 0; i < answers.length; i += 2) {
			int arg = i + 1;
			int positon;
			if (i % 2 != 0) {
				positon = 1;
			} else {
				positon = arg / 2;
			}

			View item = choiceLayout.getChildAt(positon);

			TextView content1 = (TextView) item
					.findViewById(R.id.blank_item_content1);

			// Here the copy step sits inside the try, so a blankAnswers shorter than answers fails
			// for this blank alone, which is painted gray and empty with result set to false.
			try {
				if (content1.getText() != null
						&& content1.getText().length() > 0) {
					if (blankAnswers == null) {
						blankAnswers = new String[answers.length];
					}
					blankAnswers[i] = content1.getText().toString();
				}

				String studentAnswer1 = blankAnswers[i];
				String trueAnswer1 = answers[i];
				boolean isRight1 = isBlankRight(trueAnswer1, studentAnswer1);
				if (isRight1) {
					content1.setBackgroundColor(getResources().getColor(
							R.color.blank_answer_right));
					content1.setTextColor(getResources().getColor(R.color.white));
					blankAnswersIsRight[i] = true;
				} else {
					blankAnswersIsRight[i] = false;
					result = false;
					content1.setBackgroundColor(getResources().getColor(
							R.color.gray));
					content1.setTextColor(getResources().getColor(
							R.color.text_black));
				}
				if (studentAnswer1 != null) {
					content1.setText(studentAnswer1);
				} else {
					content1.setText("");
				}
			} catch (Exception e) {
				result = false;
				content1.setBackgroundColor(getResources().getColor(R.color.gray));
				content1.setTextColor(getResources().getColor(R.color.text_black));
				content1.setText("");
			}

			// Blank i+1 is graded only for rows whose second half exists.
			if (arg < answers.length) {
				TextView content2 = (TextView) item
						.findViewById(R.id.blank_item_content2);
				try {
					if (content2.getText() != null
							&& content2.getText().length() > 0) {
						if (blankAnswers == null) {
							blankAnswers = new String[answers.length];
						}
						blankAnswers[i + 1] = content2.getText().toString();
					}

					String studentAnswerr2 = blankAnswers[i + 1];
					String trueAnswer2 = answers[i + 1];
					boolean isRight2 = isBlankRight(trueAnswer2,
							studentAnswerr2);

					if (isRight2) {
						blankAnswersIsRight[i + 1] = true;
						content2.setBackgroundColor(getResources().getColor(
								R.color.blank_answer_right));
						content2.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						blankAnswersIsRight[i+1] = false;
						result = false;
						content2.setBackgroundColor(getResources().getColor(
								R.color.gray));
						content2.setTextColor(getResources().getColor(
								R.color.text_black));
					}

					if (studentAnswerr2 != null) {
						content2.setText(studentAnswerr2);
					} else {
						content2.setText("");
					}
				} catch (Exception e) {
					result = false;
					content2.setBackgroundColor(getResources().getColor(R.color.gray));
					content2.setTextColor(getResources().getColor(R.color.text_black));
					content2.setText("");
				}
			}
		}
	}

	/**
	 * Null on either side counts as an empty string, so a missing student answer matches an empty
	 * expected answer; both sides are normalised, then compared exactly, case included.
	 */
	private boolean isBlankRight(String trueAnswer, String studentAnswer) {
		if (studentAnswer == null) {
			studentAnswer = "";
		}

		boolean isRight;
		if (trueAnswer == null) {
			trueAnswer = "";
		}
		trueAnswer = getFormatString(trueAnswer);
		studentAnswer = getFormatString(studentAnswer);

		if (studentAnswer.equals(trueAnswer)) {
			isRight = true;
		} else {
			isRight = false;
		}
		return isRight;
	}

	/**
	 * The first half of regs holds full-width or non-ASCII punctuation and the ideographic space,
	 * and the second half holds their ASCII counterparts at the same offset; each one is replaced,
	 * then the ends are trimmed. For example "3×4（）" becomes "3*4()". Inner spaces stay, so "a b"
	 * and "ab" still differ.
	 */
	private String getFormatString(String s) {
		String[] regs = { "！", "，", "。", "；", "？", "　", "／", "＋", "－", "＝", "×",
				"％", "（", "）", "｜", "!", ",", ".", ";", "?", " ", "/", "+", "-",
				"=", "*", "%", "(", ")", "|" };
		// Only the first half is used as patterns; replaceAll reads them as regular expressions,
		// which works here because none of them is a regex metacharacter.
		for (int i = 0; i < regs.length / 2; i++) {
			s = s.replaceAll(regs[i], regs[regs.length / 2 + i]);
		}
		return s.trim();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Before grading, help opens the hint dialog; after it, help opens feedback for the
		// current result, with the expected answers added when the result is wrong.
		case R.id.help:
			if (finished) {
				intent = new Intent(context, FeedDialogActivity.class);
				if (result) {
					intent.putExtra("array", question.getCorrectFeedback()
							.toString());
					intent.putExtra("mode", "right");
				} else {
					intent.putExtra("array", question.getErrorFeedback()
							.toString());
					intent.putExtra("mode", "wrong");
					intent.putExtra("answers", question.getAnswers());
				}
				intent.putExtra("isNote", isNote);
				intent.putExtra("courseId", courseId);
				((Activity) context).startActivityForResult(intent, 0);
				((Activity) context).overridePendingTransition(
						R.anim.fade_out_translate,
						R.anim.fade_out_translate);
			} else {
				intent = new Intent(context, HelpDialogActivity.class);
				intent.putExtra("array", question.getHelp().toString());
				intent.putExtra("courseId", courseId);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.fade_out_translate,
						R.anim.fade_out_translate);
			}
			break;
		case R.id.commit:
			// Grading has to come before posting and before choosing the dialog, since both read
			// result and the per-blank arrays.
			setFinished();
			if (isMirror == false) {
				postTheAnswer();
			}
			intent = new Intent(context, FeedDialogActivity.class);
			if (result) {
				intent.putExtra("array", question.getCorrectFeedback()
						.toString());
				intent.putExtra("mode", "right");
				// A right answer with no correct-feedback text opens no dialog.
				if (question.getCorrectFeedback().length() <= 0) {
					break;
				}
			} else {
				intent.putExtra("array", question.getErrorFeedback()
						.toString());
				intent.putExtra("mode", "wrong");
				intent.putExtra("answers", question.getAnswers());
			}
			intent.putExtra("isNote", isNote);
			intent.putExtra("courseId", courseId);
			((Activity) context).startActivityForResult(intent, 0);
			((Activity) context).overridePendingTransition(
					R.anim.fade_out_translate, R.anim.fade_out_translate);

			break;
		default:
			break;
		}
	}

	/**
	 * The answer is always recorded in ExerciseActivity, with status 1 or 0 following result; mode
	 * 18 skips the server post, and the response to the post is not used.
	 */
	private void postTheAnswer() {
		Course.Answer answer = new Course.Answer();
		answer.blankAnswer = blankAnswers;
		answer.blankAnswersIsRight = blankAnswersIsRight;
		answer.questionId = question.getQuestionId();
		answer.status = result ? 1 : 0;
		answer.isRight = result;
		answer.type = 2;
		ExerciseActivity.instance.addAnswer(answer);

		if (ExerciseActivity.getInstance().mode != 18) {
			PostAnswerQuestionData postAnswerQuestionData = new PostAnswerQuestionData();
			JSONArray jsonArray = new JSONArray();
			// Reached through commit, blankAnswers is not null here: commit only accepts clicks
			// with every blank filled, and grading copies that text in.
			for (int i = 0; i < blankAnswers.length; i++) {
				jsonArray.put(blankAnswers[i]);
			}
			postAnswerQuestionData.blankAnswers = jsonArray;
			postAnswerQuestionData.questionId = question.getQuestionId();
			postAnswerQuestionData.courseId = ExerciseActivity.courseId;

			JSONArray isRightArray = new JSONArray();
			for (int i = 0; i < blankAnswersIsRight.length; i++) {
				isRightArray.put(blankAnswersIsRight[i]);
			}

			postAnswerQuestionData.blankAnswersIsRight = isRightArray;
			postAnswerQuestionData.type = 2;
			postAnswerQuestionData.answer = 0;
			postAnswerQuestionData.isRight = result;
			RequestManager.getInstance().postAnswerQuestion(
					postAnswerQuestionData,
					new BaseRequest.BaseResponseListener<BaseResponseData>() {

						@Override
						public void onResponse(
								BaseRequestData baseRequestData,
								int lastCommand, String msg,
								BaseResponse<BaseResponseData> baseResponse) {

						}
					});
		}

	}

	public BlankQuestion getQuestion() {
		return question;
	}

	/**
	 * Takes answers from the caller and grades at once; text already typed in a blank still
	 * overrides the matching entry.
	 */
	public void setAnswer(String[] blankAnswers) {
		this.blankAnswers = blankAnswers;
		setFinished();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public void setIsNote(boolean isNote) {
		this.isNote = isNote;
	}

}
