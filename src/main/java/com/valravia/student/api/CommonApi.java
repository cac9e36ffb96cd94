/*
 * Sends two parameterless GET requests, one for home page data and one for app update info,
 * through the shared ServiceApi singleton. Both drop the returned call handle, so the listener is
 * the only way to get the result.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class CommonApi {

	/**
	 * 获取首页信息
	 * 
	 * @param listener
	 */
	public static void getHomePage(HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.HOMEPAGE_URL);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 获取版本更新信息
	 *
	 * @param listener
	 */
	public static void getUpdate(HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_UPDATE);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

}
