/*
 * Contract for a header or footer that reports its content size, holds one State from the enum
 * below and reacts to pull distance.
 */
package com.velrinex.teacher.widget.pullrefresh;

public interface ILoadingLayout {

	public enum State {
		/** 初始状态 */
		NONE,
		/** 复位 */
		RESET,
		/**下拉刷新 松开刷新*/
		PULL_TO_REFRESH, RELEASE_TO_REFRESH,
		/**正在刷新*/
		REFRESHING,
		/** 正在加载 */
		@Deprecated
		LOADING,
		/** 没有更多数据 */
		NO_MORE_DATA
	}

	public int getContentSize();

	public State getState();
	public void setState(State state);
	
	public void onPull(float scrollValue);
	

}
