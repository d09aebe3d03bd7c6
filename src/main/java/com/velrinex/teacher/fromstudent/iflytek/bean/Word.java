/*
 * One scored word; SpeechFeedActivity finds its content in the reference text and colors it by
 * total_score.
 */
package com.velrinex.teacher.fromstudent.iflytek.bean;

import java.util.ArrayList;

public class Word {
	public int index;
	public int global_index;
	public int time_len;
	public float total_score;
	public String content;
	public int beg_pos;
	public int end_pos;
	public int dp_message;
	public String symbol;
	public ArrayList<Syll> sylls;
}
