/*
 * Sends add-course-to-album and collect-album requests through RequestManager and shows their
 * outcome. Each listener maps the result code to a Message: 1 for code 0, -1000 kept as is, and 0
 * for anything else, carrying the server text. The handler dismisses the loading popup, then shows
 * a CollectDialg with that text or a default one, calling the success listener first on success.
 * showLoading and hideLoading drive the same popup.
 */
package com.velrinex.teacher.fromstudent.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.velrinex.teacher.fromstudent.CollectDialg;
import com.velrinex.teacher.fromstudent.CommonPopUp;
import com.velrinex.teacher.fromstudent.OnAlbumSelectListener;
import com.velrinex.teacher.fromstudent.RequestManager;
import com.velrinex.teacher.fromstudent.net.data.AddCourseToAlbumData;
import com.velrinex.teacher.fromstudent.net.data.DoCollectAlbumData;

/**
 * 收藏课程到专辑
 *
 */
public class CollectCourseToAlbumRequest implements
        OnAlbumSelectListener {

    private CommonPopUp mCommonPopUp;
    private OnCollectSuccessListener mOnCollectSuccessListener;
    private Context context;


    public CollectCourseToAlbumRequest(Context context) {
        mCommonPopUp = new CommonPopUp(context);
        // Not cancelable, so the popup stays until the handler or hideLoading dismisses it.
        mCommonPopUp.setCancelable(false);
        this.context = context;
    }

    @Override
    public void onAlbumSelected(long albumId, long courseId) {
        addCourseToAlbum(courseId);
    }

    public void addCourseToAlbum(long courseId) {
        AddCourseToAlbumData addCourseToAlbumData = new AddCourseToAlbumData();
        addCourseToAlbumData.courseId = courseId;
        RequestManager.getInstance().addCourseToAlbum(addCourseToAlbumData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<BaseResponseData> response) {
                if (code == BaseResponse.RESPONSE_CODE_OK) {
                    Message message = handler.obtainMessage();
                    message.obj = msg;
                    message.what = 1;
                    handler.sendMessage(message);
                } else if(code == -1000){
                    // what -1000 reaches the handler's default branch, which only dismisses the
                    // popup; obj stays null.
                    handler.sendEmptyMessage(code);
                } else {
                    Message message = handler.obtainMessage();
                    message.obj =  msg;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void collectAlbum(long albumId) {
        DoCollectAlbumData doCollectAlbumData = new DoCollectAlbumData();
        doCollectAlbumData.albumId = albumId;
        RequestManager.getInstance().collectAlbum(doCollectAlbumData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<BaseResponseData> response) {
                Message message = handler.obtainMessage();
                 // obj is set for every outcome here, but only what 0 and 1 display it.
                 message.obj = msg;
                if (code == BaseResponse.RESPONSE_CODE_OK) {
                    message.what=1;
                } else if(code == -1000){
                    message.what = code;
                } else {
                    message.what=0;
                }
                handler.sendMessage(message);
            }
        });
    }

    public void setOnCollectSuccessListener(OnCollectSuccessListener listener) {
        mOnCollectSuccessListener = listener;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mCommonPopUp.dismiss();
            String msgInfo = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    // Null or empty server text falls back to a fixed failure message.
                    if (msgInfo == null || msgInfo.length() <= 0) {
                        msgInfo = "收藏失败";
                    }
                    new CollectDialg(context, false, msgInfo);
                    break;
                case 1:
                    // The success listener runs before the dialog is built.
                    if (mOnCollectSuccessListener != null) {
                        mOnCollectSuccessListener.onCollectSuccess();
                    }
                    if (msgInfo == null || msgInfo.length() <= 0) {
                        msgInfo = "收藏成功";
                    }
                    new CollectDialg(context, true, msgInfo);
                    break;

                // Covers what -1000, since the popup was already dismissed above.
                default:
                    break;
            }
        }

        ;
    };

    public void showLoading() {
        mCommonPopUp.show(Gravity.CENTER);
    }

    public void hideLoading() {
        mCommonPopUp.dismiss();
    }

    public interface OnCollectSuccessListener {
        public void onCollectSuccess();
    }

}
