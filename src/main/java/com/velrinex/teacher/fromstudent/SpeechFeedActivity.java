/*
 * Shows the result of a spoken assessment. It reads the reference text, the XML result and the
 * score from the launching intent, shows the score, and colors each scored word where it appears
 * in the reference text. "ok" only closes the page. "next" also returns result code 900 with
 * "nextpage" set, so the caller can move on. onDestroy stops playback only while the media manager
 * still carries the HELP tag this page set.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.fromstudent.iflytek.XmlResultParser;
import com.velrinex.teacher.fromstudent.iflytek.bean.Sentence;
import com.velrinex.teacher.fromstudent.iflytek.bean.Word;

import java.util.ArrayList;

public class SpeechFeedActivity extends StudentBaseActivity {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speech_feed);

		className = "语音评测反馈页";
		pageType = 1;
		// Setting this tag lets onDestroy tell whether current playback still belongs to this page
		// before stopping it.
		MediaManager.getInstance().setTag(MediaManager.MEDIA.HELP);

		final String content = getIntent().getStringExtra("content");
		final String mLastResult = getIntent().getStringExtra("result");
		int score = getIntent().getIntExtra("score", 0);
		((TextView) findViewById(R.id.score)).setText("综合得分: " + score);

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_no_anim,
						R.anim.anim_no_anim);
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nextpage", true);
				// The caller sees code 900 with "nextpage" true only from this button; "ok"
				// finishes without setting any result.
				setResult(900, intent);
				finish();
				overridePendingTransition(R.anim.anim_no_anim,
						R.anim.anim_no_anim);
			}
		});

		XmlResultParser resultParser = new XmlResultParser();
		ArrayList<Sentence> sentences = resultParser.parse(mLastResult).sentences;
		if (sentences != null) {
			String content1 = content;
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(content1);

			// words are matched case-insensitively, in order of appearance
			content1 = content1.toLowerCase();
			// search_index moves past each matched word, so repeated words land on successive
			// occurrences: in "the cat the", the first "the" matches at 0 (index becomes 3), the
			// second at 8. A word that is not found leaves the index unchanged and stays
			// uncolored.
			int search_index = 0;
			for (int i = 0; i < sentences.size(); i++) {
				Sentence s = sentences.get(i);
				ArrayList<Word> words = s.words;

				if (words != null) {
					for (int j = 0; j < words.size(); j++) {
						Word word = words.get(j);
						if (word == null) {
							continue;
						}
						if (word.content != null) {
							if (content1.indexOf(word.content, search_index) != -1) {
								int start = content1.indexOf(word.content,
										search_index);
								String color = null;
								// Scores above 4 stay black, 2 up to 4 are amber, below 2 are red;
								// for example 4.0 is amber and 4.5 is black.
								if (word.total_score > 4) {
									color = "#000000";
								} else if (word.total_score >= 2) {
									color = "#FFB800";
								} else {
									color = "#FF7A75";
								}
								search_index = start
										+ word.content.length();
								try {
									builder.setSpan(
											new ForegroundColorSpan(
													Color.parseColor(color)),
											start,
											start + word.content.length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								} catch (Exception e) {
									// A failed span only leaves this word uncolored; the other
									// words are still processed.
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

			((TextView) findViewById(R.id.content)).setText(builder);
		}
	}

	@Override
	protected void onDestroy() {
		if (MediaManager.getInstance().getTag() == MediaManager.MEDIA.HELP) {
			MediaManager.getInstance().stop();
		}
		super.onDestroy();
	}
}
