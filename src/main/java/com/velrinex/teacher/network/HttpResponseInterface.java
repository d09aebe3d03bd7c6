/*
 * Result callbacks ActivityHandler picks between after checking a finished Request.
 */
package com.velrinex.teacher.network;

public interface HttpResponseInterface {
    void dealWithResponse(Request request);

    void dealWithNetWorkError(Request request);

    void dealWithError(Request request);
}
