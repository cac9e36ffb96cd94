/*
 * Adds and removes favourites for package courses, live courses, video courses and articles. Every
 * method sends the same kind of POST built on a fresh RequestParams, with one URL constant per
 * kind and action and one field whose key names the kind, such as class_course_number for live
 * courses. The add and delete requests for a kind share the same key, so a caller only swaps the
 * method to toggle a favourite. Each returns the HttpCall from ServiceApi, and results reach the
 * listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;
import com.common.lib.http.RequestParams.HttpMethod;

public class FavouriteApi {

	/**
	 * 添加组合课收藏
	 * 
	 * @param package_course_number
	 * @param listener
	 * @return
	 */
	public static HttpCall addPackageCourseFavourite(
			String package_course_number, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_ADD_PACKAGE_COURSE);
		// The number stays a String and is sent unparsed, unlike the long ids that the course
		// requests convert with String.valueOf.
		rp.put("package_course_number", package_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 添加直播课收藏
	 * 
	 * @param class_course_number
	 * @param listener
	 */
	public static HttpCall addLiveCourseFavourite(String class_course_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_ADD_LIVE_COURSE);
		// Live courses use the key class_course_number, not a live-specific name.
		rp.put("class_course_number", class_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 添加视频课收藏
	 * 
	 * @param video_course_number
	 * @param listener
	 */
	public static HttpCall addVideoCourseFavourite(String video_course_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_ADD_VIDEO_COURSE);
		rp.put("video_course_number", video_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 删除组合课收藏
	 * 
	 * @param package_course_number
	 * @param listener
	 * @return
	 */
	public static HttpCall deletePackageCourseFavourite(
			String package_course_number, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_DELETE_PACKAGE_COURSE);
		// Deleting sends exactly the field used for adding, and only the URL constant differs.
		rp.put("package_course_number", package_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 删除直播课收藏
	 * 
	 * @param class_course_number
	 * @param listener
	 */
	public static HttpCall deleteLiveCourseFavourite(String class_course_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_DELETE_LIVE_COURSE);
		rp.put("class_course_number", class_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 删除视频课收藏
	 * 
	 * @param video_course_number
	 * @param listener
	 */
	public static HttpCall deleteVideoCourseFavourite(
			String video_course_number, HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_DELETE_VIDEO_COURSE);
		// As with the other deletes, the field key matches its add counterpart,
		// video_course_number.
		rp.put("video_course_number", video_course_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);

	}

	/**
	 * 添加资讯收藏
	 * 
	 * @param article_number
	 * @param listener
	 */
	public static HttpCall addArticleFavourite(String article_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_ADD_ARTICLE);
		// Articles are keyed by article_number as a String here, while NewsApi.articleIsFavorite
		// takes a long for the same key and converts it.
		rp.put("article_number", article_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}

	/**
	 * 删除资讯收藏
	 * 
	 * @param article_number
	 * @param listener
	 * @return
	 */
	public static HttpCall deleteArticleFavourite(String article_number,
			HttpListener listener) {
		RequestParams rp = new RequestParams();
		rp.setHttpMethod(HttpMethod.POST);
		rp.setUrl(UrlConstainer.FAVORITE_DELETE_ARTICLE);
		// The request mirrors addArticleFavourite with the same article_number key, and it does
		// not check that the article was favourited first.
		rp.put("article_number", article_number);
		return ServiceApi.getInstance().doHttpRequest(rp, listener);
	}
}
