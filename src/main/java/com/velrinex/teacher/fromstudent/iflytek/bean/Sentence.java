/*
 * One scored sentence from a parsed result; SpeechFeedActivity colors text from its words list.
 */
package com.velrinex.teacher.fromstudent.iflytek.bean;

import java.util.ArrayList;

public class Sentence {
	public int index;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	public float total_score;
	public String content;
	public int word_count;
	public ArrayList<Word> words;
}
