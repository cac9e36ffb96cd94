package com.common.lib.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streamed response of a file request, called on the HTTP worker thread.
 */
public interface HttpFileListener {

    /**
     * Called on every read of the body; done is true at its end.
     */
    void onProgress(long bytesRead, long contentLength, boolean done);

    /**
     * The stream is closed as soon as this returns, so it must be consumed here.
     */
    void onResponse(long contentLength, InputStream is, RequestParams params) throws IOException;

    /**
     * -1 for a transport failure, otherwise the HTTP status.
     */
    void onFailure(int code, String msg, RequestParams params);
}
