/*
 * Sends image uploads as POSTs to a single upload URL constant, in two shapes. uploadImage puts
 * the file under "file" with no media type and reports to an HttpFileListener. uploadFile sends it
 * as "attachment" typed as an image, adds a watermark field and reports to an HttpListener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

import java.io.File;

public class UploadApi {

	/**
	 * 上传图片
	 * @param file
	 * @param httpFileListener
	 */
	public static void uploadImage(File file, HttpFileListener httpFileListener) {

		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.UPLOAD_IMAGE);
		rp.put("file", file);
		ServiceApi.getInstance().doHttpRequest(rp, httpFileListener);
	}

	public static void uploadFile(File file,int watermark, HttpListener listener){
		RequestParams requestParams = new RequestParams();
		requestParams.setHttpMethod(HttpMethod.POST);
		requestParams.setUrl(UrlConstainer.UPLOAD_IMAGE);
		requestParams.put("attachment",file,RequestParams.MEDIA_TYPE_IMAGE);
		// The int watermark becomes a decimal string; for example, 1 is sent as "1".
		requestParams.put("watermark", String.valueOf(watermark));
		ServiceApi.getInstance().doHttpRequest(requestParams, listener);
	}
}
