package com.common.lib.http;

import com.squareup.okhttp.Call;

/**
 * Handle of a request. {@link #call} is null when no request was sent (still within its age).
 */
public class HttpCall {

    public Call call;

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
