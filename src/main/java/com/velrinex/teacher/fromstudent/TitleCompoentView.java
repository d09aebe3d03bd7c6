/*
 * Inflates the title layout into this linear layout and fills its heading and subheading text
 * views from the constructor arguments; the shorter constructor passes null attributes.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

public class TitleCompoentView extends LinearLayout {
	private TextView title;
	private TextView subTitle;

	/**
	 * subHead fills the title view and subTitle2 fills the subTitle view.
	 */
	public TitleCompoentView(Context context, String subHead, String subTitle2) {
		this(context, null, subHead, subTitle2);
	}

	public TitleCompoentView(Context context, AttributeSet attrs,
			String subHead, String subTitle2) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.compoent_title_view, this, true);

		title = (TextView) view.findViewById(R.id.title);
		title.setText(subHead);
		subTitle = (TextView) view.findViewById(R.id.subTitle);
		subTitle.setText(subTitle2);
	}
}
