/*
 * Read-only holder for one album or course. It has no setters, so its fields are set only by
 * reflection, and getLessons returns the comma-separated lesson list as one unsplit string.
 */
package com.velrinex.teacher.bean;

/**
 * 专辑：v1 专辑（courseCount）或 v2 课程（courseId 非空，lessons 为逗号分隔的课时列表）
 */
public class Album {
    private long id;
    private String courseId;
    private String name;
    private String cover;
    private String lessons;
    private int courseCount;

    public long getId() {
        return id;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getLessons() {
        return lessons;
    }

    public int getCourseCount() {
        return courseCount;
    }
}
