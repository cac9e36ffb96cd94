/*
 * Sends two GET requests for news: one fetches the category list with no fields, and the other
 * asks whether an article is favourited. Both return the HttpCall from ServiceApi and deliver
 * results to the listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class NewsApi {

	/**
	 * 获取pubmed资讯
	 * 
	 * @param httpListener
	 * @return
	 */
	public static HttpCall fetchPubMedNewsCategory(
			HttpListener httpListener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_PUBMED_NEWS_CATEGORY);
		return ServiceApi.getInstance().doHttpRequest(rp, httpListener);
	}

	
	/**
	 * 是否已收藏
	 * 
	 * @param article_number
	 * @param listener
	 */
	public static HttpCall articleIsFavorite(long article_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.GET);
		rp.setUrl(UrlConstainer.GET_PUBMED_NEWS_IS_FAVORITE);
		// The long article number becomes its decimal string, so 880 is sent as "880", while
		// FavouriteApi already takes the same key as a String.
		rp.put("article_number", String.valueOf(article_number));
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

}
