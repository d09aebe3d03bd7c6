/*
 * Callback to show an input view with a change listener and hint.
 */
package com.velrinex.teacher.fromstudent;

public interface InputBlandListener {
    void onShowInputView(OnInputChangeLIstener onChangeLIstener, String hintText);
}
