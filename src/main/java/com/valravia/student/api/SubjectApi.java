/*
 * Sends one GET that asks for a teacher's topics within a subject. The teacher number and subject
 * id go out as decimal strings through the ServiceApi singleton, and the method returns its
 * HttpCall.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class SubjectApi {

	/**
	 * 通过老师id和所属科目获得老师的专题
	 * @param number
	 * @param subject_id
	 * @param listener
	 * @return
	 */
	public static HttpCall getSubjectListByTeacherIdAndSubjectId(long number,long subject_id,
			HttpListener listener) {
		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.GET);
		// Uses the same URL constant as TeacherApi's non-profession teacher list, with
		// teacher_number added next to subject_id.
		requestParams.setUrl(UrlConstainer.GET_SIMPLE_TEACHER_LIST);
		requestParams.put("teacher_number", String.valueOf(number));
		requestParams.put("subject_id", String.valueOf(subject_id));
		
		return ServiceApi.getInstance().doHttpRequest(requestParams, listener);
	}
}
