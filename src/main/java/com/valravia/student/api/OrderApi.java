package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class OrderApi {

	/**
	 * 取消订单
	 * 
	 * @param purchase_id
	 * @param httpListener
	 */
	public static void cancelOrder(String purchase_id,
			HttpListener httpListener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		// Cancellation is a POST, and purchase_id is sent as given, with no null check.
		rp.setUrl(UrlConstainer.CANCEL_ORDER);
		rp.put("purchase_id", purchase_id);
		ServiceApi.getInstance().doHttpRequest(rp, httpListener);
	}

}
