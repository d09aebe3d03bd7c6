/*
 * Data holder for a fill-in-the-blank question: its id, its feedback and help as JSON arrays, the
 * answer texts, an int array for the user's answer, and a shape string.
 */
package com.velrinex.teacher.fromstudent;

import org.json.JSONArray;

public class BlankQuestion {
	private long questionId;
	private JSONArray correctFeedback;
	private JSONArray errorFeedback;
	private JSONArray help;
	/**
	 * The getters and setters return and store these array references directly, so changes a
	 * caller makes to an array show up in this object.
	 */
	private String[] answers;
	private int[] myAnswer;
	private String shape;

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public JSONArray getCorrectFeedback() {
		return correctFeedback;
	}

	public void setCorrectFeedback(JSONArray correctFeedback) {
		this.correctFeedback = correctFeedback;
	}

	public JSONArray getErrorFeedback() {
		return errorFeedback;
	}

	public void setErrorFeedback(JSONArray errorFeedback) {
		this.errorFeedback = errorFeedback;
	}

	public JSONArray getHelp() {
		return help;
	}

	public void setHelp(JSONArray help) {
		this.help = help;
	}

	public int[] getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(int[] myAnswer) {
		this.myAnswer = myAnswer;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}
	
	public String getShape(){
		return shape;
	}
	
	public void setAnswers(String[] answers) {
		this.answers = answers;
	}
	
	public String[] getAnswers(){
		return answers;
	}
}
