/*
 * Builds the form parameters that record one answer to a course question. Which fields are sent
 * depends on type: blank-answer arrays are sent only for type 2, and the written result and score
 * only for type 3.
 */
package com.velrinex.teacher.fromstudent.net.data;

import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PostAnswerQuestionData extends BaseRequestData {
    public long courseId;
    public long questionId;
    public int answer;
    public int type;
    public JSONArray blankAnswers;
    public JSONArray blankAnswersIsRight;
    public boolean isRight;
    public String result;   //问答题的回答。选择题只需要记录选择那个答案，但是问答题需要记录回答的内容
    public double score;


    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        final HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("courseId", ""+ courseId);
        paramsMap.put("questionId", ""+ questionId);
        paramsMap.put("answer", ""+ answer);
        paramsMap.put("type", ""+ type);
        // When type is 2, both arrays must be non-null, or toString throws a NullPointerException.
        if(type == 2) {
            paramsMap.put("blankAnswers", blankAnswers.toString());
            paramsMap.put("blankAnswersIsRight", blankAnswersIsRight.toString());
        }
        paramsMap.put("isRight", ""+ isRight);
        // For type 3 the result is added only when set, but the score is always added; for
        // example, 2.5 becomes "2.5".
        if(type == 3) {
            if(result!=null) {
                paramsMap.put("result", result);
            }
            paramsMap.put("score", ""+ score);
        }

        return paramsMap;
    }

    @Override
    public String getStringParams() {
        // Every value travels in the params map, so no query string is appended.
        return "";
    }
}
