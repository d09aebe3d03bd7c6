/*
 * Mutable holder for one styled text fragment.
 */
package com.velrinex.teacher.fromstudent;

/**
 * One fragment of a text item: its content, colour ("#RRGGBB"), size and weight.
 */
public class Text {
    private String content;
    /**
     * Kept as raw "#RRGGBB" text; nothing here checks or parses it.
     */
    private String color;
    /**
     * fontSize starts at 0 and bold at false until set.
     */
    private int fontSize;
    private boolean bold;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
