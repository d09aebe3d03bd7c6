/*
 * Singleton that sends HTTP requests to the app's backend through Volley-based request classes and
 * holds the endpoint URLs. Each request method chooses a Volley method constant and a URL, then
 * passes the caller's data and listener to postTask or postJsonTask. Those helpers build the
 * request, call sendRequest at once, and return it so the caller keeps a handle. BaseRequestData
 * goes through BaseRequest and BaseJsonRequestData through BaseJsonRequest. Every URL is
 * AppConfig.REQUEST_URL followed by a path, so changing that base moves all endpoints together.
 */
package com.velrinex.teacher.fromstudent;

import com.android.volley.Request;
import com.velrinex.teacher.fromstudent.net.BaseJsonRequest;
import com.velrinex.teacher.fromstudent.net.BaseJsonRequestData;
import com.velrinex.teacher.fromstudent.net.BaseRequest;
import com.velrinex.teacher.fromstudent.net.BaseRequest.BaseResponseListener;
import com.velrinex.teacher.fromstudent.net.BaseRequestData;
import com.velrinex.teacher.fromstudent.net.BaseResponseData;
import com.velrinex.teacher.fromstudent.net.data.AddCourseToAlbumData;
import com.velrinex.teacher.fromstudent.net.data.DeleteNotebookData;
import com.velrinex.teacher.fromstudent.net.data.DoAddNotebookData;
import com.velrinex.teacher.fromstudent.net.data.DoCollectAlbumData;
import com.velrinex.teacher.fromstudent.net.data.PostAnswerQuestionData;

public class RequestManager {

	/**
	 * Created lazily by getInstance; destory sets it back to null, so the next getInstance call
	 * builds a new instance.
	 */
	private static RequestManager mInstace = null;

