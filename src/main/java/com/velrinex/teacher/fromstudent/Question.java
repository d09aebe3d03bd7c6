/*
 * Data holder for one quiz question: its text, option strings, feedback and help as JSON arrays, a
 * shape string, and integer answer arrays, exposed through getters and setters that do no
 * validation.
 */
package com.velrinex.teacher.fromstudent;

import org.json.JSONArray;

public class Question {

	/**
	 * A single int answer stored separately from the myAnswer and corrcetAnswer arrays; nothing in
	 * this class links them.
	 */
	private int answer;

	private long questionId;

	private String question;

	private String[] options;

	private JSONArray correctFeedback;
	
	private JSONArray errorFeedback;
	
	private JSONArray help;

	private String shape;

	private int[] myAnswer;

	private int[] corrcetAnswer;

	public long getQuestionId() {
		return questionId;
	}

	/**
	 * Takes an int that widens into the long field, so only ids within int range can be set
	 * through this method.
	 */
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}


	/**
	 * Returns the stored array reference itself, so changes made to it by a caller show up in this
	 * object.
	 */
	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		this.options = options;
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

	public int[] getCorrcetAnswer() {
		return corrcetAnswer;
	}

	public void setCorrcetAnswer(int[] corrcetAnswer) {
		this.corrcetAnswer = corrcetAnswer;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getShape() {
		return shape;
	}

}
