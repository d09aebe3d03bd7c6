package com.velrinex.teacher.listener;

import com.velrinex.teacher.db.RecordMedia;

/**
 * Callback that receives the RecordMedia item whose upload finished.
 */
public interface IUploadRecordFinishListener {
	void uploadRecordFinish(RecordMedia finishItem);
}
