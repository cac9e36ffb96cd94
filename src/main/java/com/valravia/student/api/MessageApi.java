/*
 * Sends one GET for unread messages along with the id of a last message. The call handle is
 * dropped, so the result only reaches the listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class MessageApi {

	/**
	 * 获取未读消息
	 * 
	 * @param last_message_id
	 * @param listener
	 */
	public static void getUnreadMsg(String last_message_id,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_UNREAD_MESSAGE);
		// The parameter last_message_id is sent under the shorter key last_msg_id.
		rp.put("last_msg_id", last_message_id);
		ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
