/*
 * Builds and sends the requests that read, add and remove the account's third-party login
 * bindings. Each static method fills a fresh RequestParams with a method, a URL constant and form
 * fields, then hands it to the shared ServiceApi instance. The returned call handle is dropped, so
 * the result arrives only through the supplied listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class BindApi {

	/**
	 * 获取绑定信息
	 * 
	 * @param listener
	 */
	public static void getBoundInfo(HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.POST_BINDED_INFO);
		// Only the method and URL are set, so no fields are sent.
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 绑定三方帐号
	 * 
	 * @param listener
	 * @param unionid
	 * @param access_token
	 * @param socialite_type
	 */
	public static void bindSns(HttpListener listener, String unionid, String access_token, String socialite_type) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.POST_BIND_SNS);
		// The unionid argument is sent under the key open_id, not unionid.
		rp.put("open_id", unionid);
		rp.put("access_token", access_token);
		rp.put("socialite_type", socialite_type);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 解绑三方帐号
	 * 
	 * @param listener
	 * @param socialite_type
	 */
	public static void unBindSns(HttpListener listener, String socialite_type) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.POST_UNBIND);
		rp.put("socialite_type", socialite_type);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
