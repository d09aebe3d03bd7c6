/*
 * Base fragment that owns a Volley request queue and an ActivityHandler bound to itself. The
 * dealWith methods, the HttpResponseInterface entry points, forward results and errors to the
 * subclass's parse and process methods. Both objects are created in onCreate, so nothing may send
 * requests before then. onStop cancels the pending requests tagged with this fragment, and
 * onDestroy dismisses the progress dialog and stops the queue.
 */
package com.velrinex.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velrinex.teacher.network.ActivityHandler;
import com.velrinex.teacher.network.HttpResponseInterface;
import com.velrinex.teacher.network.Request;
import com.velrinex.teacher.utils.DialogUtil;

public abstract class BaseFragment extends Fragment implements HttpResponseInterface {
    protected ActivityHandler activityHandler;
    protected RequestQueue requestQueue;
    private Context mContext;

    public BaseFragment(Context context) {
        mContext = context;
    }

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument constructor leaves mContext null, so the host activity is used instead.
        if (null == mContext) {
            mContext = getActivity();
        }

        activityHandler = new ActivityHandler(mContext, this);
        // Each fragment gets its own queue, which is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(mContext);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests whose tag is this fragment.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onDestroy() {
        DialogUtil.getInstance().dismissProgressDialog(
                mContext);
        // The queue is stopped here and not restarted, so requests cannot be sent after destroy.
        requestQueue.stop();
        super.onDestroy();
    }

    public abstract void parseResponse(Request request);

    public abstract void processError(Request request);

    public abstract void processNetWorkError(Request request);

    public void dealWithResponse(Request request) {
        parseResponse(request);

    }

    public void dealWithError(Request request) {
        processError(request);
    }

    public void dealWithNetWorkError(Request request) {
        processNetWorkError(request);
    }


    public ActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public void setActivityHandler(ActivityHandler activityHandler) {
        // onCreate assigns activityHandler unconditionally, so a handler set before onCreate is
        // replaced.
        this.activityHandler = activityHandler;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        // onCreate assigns requestQueue unconditionally too, so set it only after onCreate for it
        // to take effect.
        this.requestQueue = requestQueue;
    }


}
