/*
 * Sends a parameterless GET to the sign-in URL through the shared ServiceApi instance and reports
 * the outcome to the given listener.
 */
package com.valravia.student.api;

import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.common.lib.http.HttpListener;
import com.common.lib.http.RequestParams;

public class SignInApi {

    /**
     * 签到
     */
    public static void signIn(HttpListener signInListener){
        RequestParams params = new RequestParams();
        // A GET with no parameters is sent, so the server tells who is signing in from whatever
        // state the shared ServiceApi carries.
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.SIGN_IN);
        ServiceApi.getInstance().doHttpRequest(params, signInListener);
    }
    
}
