/*
 * Turns scanned QR content into server data: getParse sends the raw scanned text, while
 * getScanVideo and getScanQuestion send an id to their own endpoints. All three are GETs on the
 * ServiceApi singleton that return its HttpCall and report through the listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class QrcodeApi {

	/**
	 * 获取扫码内容
	 * 
	 * @param content
	 * @param listener
	 * @return
	 */
	public static HttpCall getParse(String content, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_PARSE);
		// The scanned text goes out under content as given, with no parsing or encoding step in
		// this method.
		rp.put("content", content);

		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 获取扫码视频
	 * 
	 * @param id
	 * @param is_new
	 * @param listener
	 * @return
	 */
	public static HttpCall getScanVideo(String id, String is_new,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_SCAN_VIDEO);
		rp.put("id", id);
		// is_new is a String passed through unchanged, and no values are checked here.
		rp.put("is_new", is_new);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 获取扫试题
	 * 
	 * @param id
	 * @param listener
	 * @return
	 */
	public static HttpCall getScanQuestion(String id,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_SCAN_QUESTION);
		rp.put("id", id);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
