/*
 * Base class for HTTP API classes. It builds one network client and wraps it in a request manager
 * that subclasses use to send requests.
 */
package com.common.lib.http;

import android.content.Context;

import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;

public abstract class KYAbstractHttpApi implements HttpApi {

    protected BJNetRequestManager mNetRequestManager;

    /**
     * Must run before subclasses use mNetRequestManager, which is null until this runs. It sets
     * the context's cache directory, turns HTTP/2 off and logging on, and uses ten-second
     * timeouts.
     */
    public void createClient(Context context) {
        BJNetworkClient client = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setEnableHttp2x(false)
                .setEnableLog(true)
                .setConnectTimeoutAtSeconds(10)
                .setReadTimeoutAtSeconds(10)
                .setWriteTimeoutAtSeconds(10)
                .build();

        mNetRequestManager = new BJNetRequestManager(client);

    }
}
