/*
 * Plain greenDAO entity for one recording, stored through RecordMediaDao and shown in upload rows
 * through UploadAudioListItem. The no-argument constructor keeps the lesson-field defaults. The
 * full constructor copies all sixteen arguments exactly as given, so a null passed for a lesson
 * field stays null. Apart from those defaults, primitive fields start at 0 and boxed ones at null.
 */
package com.velrinex.teacher.db;

/**
 * 录音记录（greenDAO 实体，表 RECORD_MEDIA）。uploadState：0 待上传/失败，1 上传中，2 已完成。
 * isLessonsExercise、pageId、lessonsId 只在课时录音时设置，其余录音保留非 null 的默认值。
 */
public class RecordMedia {

    /**
     * Boxed, so a recording can exist with no id, unlike the primitive userId.
     */
    private Long id;
    private long userId;
    private String name;
    private long length;
    private long timeStamp;
    /**
     * Plain int; the class comment defines 0, 1 and 2, but any value is stored unchecked.
     */
    private int uploadState;
    private int playState;
    private long progress;
    private long size;
    private String path;
    private int position;
    /**
     * courseId and coursePageId are boxed and may be null, while the lesson page and lesson ids
     * below are strings with "" as their empty value.
     */
    private Long courseId;
    private Long coursePageId;
    /**
     * A string flag, "0" by default, not a boolean; compare it with equals, not ==.
     */
    private String isLessonsExercise = "0";
    private String pageId = "";
    private String lessonsId = "";

    public RecordMedia() {
    }

    /**
     * Arguments follow field order. No defaults are applied here, so null for isLessonsExercise,
     * pageId or lessonsId replaces "0" or "".
     */
    public RecordMedia(Long id, long userId, String name, long length, long timeStamp, int uploadState, int playState, long progress, long size, String path, int position, Long courseId, Long coursePageId, String isLessonsExercise, String pageId, String lessonsId) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.length = length;
        this.timeStamp = timeStamp;
        this.uploadState = uploadState;
        this.playState = playState;
        this.progress = progress;
        this.size = size;
        this.path = path;
        this.position = position;
        this.courseId = courseId;
        this.coursePageId = coursePageId;
        this.isLessonsExercise = isLessonsExercise;
        this.pageId = pageId;
        this.lessonsId = lessonsId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getCoursePageId() {
        return coursePageId;
    }

    public void setCoursePageId(Long coursePageId) {
        this.coursePageId = coursePageId;
    }

    public String getIsLessonsExercise() {
        return isLessonsExercise;
    }

    /**
     * Stores the value as given, null included, overwriting the "0" default.
     */
    public void setIsLessonsExercise(String isLessonsExercise) {
        this.isLessonsExercise = isLessonsExercise;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Stores the value as given; null here replaces the "" default.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLessonsId() {
        return lessonsId;
    }

    public void setLessonsId(String lessonsId) {
        this.lessonsId = lessonsId;
    }
}
