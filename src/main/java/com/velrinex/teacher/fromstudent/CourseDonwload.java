/*
 * Holds one download's URL, resource type and finished flag.
 */
package com.velrinex.teacher.fromstudent;

public class CourseDonwload {

    public boolean finished = false;

    public enum TYPE {
        PREVIEW_URL, URL, VOICE
    }

    public String url;

    public TYPE type;
}
