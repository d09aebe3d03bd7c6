/*
 * Declares the course-handling steps that a concrete manager implements, each keyed by course id
 * and reporting to a CourseManager.OnGetCourseListener, plus the status codes for those steps.
 */
package com.velrinex.teacher.fromstudent;

import com.velrinex.teacher.bean.Course;

import java.util.ArrayList;

abstract class BaseCourseManager {
	
	
	abstract void getCourseContent(long courseId,CourseManager.OnGetCourseListener listener);
	abstract void parseUrls(long courseId, CourseManager.OnGetCourseListener listener, Course course);
	abstract void downloadCourseFiles(long courseId, CourseManager.OnGetCourseListener listener, ArrayList<CourseDonwload> downloadList, Course course);
	abstract void serializeCourse(long courseId, Course course, CourseManager.OnGetCourseListener listener);
	
	/**
	 * Codes come in pairs where each failure is the negated success value, so 1 and -1 belong to
	 * buying and 4 and -4 to serializing.
	 */
	public static final int BUY_COURSE_SUCCESS = 1;
	public static final int BUY_COURSE_FAILED = -1;
	public static final int GET_COURSE_CONTENT_SUCCESS = 2;
	public static final int GET_COURSE_CONTENT_FAILED = -2;
	public static final int DOWNLOAD_SUCCESS = 3;
	public static final int DOWNLOAD_FAILED = -3;
	public static final int SERIALIZE_SUCCESS = 4;
	public static final int SERIALIZE_FAILED = -4;
	
}
