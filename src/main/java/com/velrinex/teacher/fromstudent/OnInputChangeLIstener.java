/*
 * Callbacks that receive an input string and a focus flag.
 */
package com.velrinex.teacher.fromstudent;

public interface OnInputChangeLIstener {

    public void onInputChange(String last);

    public void onFocusChange(boolean isFocus);
}
