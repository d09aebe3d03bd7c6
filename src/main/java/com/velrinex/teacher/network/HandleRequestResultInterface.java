/*
 * Loading and result callbacks Request invokes; ActivityHandler posts each result as a message.
 */
package com.velrinex.teacher.network;

public interface HandleRequestResultInterface {
    void showNetLoading();

    void dismissNetLoading();

    void handleResponseSuccess(Object object);

    void handleDismissLoading(Object object);

    void handleNetError(Object object);
}
