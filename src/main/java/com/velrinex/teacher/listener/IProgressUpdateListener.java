/*
 * Callback that receives any number of Long progress values.
 */
package com.velrinex.teacher.listener;

public interface IProgressUpdateListener {
	void progressUpdate(Long... values);
}
