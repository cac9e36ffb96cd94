/*
 * Builds requests for course details, sections, playback and replay info, adding a course and
 * redeeming a course code. Each method fills a new RequestParams and passes it to the ServiceApi
 * singleton. All but fetchDownloadUrl return the HttpCall from doHttpRequest and report through
 * the listener; fetchDownloadUrl uses doSyncHttpRequest and returns the HttpResponse itself.
 * Numeric ids become decimal strings, so number 1024 is sent as "1024".
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class CourseApi {

	/**
	 * 获取直播课详情
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchLiveCourseDetail(long number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.LIVE_COURSE_DETAIL);
		// The course number is the only field, and the section and video-detail requests below use
		// the same shape.
		rp.put("number", String.valueOf(number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 获取直播课section
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchLiveCourseSection(long number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.LIVE_COURSE_SECTION);
		rp.put("number", String.valueOf(number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 获取视频课详情
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchVideoCourseDetail(long number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.VIDEO_COURSE_DETAIL);
		rp.put("number", String.valueOf(number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 获取视频课视频信息
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchVideoInfo(long number, long sectionId,
										  int videoType, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		// videoType is passed through unchecked as a string, so any int reaches the request; for
		// example, 2 becomes "2".
		rp.setUrl(UrlConstainer.VIDEO_COURSE_PLAY_INFO);
		rp.put("number", String.valueOf(number));
		rp.put("section_id", String.valueOf(sectionId));
		rp.put("video_type", String.valueOf(videoType));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 获取视频课视频信息
	 *
	 * @param number
	 */
	public static HttpResponse fetchDownloadUrl(long number, long sectionId) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		// Uses the same endpoint and fields as fetchVideoInfo, but video_type is fixed at "1" and
		// no listener is involved. The result comes back as the return value instead of through a
		// callback.
		rp.setUrl(UrlConstainer.VIDEO_COURSE_PLAY_INFO);
		rp.put("number", String.valueOf(number));
		rp.put("section_id", String.valueOf(sectionId));
		rp.put("video_type", "1");
		return ServiceApi.getInstance().doSyncHttpRequest(rp);

	}

	/**
	 * 获取直播课回看直播间
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchReplayInfo(long number, long sectionId,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.REPLAY_INFO);
		rp.put("number", String.valueOf(number));
		// sectionId is sent under the key schedule_id for this endpoint.
		rp.put("schedule_id", String.valueOf(sectionId));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 获取组课详情
	 *
	 * @param number
	 * @param listener
	 */
	public static HttpCall fetchGroupCourseDetail(long number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GROUP_COURSE_DETAIL);
		rp.put("number", String.valueOf(number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 添加课程
	 * 
	 * @param number
	 * @param listener
	 */
	public static HttpCall addCourse(long number, HttpListener listener) {
		RequestParams rp = new RequestParams();
		// Adding a course is sent as a GET, with the number as its only field.
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.COURSE_ADD);
		rp.put("number", String.valueOf(number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 兑换课程码
	 * 
	 * @param code
	 * @param listener
	 */
	public static HttpCall exchangeCourseCode(String code,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		// The code string goes into a POST body as given, and a null or empty code is not rejected
		// here.
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.EXCHANGE_COURSE_CODE);
		rp.put("code", code);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}
}
