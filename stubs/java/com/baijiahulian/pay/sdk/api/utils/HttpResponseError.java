// Stand-in for the pay SDK's request error: a code and a reason.
package com.baijiahulian.pay.sdk.api.utils;

public class HttpResponseError {
    private final int code;
    private final String reason;

    public HttpResponseError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
