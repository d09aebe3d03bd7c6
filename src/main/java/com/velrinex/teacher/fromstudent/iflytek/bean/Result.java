package com.velrinex.teacher.fromstudent.iflytek.bean;

import java.util.ArrayList;

/**
 * A speech evaluation result: its category and language, the text read, its length and total
 * score (0 to 5), whether the reading was rejected, and the sentences (null when none were read).
 */
public class Result {
    public String category;
    public String language;
    public String content;
    public int time_len;
    public float total_score;
    public boolean is_rejected;
    public String except_info;
    public ArrayList<Sentence> sentences;
}
