package com.velrinex.teacher.listener;

import com.velrinex.teacher.db.RecordMedia;

/**
 * Callbacks to redraw one RecordMedia upload item, or the whole list.
 */
public interface IUploadRecordProgressListener {
	void updateUploadRecordItemView(RecordMedia currentItem);
	void updateUploadRecordListView();
}
