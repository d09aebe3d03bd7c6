/*
 * Detects gestures on a RelativeLayout by inspecting every touch event in dispatchTouchEvent
 * before passing it on to its children. An inward two-finger pinch reports onPinch, and a mostly
 * horizontal drag longer than one eighth of the screen width reports a swipe, after which events
 * are dropped for 50 ms. When a SelectListener is set, each press starts a TimeThread; if the
 * finger is still down about one second later, the handler turns on select mode, and horizontal
 * drags then report step counts through onSelect until the finger lifts. startX, startY and
 * baseValue hold per-gesture state and are reset on ACTION_DOWN.
 */
package com.velrinex.teacher.fromstudent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SwipeRelativeLayout extends RelativeLayout {
	private SwipeListener swipeListener;
	private PinchListener pinchListener;
	private SelectListener selectListener;
	private boolean selectPage = false;
	private boolean readySelect = false;
	private String time = "";
	private int screenWidth;
	private TimeThread mTimeThread;

	/**
	 * 20 px at a width of 1080, scaled to the real width: on a 720 px screen, 20 * 0.667 gives 13.
	 */
	private int scrollSelectDistance = 20;
	// 翻页后短暂忽略触摸事件
	private boolean hasFocus = true;

	public SwipeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		scrollSelectDistance = (int) (scrollSelectDistance * (screenWidth / 1080f));

	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public void setPinchListener(PinchListener pinchListener) {
		this.pinchListener = pinchListener;
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * startX is set back to 0 after a swipe, and the startX != 0 checks stop the same drag from
	 * firing again.
	 */
	float startX = 0;
	float startY = 0;
	/**
	 * Finger distance at the first two-finger move; 0 means it has not been recorded yet.
	 */
	float baseValue = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = true;
		// While hasFocus is false, events do not reach the children at all, and the method returns
		// true.
		if (hasFocus) {

			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// 拖动

				/** 双指捏合 */
				if (ev.getPointerCount() == 2) {
					float value = 0;
					float x = ev.getX(0) - ev.getX(1);
					float y = ev.getY(0) - ev.getY(1);
					value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
					// Example: a first distance of 200 becomes the base; a later 150 gives a scale
					// of 0.75, and onPinch fires on every move while the scale stays below 1.
					if (baseValue == 0) {
						baseValue = value;
					} else {
						float scale = value / baseValue;// 当前两点间的距离除以首次记录的两点间距离就是缩放的比例
						if (scale < 1.0) { // 双指正在收缩
							if (pinchListener != null) {
								pinchListener.onPinch();
							}
						}
					}
				}

				// Only drags that are more horizontal than vertical, and only outside select mode,
				// can count as swipes.
				if ((Math.abs(startX - ev.getX())) > (Math.abs(startY
						- ev.getY()) * 1.0f)
						&& !selectPage) {
					float moveValue = startX - ev.getX();
					// On a 1080 px screen the threshold is 1080 / 8 = 135, so dragging 140 px to
					// the left gives moveValue 140 and onSwipeRight.
					if (moveValue > screenWidth / 8 && swipeListener != null
							&& startX != 0) {
						swipeListener.onSwipeRight();
						startX = 0;
						hasFocus = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								hasFocus = true;
							}
						}, 50);

					} else if (moveValue < (-screenWidth / 8)
							&& swipeListener != null && startX != 0) {
						swipeListener.onSwipeLeft();
						startX = 0;
						hasFocus = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								hasFocus = true;
							}
						}, 50);
					}
				}

				// The step count is the drag truncated, then divided by the step size: with a step
				// of 20, a drag of +65 gives 3 and a drag of -45 gives -2.
				if (selectPage && selectListener != null) {
					if (Math.abs(startX - ev.getX()) > scrollSelectDistance) {
						int x = (int) ((ev.getX() - startX))
								/ scrollSelectDistance;
						selectListener.onSelect(x);
					}
				}

			}

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				startX = ev.getX();
				startY = ev.getY();
				baseValue = 0;
				if (selectListener != null) {
					// The press time serves as a token, so the handler ignores messages from
					// threads started by earlier presses.
					long currentTime = System.currentTimeMillis();
					time = currentTime + "";
					mTimeThread = new TimeThread(time);
					mTimeThread.start();
				}
			}

			// Lifting the finger cancels a long press that has not fired yet and ends select mode.
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				readySelect = false;
				if (selectPage) {
					selectPage = false;
					selectListener.onShow(false);
				}
			}

			// Gesture detection only observes events here; children still receive every event
			// while hasFocus is true.
			flag = super.dispatchTouchEvent(ev);

		}
		return flag;
	}

	/**
	 * Sets readySelect, sleeps once for 1000 ms, then posts its token; an ACTION_UP in the
	 * meantime clears readySelect and cancels select mode.
	 */
	private class TimeThread extends Thread {
		private String time = "";
		private int mTime;

		public TimeThread(String time) {
			this.time = time;
		}

		@Override
		public void run() {
			super.run();
			readySelect = true;
			while (mTime < 1000) {
				try {
					Thread.sleep(1000);
					mTime += 1000;
				} catch (Exception e) {
				}
			}
			Message message = mHandler.obtainMessage();
			message.obj = time;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Without a Looper argument, the Handler binds to the thread that constructs the view, so
	 * onShow runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mTime = (String) msg.obj;
			// Select mode turns on only if the finger is still down and the token matches the
			// newest press.
			if (readySelect && mTime != null && time.equals(mTime)) {
				selectPage = true;
				selectListener.onShow(true);
			}
		};
	};

	public interface PinchListener {
		public void onPinch();
	}

	public interface SwipeListener {
		public void onSwipeLeft();

		public void onSwipeRight();
	}

	public interface SelectListener {
		public void onShow(boolean isSelect);

		public void onSelect(int index);
	}

}
