/*
 * Row model for the upload list. The type is fixed at construction; a header row then uses only
 * the title and a recording row only the RecordMedia, and the unused field stays null.
 */
package com.velrinex.teacher.bean;

import com.velrinex.teacher.db.RecordMedia;

/**
 * 上传列表的一行：type 0 为分组标题，1 为录音
 */
public class UploadAudioListItem {
    private int type;
    private String title;
    private RecordMedia recordMedia;

    public UploadAudioListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RecordMedia getRecordMedia() {
        return recordMedia;
    }

    public void setRecordMedia(RecordMedia recordMedia) {
        this.recordMedia = recordMedia;
    }
}
