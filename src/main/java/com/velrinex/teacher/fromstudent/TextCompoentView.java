/*
 * Builds one text view from a list of Text segments. Each segment is appended in order, with
 * optional color and bold spans that cover only that segment. getTextLength reports the built
 * length, which includes the single space added when nothing was appended.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

import java.util.ArrayList;

public class TextCompoentView extends LinearLayout {
	private SpannableStringBuilder builder;

	public TextCompoentView(Context context, ArrayList<Text> contents,
			int gravity) {
		this(context, null, contents, gravity);
	}

	public TextCompoentView(Context context, AttributeSet attrs,
			ArrayList<Text> contents, int gravity) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.text_view,
				this, true);
		builder = new SpannableStringBuilder();
		for (Text text : contents) {
			// Recording the segment's start before appending keeps each span limited to its own
			// segment.
			int start = builder.length();
			builder.append(text.getContent());
			// Color strings of zero or one character are skipped; an unparseable color is logged,
			// and the segment keeps the view's black text color.
			if (text.getColor() != null && text.getColor().length() > 1) {
				try {
					builder.setSpan(
							new ForegroundColorSpan(Color.parseColor(text
									.getColor())), start, builder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (text.isBold()) {
				builder.setSpan(new StyleSpan(Typeface.BOLD), start,
						builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setTextColor(Color.BLACK);
		// An empty list or all-empty segments still yields one space, so getTextLength returns 1
		// rather than 0.
		if (contents.size() <= 0 || builder.length() <= 0) {
			builder.append(" ");
		}
		textView.setGravity(gravity);
		textView.setText(builder);
	}

	public int getTextLength() {
		return builder.length();
	}
}
