package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

import java.io.File;

public class StorageApi {

	/***
	 * 上传图片
	 * @param file
	 * @param listener
	 * @return
	 */
	public static HttpCall uploadImage(String file,int watermark,  HttpListener listener) {
		// Delegates with a null user token.
		return uploadImage(null, file, watermark, listener);
	}

	/**
	 * 带有token的上传图片
	 * 
	 * @param file
	 * @param listener
	 * @return
	 */
	public static HttpCall uploadImage(String userToken, String file,int watermark,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.UPLOAD_IMAGE_URL);
		// The string is a path, wrapped as given in a File and sent as an image part under the key
		// attachment.
		rp.put("attachment", new File(file),RequestParams.MEDIA_TYPE_IMAGE);
		// The watermark is sent as a decimal string, e.g. 0 becomes "0".
		rp.put("watermark", ""+watermark);
		// The user token goes in the body as auth_token; a null token adds nothing.
		rp.put("auth_token", userToken);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

}
