/*
 * Turns parsed evaluation sentences into report text, calling each unit 字 for Chinese or 单词 for
 * English.
 */
package com.velrinex.teacher.fromstudent;

import com.velrinex.teacher.fromstudent.iflytek.bean.Sentence;
import com.velrinex.teacher.fromstudent.iflytek.bean.Word;

import java.util.ArrayList;

/**
 * The per-sentence and per-word lines of an evaluation report.
 */
public class ResultFormatUtil {

    public static String formatDetails_CN(ArrayList<Sentence> sentences) {
        return formatDetails(sentences, "字");
    }

    public static String formatDetails_EN(ArrayList<Sentence> sentences) {
        return formatDetails(sentences, "单词");
    }

    private static String formatDetails(ArrayList<Sentence> sentences, String wordName) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string, and a sentence with null words prints only its own
        // line.
        if (sentences != null) {
            for (int i = 0; i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                // Each sentence starts a new line, numbered from 1. Sentence "hi" scored 4.5 with
                // word "hi" scored 4.5, in English, gives "\n句子1：hi，得分：4.5\n  单词：hi，得分：4.5".
                sb.append("\n句子").append(i + 1).append("：").append(sentence.content)
                        .append("，得分：").append(sentence.total_score);
                if (sentence.words != null) {
                    for (Word word : sentence.words) {
                        sb.append("\n  ").append(wordName).append("：").append(word.content)
                                .append("，得分：").append(word.total_score);
                    }
                }
            }
        }
        return sb.toString();
    }
}
