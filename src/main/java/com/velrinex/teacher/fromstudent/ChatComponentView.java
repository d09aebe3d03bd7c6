/*
 * Renders a scripted chat conversation as rows in list order, one per Message. Each row is placed
 * left or right by its align value and shows an avatar, a nickname and the text.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinex.teacher.R;

import java.util.ArrayList;

public class ChatComponentView extends LinearLayout {
	private Context context;
	private ArrayList<Message> messages;
	private LinearLayout chatLayout;

	public ChatComponentView(Context context, ArrayList<Message> messages, long courseId, long pageId) {
		this(context, null, messages, courseId, pageId);
	}

	public ChatComponentView(Context context, AttributeSet attrs,
			ArrayList<Message> messages, final long courseId, final long pageId) {
		super(context, attrs);
		this.context = context;
		this.messages = messages;

		View view = LayoutInflater.from(context).inflate(R.layout.compoent_chat_view, this, true);
	    chatLayout = (LinearLayout) view.findViewById(R.id.chatLayout);

	    for(int i = 0; i < messages.size(); i++) {
		    Message message = messages.get(i);
			View chatItem;

			// Any align value other than "left" gets the right-side layout.
			if (message.getAlign().equals("left")) {
			    chatItem = LayoutInflater.from(context)
			    	    .inflate(R.layout.chat_item_left, null);
			} else {
			    chatItem = LayoutInflater.from(context)
			    	    .inflate(R.layout.chat_item_right, null);
			}
			ImageView avatar = (ImageView) chatItem.findViewById(R.id.avatar);
			// A failed avatar fetch is only logged, so the remaining messages still get their
			// rows.
			try{
				CourseImageManager.getInstance().fetchCourseImage(avatar,
						message.getIcon(), 150, R.drawable.chat_avatar_bg, courseId, pageId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			TextView nickName = (TextView) chatItem.findViewById(R.id.nickname);
			nickName.setText(message.getNick());

			TextView content = (TextView) chatItem.findViewById(R.id.content);
			content.setText(message.getText());
			// Adds 10 pixels of extra spacing and a 1.1 multiplier to each line.
			content.setLineSpacing(10.0f,
					1.1f);

			// Each row wraps its content and sits below the previous one, separated by the
			// chat_divider_height dimension.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = (int) getResources().getDimension(R.dimen.chat_divider_height);
			chatLayout.addView(chatItem, lp);
	    }
	}
}
