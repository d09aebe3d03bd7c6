/*
 * Read-only holder for one list entry: a course uses the numeric id and a v2 lesson uses the
 * string lessonId. Fields are set only by reflection.
 */
package com.velrinex.teacher.bean;

/**
 * 列表中的课程（id）或 v2 课时（lessonId）
 */
public class CourseInList {
    private long id;
    private String lessonId;
    private String name;
    private String cover;

    public long getId() {
        return id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
