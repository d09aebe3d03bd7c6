/*
 * Declares a single callback that receives an Android Message.
 */
package com.velrinex.teacher.fromstudent;

import android.os.Message;

public interface HandlerIMPL {
	public void handleMessage(Message msg);
}
