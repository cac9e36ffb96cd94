/*
 * Requests teacher lists, a teacher's details and the list of followed teachers, and follows or
 * unfollows a teacher. Each method builds a new RequestParams, uses GET for reads and POST for
 * follow changes, and returns the HttpCall from the ServiceApi singleton.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class TeacherApi {

	/**
	 * 获取简单老师列表
	 * 
	 * @param subject_id
	 * @param isProfession
	 * @param listener
	 * @return
	 */
	public static HttpCall getSimpleTeacherList(String subject_id
			,boolean isProfession,HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		// When isProfession is true the GET_SUBJECT_LIST URL is used, and when false
		// GET_SIMPLE_TEACHER_LIST is used; both send the same single subject_id field.
		if(isProfession){
			rp.setUrl(UrlConstainer.GET_SUBJECT_LIST);
		}else{
			rp.setUrl(UrlConstainer.GET_SIMPLE_TEACHER_LIST);
		}
		rp.put("subject_id",subject_id);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 获取老师详情
	 * 
	 * @param teacherId
	 * @param listener
	 * @return
	 */
	public static HttpCall getTeacherDetail(String teacherId,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_TEACHER_DETAIL);
		// The teacher id is sent under the key number here, while the follow requests send it as
		// teacher_number.
		rp.put("number",teacherId);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 关注老师
	 * 
	 * @param teacherId
	 * @param listener
	 * @return
	 */
	public static HttpCall followTeacher(String teacherId,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FOLLOW_TEACHER);
		rp.put("teacher_number", teacherId);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 取消关注老师
	 * 
	 * @param teacherId
	 * @param listener
	 * @return
	 */
	public static HttpCall unFollowTeacher(String teacherId,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		// Unfollow mirrors followTeacher with the same teacher_number field, and only the URL
		// constant differs.
		rp.setUrl(UrlConstainer.UN_FOLLOW_TEACHER);
		rp.put("teacher_number", teacherId);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 获取关注的老师列表
	 * 
	 * @param listener
	 * @return
	 */
	public static HttpCall getFollowList(HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		// Only the method and URL are set, so no filter or paging field is sent.
		rp.setUrl(UrlConstainer.FOLLOW_LIST);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
