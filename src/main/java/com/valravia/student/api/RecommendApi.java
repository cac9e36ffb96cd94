/*
 * Builds the two recommendation requests, fetching the subject list by GET and posting a new
 * recommendation, and hands each to the shared ServiceApi instance with the caller's listener. The
 * outcome arrives only through that listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;

/**
 * 推荐班级Api
 * 
 */
public class RecommendApi {
    /**
     * 推荐列表
     * @param listener
     */
    public static void recommendList(HttpListener listener){
        // No query parameters are added, so the request consists of the method and the list URL
        // only.
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.RECOMMEND_LIST);
        ServiceApi.getInstance().doHttpRequest(params, listener);
    }
    
    /**
     * 提交推荐
     * @param subjectId
     * @param name
     * @param tel
     * @param desc
     * @param listener
     */
    public static void recommendSubmit(String subjectId, String name, String tel, String desc,
            HttpListener listener){
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.POST);
        params.setUrl(UrlConstainer.RECOMMEND_SUBMIT);
        // These arguments are already Strings, so String.valueOf only matters for null, which it
        // sends as the literal text "null" rather than omitting the field. Callers should check
        // for empty or missing values first.
        params.put("subject_id", String.valueOf(subjectId));
        params.put("name", String.valueOf(name));
        params.put("mobile", String.valueOf(tel));
        params.put("description", String.valueOf(desc));
        ServiceApi.getInstance().doHttpRequest(params, listener);
    }
}
