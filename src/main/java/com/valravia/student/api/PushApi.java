/*
 * Reports push events and registers this device's push identifiers with the server, both as POSTs
 * through the ServiceApi singleton.
 */
package com.valravia.student.api;

import android.os.Build;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class PushApi {

	/**
	 * 推送回掉统计
	 * 
	 * @param type
	 * @param push_channel
	 * @param cc
	 */
	public static void statisticPush(String type, String push_channel, String cc) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.PUSH_CALLBACK_STATISTIC);
		// The type argument goes out under the key event, and cc goes out under callback_code.
		rp.put("event", type);
		rp.put("callback_code", cc);
		rp.put("push_channel", push_channel);
		// The listener is an anonymous one with empty callbacks, so both success and failure are
		// ignored and the caller gets nothing back.
		ServiceApi.getInstance().doHttpRequest(rp, new HttpListener() {

			@Override
			public void onSucceed(HttpResponse result, RequestParams params) {
			}

			@Override
			public void onFailure(int httpStatus, String error,
					RequestParams params) {
			}
		});
	}

	/**
	 * 设置推送信息
	 * 
	 * @param push_uid
	 * @param push_cid
	 * @param push_channel
	 */
	public static void setPushInfo(String push_uid, String push_cid,
			String push_channel, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("push_uid", push_uid);
		rp.put("push_cid", push_cid);
		rp.put("push_channel", push_channel);
		// phone_model joins the device's manufacturer and model with an underscore; for example,
		// manufacturer acme and model X1 give "acme_X1".
		rp.put("phone_model", Build.MANUFACTURER + "_" + Build.MODEL);
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.SEND_PUSH_INFO);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
