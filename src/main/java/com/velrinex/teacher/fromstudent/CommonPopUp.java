/*
 * Shows a small status popup in one of two states: an icon with text that closes itself after a
 * second, or a spinner with text that stays open until the next call. The outer class forwards its
 * three setters to the inner view built by createPopupView. Each setter cancels any pending
 * auto-dismiss, stores the new state and posts updateView to the Handler. updateView draws the
 * state and, for DEFAULT only, schedules the dismissal.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrinex.teacher.R;
import com.velrinex.teacher.application.AppApplication;

public class CommonPopUp extends BasePopUp{

    public CommonPopUp(Context context) {
        super(context);
    }

    @Override
    protected CommonPopUpView createPopupView(Object... args) {
        return new CommonPopUpView(mContext);
    }

    class CommonPopUpView extends BasePopupWindow{

        private View mConentView;
        private ProgressBar mLoadingView;
        private TextView mText;
        private ImageView mImage;
        /**
         * Created in the constructor, so updateView and dismiss run on the thread that built the
         * view.
         */
        private Handler mhandler;
        private int mRes;
        private String mStr;
        private STATUS mStatus;

        /**
         * Time in milliseconds that a DEFAULT popup stays before dismissing itself.
         */
        public static final int POPUP_SHOWING_DELAY = 1000;

        public CommonPopUpView(Context context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mConentView = inflater.inflate(R.layout.common_popup_view, null);
            setContentView(mConentView);
            setWidth(context.getResources().getDimensionPixelSize(R.dimen.common_popup_width));
            setHeight(context.getResources().getDimensionPixelSize(R.dimen.common_popup_height));
            setAnimationStyle(R.style.CommonPopupAnim);
            initUI();
            mhandler = new Handler();
        }

        private void initUI(){
            mLoadingView = (ProgressBar) mConentView.findViewById(R.id.loading_progress);
            mImage = (ImageView) mConentView.findViewById(R.id.loading_image);
            mText = (TextView) mConentView.findViewById(R.id.loading_text);
        }

        public void setPopUp(String text, int res){
            // Cancelling the pending dismiss stops an earlier DEFAULT timer from closing the newly
            // set state.
            mhandler.removeCallbacks(disMissRunnalbe);
            mStatus = STATUS.DEFAULT;
            mStr = text;
            mRes = res;
            mhandler.post(updateView);
        }

        /**
         * Keeps the previous mStr and mRes, so DEFAULT reuses the last text and icon.
         */
        public void setStatus(STATUS status){
            mhandler.removeCallbacks(disMissRunnalbe);
            mStatus = status;
            mhandler.post(updateView);
        }

        public void setLoadingPopUp(String str){
            mhandler.removeCallbacks(disMissRunnalbe);
            mStatus = STATUS.SHOWLOADING;
            mStr = str;
            mhandler.post(updateView);
        }

        Runnable disMissRunnalbe = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        Runnable updateView = new Runnable() {
            @Override
            public void run() {
                // Only DEFAULT schedules the auto-dismiss; SHOWLOADING stays open.
                switch (mStatus){
                    case DEFAULT:
                        mLoadingView.setVisibility(View.GONE);
                        mImage.setVisibility(View.VISIBLE);
                        mImage.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance()
                                .getApplicationContext(), mRes));
                        mText.setText(mStr);
                        mhandler.postDelayed(disMissRunnalbe, POPUP_SHOWING_DELAY);
                        break;
                    case SHOWLOADING:
                        mLoadingView.setVisibility(View.VISIBLE);
                        mImage.setVisibility(View.GONE);
                        mText.setText(mStr);
                        break;
                }
            }
        };

        @Override
        public void onDismiss() {

        }
    }

    /**
     * The cast requires mPopup to be the CommonPopUpView returned by createPopupView.
     */
    public void setPopUp(String text, int res){
        ((CommonPopUp.CommonPopUpView) mPopup).setPopUp(text, res);
    }

    public void setLoadingPopUp(String str){
        ((CommonPopUp.CommonPopUpView) mPopup).setLoadingPopUp(str);
    }

    public void setStatus(STATUS status){
        ((CommonPopUp.CommonPopUpView) mPopup).setStatus(status);
    }

    public enum STATUS {
        DEFAULT,
        SHOWLOADING
    }

}
