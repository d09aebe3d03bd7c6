/*
 * Carries an evaluation's return code and total score, both printed by toString.
 */
package com.velrinex.teacher.fromstudent.iflytek.bean;

public class FinalResult extends Result {
	public int ret;
	public float total_score;

	@Override
	public String toString() {
		return "返回值：" + this.ret + "，总分：" + this.total_score;
	}
}
