/*
 * Moves Volley results onto the handler's thread and decides which HttpResponseInterface callback
 * a finished Request reaches. Request's listeners call handleResponseSuccess, handleNetError or
 * handleDismissLoading, and each of these only posts a message. handleMessage then dismisses the
 * loading dialog and, for a result, checks the transport error, the HTTP status and the body code,
 * in that order. Successes and network errors share the RESPONSE_SUCCESS message, so the Request's
 * own state, not the message type, tells them apart. Loading dialogs are shown and hidden through
 * DialogUtil with the stored Context.
 */
package com.velrinex.teacher.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velrinex.teacher.R;
import com.velrinex.teacher.constants.NetConsts;
import com.velrinex.teacher.utils.DialogUtil;
import com.velrinex.teacher.utils.ToastUtil;

/**
 * 处理网络请求发出到返回之间loading dialog状态和对response的后续处理方式
 */
public class ActivityHandler extends Handler implements
        HandleRequestResultInterface {
    /**
     * 结束进度dialog
     */
    private final static int DISMISS_PROGRESS_DIALOG = 2;

    /**
     * 网络请求返回，回调业务处理
     */
    private final static int RESPONSE_SUCCESS = 3;

    /**
     * 走到网络请求时候给出dialog loading
     */
    private final static int SHOW_NET_LOADING = 4;

    /**
     * 走网络请求之后结束dialog loading
     */
    private final static int DISMISS_NET_LOADING = 5;

    /**
     * 请求成功后结束进度dialog
     */
    private final static int HANDLE_DISMISS_LOADING = 6;

    /**
     * 当前页面上下文
     */
    private Context mContext;

    /**
     * 网络请求返回之后，正常业务和错误业务的对应处理方法回调
     */
    private HttpResponseInterface mHttpResponseInterface;

    /**
     * The implicit super() is Handler's no-argument constructor, so the creating thread needs a
     * Looper, and every message below is handled on that thread.
     */
    public ActivityHandler(Context mContext,
                           HttpResponseInterface httpResponseInterface) {
        this.mContext = mContext;
        this.mHttpResponseInterface = httpResponseInterface;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The two dismiss cases both close the progress dialog. The two NET_LOADING cases toggle
        // showLoading instead. Of all the cases, this class itself posts only RESPONSE_SUCCESS and
        // HANDLE_DISMISS_LOADING.
        switch (msg.what) {
            case DISMISS_PROGRESS_DIALOG:
                DialogUtil.getInstance().dismissProgressDialog(mContext);
                break;
            case HANDLE_DISMISS_LOADING:
                DialogUtil.getInstance().dismissProgressDialog(mContext);
                break;
            case SHOW_NET_LOADING:
                DialogUtil.getInstance().showLoading(true, mContext);
                break;
            case DISMISS_NET_LOADING:
                DialogUtil.getInstance().showLoading(false, mContext);
                break;
            case RESPONSE_SUCCESS:
                // msg.obj is the Request that posted itself through mRequestInstance. A null
                // interface, for example after setmHttpResponseInterface(null), makes this case do
                // nothing.
                Request request = (Request) msg.obj;
                if (null != request && null != mHttpResponseInterface) {
                    // Runs for failures too, since handleNetError posts the same message. This is
                    // the only dismissal an error gets, because ErrorResponseListener posts no
                    // HANDLE_DISMISS_LOADING.
                    if (request.mDismissLoading) {
                        dismissNetLoading();
                    }
                    // The transport-error check comes first, so a failure with a message gets
                    // network_unavailable. One without a message but with a non-success status
                    // gets network_error. With needErrorToast false, neither of the first two
                    // branches applies, and the request is judged only by its body code below.
                    if (null != request.getError() && request.isNeedErrorToast()) {
                        ToastUtil.show(R.string.network_unavailable);
                        mHttpResponseInterface.dealWithNetWorkError(request);
                    } else if (NetConsts.HTTP_SUCC_CODE != request.getResponseCode() && request.isNeedErrorToast()) {
                        ToastUtil.show(R.string.network_error);
                        mHttpResponseInterface.dealWithNetWorkError(request);
                        return;
                    } else {
                        // getCode reads the "code" field of the JSON body. Any value other than
                        // RESP_SUCCESS stops here, and dealWithError runs only when error toasts
                        // are wanted.
                        if(!NetConsts.RESP_SUCCESS.equals(request.getCode())){
                            if(request.isNeedErrorToast()){
                                mHttpResponseInterface.dealWithError(request);
                            }
                            return;
                        }
                        // Reached only when there was no reported transport error, the status
                        // matched or toasts were off, and the body code equals RESP_SUCCESS.
                        mHttpResponseInterface.dealWithResponse(request);
                    }
                }
                break;
        }
    }

    public HttpResponseInterface getmHttpResponseInterface() {
        return mHttpResponseInterface;
    }

    /**
     * Lets the same handler be pointed at another result consumer. Setting null silences
     * RESPONSE_SUCCESS handling.
     */
    public void setmHttpResponseInterface(HttpResponseInterface mHttpResponseInterface) {
        this.mHttpResponseInterface = mHttpResponseInterface;
    }

    @Override
    public void showNetLoading() {
        // Calls DialogUtil directly on the caller's thread, unlike the handle* methods, which post
        // a message.
        DialogUtil.getInstance().showLoading(true, mContext);
    }

    @Override
    public void dismissNetLoading() {
        // Hides via dismissProgressDialog, the same call the dismiss messages use, not
        // showLoading(false).
        DialogUtil.getInstance().dismissProgressDialog(mContext);
    }

    @Override
    public void handleResponseSuccess(Object object) {
        // Posting instead of calling lets Volley's listener return at once, and the checks run
        // later on the handler's thread.
        this.sendMessage(obtainMessage(RESPONSE_SUCCESS, object));
    }

    @Override
    public void handleDismissLoading(Object object) {
        this.sendMessage(obtainMessage(HANDLE_DISMISS_LOADING, object));
    }

    @Override
    public void handleNetError(Object object) {
        // Uses the success message code on purpose, since handleMessage separates errors by
        // request.getError() and the status code.
        this.sendMessage(obtainMessage(RESPONSE_SUCCESS, object));
    }
}
