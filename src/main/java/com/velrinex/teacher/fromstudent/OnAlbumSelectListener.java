package com.velrinex.teacher.fromstudent;

/**
 * Receives the page and course ids when an album is selected.
 */
public interface OnAlbumSelectListener {
	
	/**
	 * to notify the course id.
	 * @param pageId the page id of course.
	 * @param courseId id of course.
	 */
	public void onAlbumSelected(long pageId, long courseId);

}
