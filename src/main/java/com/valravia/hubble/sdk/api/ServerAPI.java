package com.valravia.hubble.sdk.api;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valravia.hubble.sdk.utils.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The report server: a batch of events is POSTed as JSON to the report url.
 */
public class ServerAPI {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Object TAG = new Object();

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(10, TimeUnit.SECONDS);
            client.setWriteTimeout(10, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * Sends one batch and waits for the answer.
     *
     * @return true when the server answered with a 2xx status
     */
    public static boolean postBatch(String url, String body) {
        Request request = new Request.Builder().url(url).tag(TAG)
                .post(RequestBody.create(JSON, body)).build();
        try {
            Response response = getClient().newCall(request).execute();
            response.body().close();
            Logger.d("report " + url + " -> " + response.code());
            return response.isSuccessful();
        } catch (IOException e) {
            Logger.e("report failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Cancels the requests under way and drops the client.
     */
    public static synchronized void release() {
        if (client != null) {
            client.cancel(TAG);
            client = null;
        }
    }
}
