/*
 * Shows the feedback screen after a student answers, driven by the extras of the starting Intent:
 * "mode" picks a right or wrong header, "array" holds a JSON list of page items, and "answers",
 * "courseId" and "isNote" tune what is built. onCreate reads the extras, adds the header image,
 * wires the two buttons, then parses the JSON into jsonArray and calls parsePageJson.
 * parsePageJson turns each item into a view and appends it to the vertical layout between a top
 * and a bottom spacer. onCreate tags the shared MediaManager with HELP, and onDestroy uses that
 * tag to decide whether to stop playback.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDialogActivity extends StudentBaseActivity {

	/**
	 * Parsed "array" extra, set in onCreate just before parsePageJson reads it; stays null if
	 * parsing fails.
	 */
	private JSONArray jsonArray = null;
	private LinearLayout layout;
	/**
	 * Defaults to -1 when the extra is absent; passed to the image, voice, dialog, question and
	 * blank builders.
	 */
	private long courseId;
	private Button top;
	/**
	 * Optional; when non-empty, parsePageJson appends one answers view after all JSON items.
	 */
	private String[] answers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_feed);

		className = "做题反馈页";
		pageType = 1;
		// Marks current playback as belonging to this screen; onDestroy stops media only while
		// this HELP tag is still set.
		MediaManager.getInstance().setTag(MediaManager.MEDIA.HELP);

		Intent intent = getIntent();
		String arrayJson = intent.getStringExtra("array");
		courseId = intent.getLongExtra("courseId", -1L);
		answers = intent.getStringArrayExtra("answers");

		layout = (LinearLayout) findViewById(R.id.layout);
		top = (Button) findViewById(R.id.top);

		String mode = intent.getStringExtra("mode");
		// Only "right" and "wrong" add a header; any other mode leaves the top button text as the
		// layout defines it and adds no image. Only the right image gets FIT_CENTER scaling.
		if(mode.equals("right")) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			top.setText(getResources().getString(R.string.right_feed));
			
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.choice_right_feed));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(params);
			layout.addView(imageView, params);
		} else if (mode.equals("wrong")) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			top.setText(getResources().getString(R.string.wrong_feed));
			
			ImageView imageView = new ImageView(this);
			imageView.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.choice_wrong_feed));
			layout.addView(imageView, params);
		}

		boolean isNote = intent.getBooleanExtra("isNote", false);
		// In note mode the next button is hidden, so only ok can close the screen, and the bottom
		// bar gets a different background.
		if(isNote) {
			findViewById(R.id.next).setVisibility(View.GONE);
			findViewById(R.id.bottom).setBackgroundDrawable(ContextCompat.getDrawable(AppApplication.getInstance().getApplicationContext(), R.drawable.help_bottom_bg));
		}

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedDialogActivity.this.finish();
				// Called after finish so the dialog closes with the empty animation instead of the
				// default transition.
				FeedDialogActivity.this.overridePendingTransition(R.anim.anim_no_anim, R.anim.anim_no_anim);
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nextpage", true);
				// Result code 900 plus "nextpage"=true tells the caller to move on to its next
				// page.
				FeedDialogActivity.this.setResult(900, intent);
				FeedDialogActivity.this.finish();
				FeedDialogActivity.this.overridePendingTransition(R.anim.anim_no_anim, R.anim.anim_no_anim);
			}
		});

		// A malformed "array" is only logged; the header stays, but parsePageJson never runs, so
		// neither spacer is added.
		try {
			jsonArray = new JSONArray(arrayJson);
			parsePageJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {

		// Stops only when the tag is still HELP, so playback registered under another tag is left
		// running.
		if(MediaManager.getInstance().getTag() == MediaManager.MEDIA.HELP) {
			MediaManager.getInstance().stop();
		}

		super.onDestroy();
	}

	/**
	 * 解析处理
	 */
	private void parsePageJson() {

		// Top spacer of scrollview_vertical_margin height; it is added before any item.
		View view = new View(this);
		LinearLayout.LayoutParams topView = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
		layout.addView(view, topView);

		LinearLayout.LayoutParams params = null;

		try {

			for (int i = 0;  i < jsonArray.length(); i++) {

				try {
					params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					// Child count before this item is added; because the top spacer is already in
					// the layout, count is at least 1, so every item gets the layout_topmargin
					// margin.
					int count = layout.getChildCount();
					params.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);

					JSONObject itemJson = jsonArray.getJSONObject(i);
					// The "type" value selects the builder; types not matched below add nothing.
					// This local shadows the inherited className field.
					String className = itemJson.getString("type");

					if(className.equals("title")) {
						TitleCompoentView cView = CompoentViewUtils.getTitleView(FeedDialogActivity.this, itemJson);
						// A null from a builder means the item is skipped without an error.
						if(cView != null) {
							cView.setLayoutParams(params);
							layout.addView(cView);
						}

					} else if(className.equals("star")) {

						RatingBar cView = CompoentViewUtils.getStarView(FeedDialogActivity.this, itemJson);
						if(cView != null) {
							// Width is already WRAP_CONTENT; the star view gets params through
							// addView rather than setLayoutParams.
							params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							layout.addView(cView, params);
						}

					} else if (className.equals("image")) {

						ImageCompoentView cView = CompoentViewUtils.getImageView(FeedDialogActivity.this, itemJson, Gravity.CENTER, courseId, -1L);
						if(cView != null) {
							cView.setLayoutParams(params);
							layout.addView(cView);
						}

					} else if (className.equals("voice")) {

						MediaCompoentView cView = CompoentViewUtils.getVoiceView(FeedDialogActivity.this, itemJson, courseId);
						if(cView != null) {
							cView.setLayoutParams(params);
							layout.addView(cView);
							// Stores the voice view on the layout under voice_tag; with several
							// voice items, the last one added wins.
							layout.setTag(R.id.voice_tag, cView);
						}

					} else if(className.equals("text")) {

						try {
							// Each entry in "data" becomes its own full-width text view, and all
							// of them use the same margin, worked out from the count taken before
							// the first.
							JSONArray array = itemJson.getJSONArray("data");
							for (int j = 0; j < array.length(); j++) {

								JSONObject o =  array.getJSONObject(j);
								TextCompoentView componentView  = CompoentViewUtils.getTextView(FeedDialogActivity.this, o);
								if(componentView != null) {
									LinearLayout.LayoutParams textHelpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									textHelpParams.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
									componentView.setLayoutParams(textHelpParams);
									layout.addView(componentView);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							
							ArrayList<Text> texts = new ArrayList<>();
							TextCompoentView componentView  = new TextCompoentView(FeedDialogActivity.this, texts, Gravity.CENTER);
							
							LinearLayout.LayoutParams textHelpParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							textHelpParams.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
							textHelpParams.leftMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
							textHelpParams.rightMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
							layout.addView(componentView, textHelpParams);						
						}
						
					} else if(className.equals("rectangle")) {//矩形

						try {

							String align = "";
							// "text_align" is optional; a missing key is swallowed and, like an
							// empty value, becomes "center".
							try {
								align = itemJson.getString("text_align");
							}catch (JSONException e) {
							}

							if(align == null || align.length() <= 0) {
								align = "center";
							}

							TextView textView = CompoentViewUtils.getRectangleTextView(FeedDialogActivity.this, itemJson.getString("text"), align);							
							textView.setLayoutParams(params);

							layout.addView(textView);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if(className.equals("circle")) {//圆形

						try {

							View b = CompoentViewUtils.getCircleTextView(FeedDialogActivity.this, itemJson.getString("text"));
							b.setLayoutParams(params);
							layout.addView(b);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if(className.equals("dialog")) {

						ChatComponentView cView = CompoentViewUtils.getChatView(FeedDialogActivity.this, itemJson, courseId, -1L);
						if(cView != null) {
							// Dialog, question and blank items stretch to full width, replacing
							// the WRAP_CONTENT width set above.
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							cView.setLayoutParams(params);
							layout.addView(cView);
						}

					} else if (className.equals("question")) {//选择题

						ChoiceCompoentView cView = CompoentViewUtils.getChoiceView(FeedDialogActivity.this, itemJson, false, courseId);
						if(cView != null) {
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							cView.setLayoutParams(params);
							layout.addView(cView);
							// Keeps the choice view under question_tag; as with voice, a later
							// question replaces an earlier one.
							layout.setTag(R.id.question_tag, cView);
						}

					} else if (className.equals("blank_question")) {//填空题

						BlankQuestionCompoentView cView = CompoentViewUtils.getBlankCompoentView(FeedDialogActivity.this, itemJson, false, courseId, null);
						if(cView != null) {
							params.width = ViewGroup.LayoutParams.MATCH_PARENT;
							params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							cView.setLayoutParams(params);
							layout.addView(cView);
						}

					}

				}  catch(Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			if(answers != null && answers.length > 0) {
				BlankQuestionAnswersView blankQuestionAnswersView = CompoentViewUtils.getBlankQuestionAnswersView(FeedDialogActivity.this, answers);

				LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// No margin only when the JSON list is empty; with, say, 3 items it gets
				// layout_topmargin.
				bparams.topMargin = jsonArray.length() == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
				bparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				bparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

				blankQuestionAnswersView.setLayoutParams(bparams);
				layout.addView(blankQuestionAnswersView);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Bottom spacer of the same height as the top one.
		View bottomView = new View(this);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
		layout.addView(bottomView, params);

	}

}