	static {
		// The URLs below are built from AppConfig.REQUEST_URL, which the AppConfig instance sets.
		AppConfig.getInstance();
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private RequestManager() {

	}

	/**
	 * Synchronized so two threads calling it together cannot both see null and each create an
	 * instance.
	 */
	public synchronized static RequestManager getInstance() {
		if (mInstace == null) {
			mInstace = new RequestManager();
		}
		return mInstace;
	}

	/**
	 * Only drops the static reference; nothing here cancels requests already sent, and callers
	 * still holding the old instance can keep using it.
	 */
	public void destory() {
		mInstace = null;
	}

	/**
	 * Casts the wildcard listener to BaseResponseListener<BaseResponseData> so that one request
	 * type serves every response subtype. The cast is unchecked, so a mismatch between the
	 * listener's declared type and what BaseRequest delivers would not show up at compile time.
	 */
	private BaseRequest<BaseResponseData> postTask(int type, String url, BaseRequestData data,
												   BaseResponseListener<? extends BaseResponseData> listener){
		BaseRequest<BaseResponseData> request = new BaseRequest<BaseResponseData>(type, url, data, (BaseResponseListener<BaseResponseData>) listener);
		// The request is sent before it is returned, so callers never call sendRequest themselves.
		request.sendRequest();
		return  request;
	}

	/**
	 * Works like postTask but builds a BaseJsonRequest from BaseJsonRequestData; the same
	 * unchecked listener cast applies.
	 */
	private BaseJsonRequest<BaseResponseData> postJsonTask(int type, String url, BaseJsonRequestData data,
														   BaseResponseListener<? extends BaseResponseData> listener){
		BaseJsonRequest<BaseResponseData> request = new BaseJsonRequest<BaseResponseData>(type, url, data, (BaseResponseListener<BaseResponseData>) listener);
		request.sendRequest();
		return  request;
	}


	/**
	 * 删除笔记
     */
	public BaseRequest<BaseResponseData> deleteNotebook(DeleteNotebookData doRequest,
														BaseResponseListener<BaseResponseData> listener) {
		// Sent as a POST through postTask; the returned object is the same request that has
		// already been sent.
		return postTask(Request.Method.POST, DELETE_NOTEBOOK_URL, doRequest, listener);
	}

	/**
	 * 保存笔记
	 */
	public BaseJsonRequest<BaseResponseData> postSaveNote(DoAddNotebookData doRequest,
														  BaseResponseListener<DoAddNotebookData.AddNotebookData> listener) {
		// The only method here that uses postJsonTask; its listener is typed to
		// DoAddNotebookData.AddNotebookData and widened by the cast in postJsonTask.
		return postJsonTask(Request.Method.POST, ADD_NOTEBOOK_URL, doRequest, listener);
	}

	/**
	 * 答题结果反馈
     */
	public BaseRequest<BaseResponseData> postAnswerQuestion(PostAnswerQuestionData doRequest,
															BaseResponseListener<BaseResponseData> listener) {
		// Posts a single answer to ANSWER_QUESTION, not to the batch path ANSWER_ALL_QUESTION.
		return postTask(Request.Method.POST, ANSWER_QUESTION, doRequest, listener);
	}


	/**
	 * 课程加入专辑
     */
	public BaseRequest<BaseResponseData> addCourseToAlbum(AddCourseToAlbumData doRequest,
														  BaseResponseListener<BaseResponseData> listener) {
		// Sent with Request.Method.GET even though it goes through postTask; the helper's name
		// does not fix the HTTP method.
		return postTask(Request.Method.GET, Add_COURSE_TO_ALBUM, doRequest, listener);
	}

	/**
	 * 专辑收藏
     */
	public BaseRequest<BaseResponseData> collectAlbum(DoCollectAlbumData doRequest,
													  BaseResponseListener<BaseResponseData> listener) {
		// Sends DoCollectAlbumData with GET to the path ending in album/copy.
		return postTask(Request.Method.GET, COLLECT_ALBUM, doRequest, listener);
	}

	/**
	 * Reuses AddCourseToAlbumData, the same data type as addCourseToAlbum, and differs only in its
	 * URL.
	 */
	public BaseRequest<BaseResponseData> deleteCourseFromAlbum(
            AddCourseToAlbumData doRequest, BaseResponseListener<BaseResponseData> listener) {
		return postTask(Request.Method.GET, DELETE_COURSE_FROM_ALBUM, doRequest, listener);
	}
	
	private static final String LOGIN_URL = AppConfig.REQUEST_URL + "/api/student/login";
	
	/**
	 * Unlike every other path here, this one carries a version segment, so a version change on the
	 * server affects only this endpoint.
	 */
	private static final String GET_RECOMMEND_ALBUM_URL = AppConfig.REQUEST_URL + "/api/1.4/index";

	private static final String GET_ALL_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/list";

	private static final String GET_ALBUM_INFO_URL = AppConfig.REQUEST_URL + "/api/album/info";

	private static final String GET_MY_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/order/list";

	private static final String GET_MY_COURSES_URL = AppConfig.REQUEST_URL + "/api/course/mine";

	private static final String GET_COLLECT_ALBUM_URL = AppConfig.REQUEST_URL + "/api/student/collection/list";

	private static final String GET_ALBUM_DETAIL_URL = AppConfig.REQUEST_URL + "/api/album/detail";

	private static final String GET_TEACHER_COURSES_URL = AppConfig.REQUEST_URL + "/api/teacher/course/list";

	private static final String GET_TEACHER_ALBUM_URL = AppConfig.REQUEST_URL + "/api/teacher/album/list";

	private static final String GET_TEACHER_MSG_URL = AppConfig.REQUEST_URL + "/api/teacher";

	private static final String GET_COURSE_DETAIL_URL = AppConfig.REQUEST_URL + "/api/course/content";

	/**
	 * Target of addCourseToAlbum. This URL, DELETE_COURSE_FROM_ALBUM and COLLECT_ALBUM are the
	 * three URLs the methods above send with GET.
	 */
	private static final String Add_COURSE_TO_ALBUM = AppConfig.REQUEST_URL + "/api/album/course/add";

	private static final String DELETE_COURSE_FROM_ALBUM = AppConfig.REQUEST_URL + "/api/album/course/delete";

	private static final String COLLECT_ALBUM = AppConfig.REQUEST_URL + "/api/album/copy";

	private static final String GET_MIRROR_COURSE_URL = AppConfig.REQUEST_URL + "/api/course/mirror";

	/**
	 * Target of postSaveNote, the one request sent with a JSON body.
	 */
	private static final String ADD_NOTEBOOK_URL = AppConfig.REQUEST_URL + "/api/notebook/add";

	private static final String GET_NOTES_URL = AppConfig.REQUEST_URL + "/api/notebook/pages";

	private static final String GET_RECOMMEND_TEACHER_URL = AppConfig.REQUEST_URL + "/api/teacher/list";

	private static final String POST_STUDYING_COURSE = AppConfig.REQUEST_URL + "/api/course/studying";
	
	private static final String DO_REGISTE_URL = AppConfig.REQUEST_URL + "/api/student/register";

	private static final String DO_SEND_SMS_URL = AppConfig.REQUEST_URL + "/api/sms/captcha";

	private static final String RESET_PASS_URL = AppConfig.REQUEST_URL + "/api/student/pass/reset";
	
	private static final String GET_ALBUM_DESC_URL = AppConfig.REQUEST_URL + "/api/album/desc";
	
	private static final String GET_TEACHER_DESC_URL = AppConfig.REQUEST_URL + "/api/teacher/desc";
	
	private static final String GET_COURSE_DESC_URL = AppConfig.REQUEST_URL + "/api/course/desc";
	
	private static final String GET_COURSE_RECOMMEND_URL = AppConfig.REQUEST_URL + "/api/course/recommends";
	
	private static final String DELETE_COLLECT_ALBUM = AppConfig.REQUEST_URL + "/api/album/delete";

	private static final String GET_INDEX_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/index";

	private static final String GET_CATEGORY_ALBUM = AppConfig.REQUEST_URL + "/api/category/album";

	private static final String GET_ORIDER_URL = AppConfig.REQUEST_URL + "/api/student/order";

	private static final String GET_PAY_PARAMS_URL = AppConfig.REQUEST_URL + "/api/pay/getPayInfo";

	/**
	 * Holds the same string as GET_ORIDER_URL, so both constants name one endpoint.
	 */
	private static final String GET_ORDER_RESULT = AppConfig.REQUEST_URL + "/api/student/order";

	private static final String PAY_FEEDBACK_URL = AppConfig.REQUEST_URL + "/api/feedback";

	private static final String FOLLOW_TEACHER_URL = AppConfig.REQUEST_URL + "/api/follow";

	private static final String UNFOLLOW_TEACHER_URL = AppConfig.REQUEST_URL + "/api/unfollow";

	private static final String GET_FOLLOWED_TEACHERS = AppConfig.REQUEST_URL + "/api/student/follow/teacher";

	private static final String GET_SUTDENT_ACCOUNT = AppConfig.REQUEST_URL + "/api/student/account";

	private static final String DELETE_NOTEBOOK_URL = AppConfig.REQUEST_URL + "/api/notebook/delete";

	private static final String RESTORE_NOTEBOOK_URL = AppConfig.REQUEST_URL + "/api/notebook/restore";

	/**
	 * Extends the GET_TEACHER_ALBUM_URL path with a trailing /private segment.
	 */
	private static final String GET_SECRET_ALBUM_URL = AppConfig.REQUEST_URL + "/api/teacher/album/list/private";

	private static final String JOIN_PRIVATE_ALBUM_URL = AppConfig.REQUEST_URL + "/api/privateAlbum/join";

	private static final String GET_PROJECT_INFO_URL = AppConfig.REQUEST_URL + "/api/project/info";

	private static final String GET_PROJECT_ALBUMS_URL = AppConfig.REQUEST_URL + "/api/project/albums";

	private static final String CLICKED_ADVERT_URL = AppConfig.REQUEST_URL + "/api/statistics/clickAd";

	private static final String STUDENT_PROFILE_URL = AppConfig.REQUEST_URL + "/api/student/profile";

	private static final String GET_STUDENT_ORDES_URL = AppConfig.REQUEST_URL + "/api/student/order/list";

	private static final String CHANGE_PASS_URL = AppConfig.REQUEST_URL + "/api/student/pass/change";

	private static final String BIND_OATUTH2_URL = AppConfig.REQUEST_URL + "/api/student/oauth2/bind";

	private static final String BING_PHONE_URL = AppConfig.REQUEST_URL + "/api/student/phone/bind";

	private static final String LOGIN_BY_OATUTHS_URL = AppConfig.REQUEST_URL + "/api/student/oauth2/login";
	
	private static final String POST_CHANNEL_URL = AppConfig.REQUEST_URL + "/api/student/channel";

	private static final String VIEW_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/view/incr";

	private static final String VIEW_COURSE_URL = AppConfig.REQUEST_URL + "/api/course/view/incr";

	private static final String CREATE_NEW_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/create";

	private static final String ANSWER_QUESTION = AppConfig.REQUEST_URL + "/api/question/answer";

	private static final String ANSWER_ALL_QUESTION = AppConfig.REQUEST_URL + "/api/question/batch/answer";

	private static final String FEED_MY_RESULT = AppConfig.REQUEST_URL + "/api/course/feed";

	private static final String GET_COURSE_REPORT_URL = AppConfig.REQUEST_URL + "/api/course/report";

	private static final String SEARCH_URL = AppConfig.REQUEST_URL + "/api/query";

	private static final String CHECK_VERSION_URL = AppConfig.REQUEST_URL + "/api/version/upgrade";

	private static final String GET_BANNER_URL = AppConfig.REQUEST_URL + "/api/banner/list";

	private static final String DO_BUY_COURSE_URL = AppConfig.REQUEST_URL + "/api/course/get";

	private static final String DO_BUY_ALBUM_URL = AppConfig.REQUEST_URL + "/api/album/order";

	/**
	 * Private like every URL here except UPLOAD_FILE_URL at the end, which is public and so can be
	 * read from other classes.
	 */
	private static final String DO_CHECK_NEW_URL = AppConfig.REQUEST_URL + "/api/version/get";

	private static final String UPLOAD_DEVICE_TOKEN_URL = AppConfig.REQUEST_URL +"/api/student/devicetoken";

	/**
	 * 上传图片
	 */
	public static final String UPLOAD_FILE_URL = AppConfig.REQUEST_URL + "/api/file/upload/img";

}
