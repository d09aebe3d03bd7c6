package com.velrinex.teacher.fromstudent;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handlers that hold their target weakly, so that a pending message does not keep a page alive.
 */
public class SAHandler {

    public static class SafeHandler extends Handler {
        private final WeakReference<HandlerIMPL> mTarget;

        public SafeHandler(HandlerIMPL target) {
            mTarget = new WeakReference<HandlerIMPL>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            HandlerIMPL target = mTarget.get();
            if (target != null) {
                target.handleMessage(msg);
            }
        }
    }
}
