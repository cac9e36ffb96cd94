package com.common.lib.http;

/**
 * Result of an asynchronous request, called on the HTTP worker thread.
 */
public interface HttpListener {

    /**
     * The server answered with code 0.
     */
    void onSucceed(HttpResponse result, RequestParams params);

    /**
     * A server code other than 0, or a client code (-1001 parse, -1002 server/transport,
     * -1003 offline).
     */
    void onFailure(int code, String msg, RequestParams params);
}
