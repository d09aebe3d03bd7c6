/*
 * Serializable holder of one lesson page's string id, set only by reflection.
 */
package com.velrinex.teacher.bean;

import java.io.Serializable;

/**
 * 课时的一页
 */
public class LessonPages implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pageId;

    public String getPageId() {
        return pageId;
    }
}
