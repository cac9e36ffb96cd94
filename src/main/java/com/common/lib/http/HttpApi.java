package com.common.lib.http;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Requests to the app's server. Implementations add the common params and map error codes.
 */
public interface HttpApi {

    /**
     * Asynchronous request; the listener runs on the HTTP worker thread.
     */
    HttpCall doHttpRequest(RequestParams params, HttpListener listener);

    /**
     * Blocking request; null on failure.
     */
    HttpResponse doSyncHttpRequest(RequestParams params);

    /**
     * Asynchronous request whose body is handed over as a stream, with progress.
     */
    HttpCall doHttpRequest(RequestParams params, HttpFileListener listener);

    /**
     * Central error handling.
     *
     * @return true when the error is fully handled and the listener must not be called
     */
    boolean handleError(int errno, String msg, RequestParams params);

    /**
     * Params added to every request (version, token, signature and so on).
     */
    List<BasicNameValuePair> configCommonParams(RequestParams params);
}
