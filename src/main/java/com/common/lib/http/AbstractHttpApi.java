/*
 * Sends HTTP requests described by RequestParams through an OkHttp client and turns the replies
 * into HttpResponse objects or listener callbacks. Each of the default and blocking paths first
 * asks verifyAge whether a still-fresh age period lets it skip the network. It then upgrades the
 * URL scheme through verifySecurity and appends the configCommonParams pairs to the query string,
 * and for POST builds a form or multipart body in createRequestBody. executeDefaultRequest runs
 * asynchronously and routes transport errors, HTTP errors, JSON errors and nonzero reply codes
 * through handleError before the listener; executeSyncRequest blocks and returns null on failure;
 * executeFileRequest streams a download through ProgressResponseBody.
 */
package com.common.lib.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.http.period.AgePeriod;
import com.common.lib.http.period.AgePeriodManager;
import com.common.lib.utils.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractHttpApi implements HttpApi {

    /**
     * Timeouts in seconds used by createHttpClient: connect 10, write 10, read 30.
     */
    private static final int WRITE_TIMEOUT = 10;
    private static final int READ_TIMEOUT = 30;
    private static final int TIMEOUT = 10;

    /**
     * Each instance builds its own client when it is constructed; executeFileRequest clones it
     * rather than changing it.
     */
    protected OkHttpClient client = createHttpClient();

    /**
     * Returns true only when the request has an age period, a nonzero timestamp is stored for its
     * URL, and that timestamp plus period.age is still later than System.currentTimeMillis(). For
     * example, a stored 1000, an age of 500 and a current time of 1200 give 1500 > 1200, so true
     * and the caller skips the network; at a current time of 1600 it returns false. A zero
     * timestamp gives false.
     */
    private boolean verifyAge(RequestParams param) {
        boolean isVerify = false;
        AgePeriod period = param.getAge();
        if (period != null) {
            long age = AgePeriodManager.getAgeTimestamp(param.getUrl());
            if (age == 0L) {
                Logger.d("HttpApi", "verifyAge > age : " + age);
            } else {
                if (age + period.age > System.currentTimeMillis()) {
                    isVerify = true;
                    Logger.d("HttpApi", "verifyAge > age : " + age + "XXXXXX");
                } else {
                    Logger.d("HttpApi", "verifyAge > age : " + age + "age + period.age <= System.currentTimeMillis()");
                }
            }
        }
        return isVerify;
    }

    public HttpCall executeDefaultRequest(final RequestParams param, final HttpListener listener) {
        HttpCall httpCall = null;
        // When verifyAge holds, an HttpCall with no call set is returned and the listener is never
        // invoked, so no callback arrives for that request.
        if (param.getAge() != null) {
            if (verifyAge(param)) {
                Logger.d("HttpApi", "HttpRequest | verifyAge  > quit request " + param.getUrl());
                httpCall = new HttpCall();
                return httpCall;
            } else {
                Logger.d("HttpApi", "HttpRequest | verifyAge  > execute request " + param.getUrl());
            }
        }

        param.verifySecurity();
        Logger.d("HttpApi", "HttpRequest | " + param.toString());
        Request.Builder reqBuilder = null;
        // POST keeps its own parameters for the body and puts only the common parameters on the
        // query string; GET puts both on the URL.
        if (param.method == RequestParams.HttpMethod.POST) {
            String url = param.getUrl();
            List<BasicNameValuePair> lparams = configCommonParams(param);
            url = getUrlWithCommonString(url, lparams);
            lparams.clear();
            reqBuilder = new Request.Builder().url(url);
            reqBuilder.post(createRequestBody(param));
        } else {
            String url = param.getUrlWithParams();
            List<BasicNameValuePair> lparams = configCommonParams(param);
            url = getUrlWithCommonString(url, lparams);
            lparams.clear();
            reqBuilder = new Request.Builder().url(url);
        }

        final Request request = reqBuilder.build();
        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's dispatcher threads, so every listener callback below
        // arrives off the calling thread.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // Only 2xx replies reach JSON parsing; other statuses go to the status branch
                // further down.
                if (response.isSuccessful()) {
                    String responseContent;
                    try {
                        responseContent = response.body().string();
                    } catch (IOException e) {
                        // OkHttp drops what onResponse throws; a body cut off is a transport failure
                        onFailure(request, e);
                        return;
                    }
                    Logger.i("HttpApi", "HttpResponse | response.code() " + response.code() + response.message()
                            + " responseContent : " + responseContent);
                    HttpResponse httpResult = null;
                    try {
                        // A parse failure leaves httpResult null, so the only callback is the
                        // failure below. An empty body or a JSON null parses to null without
                        // failing, and is answered as a failure too.
                        httpResult = JSON.parseObject(responseContent, HttpResponse.class);
                        if (httpResult == null) {
                            throw new JSONException("no response object");
                        }
                    } catch (Exception e) {
                        Logger.e("HttpApi", e.fillInStackTrace());
                        if (listener != null) {
                            // Body text shaped like a JSON object that still did not map to
                            // HttpResponse is reported as -1001; any other text, such as an HTML
                            // error page, is reported as -1002.
                            String content = responseContent.trim();
                            if (content.startsWith("{") && content.endsWith("}")) {
                                listener.onFailure(-1001, "数据解析错误!", param);
                            } else {
                                listener.onFailure(-1002, "服务器异常!", param);
                            }
                        }
                    }
                    if (httpResult != null) {
                        Logger.i("HttpApi", "HttpResponse | " + httpResult.toString() + "\n" + "request url = " + param.getUrl());
                        // Code 0 in the reply body means success; any other value is an error
                        // carried inside an HTTP 2xx reply.
                        if (httpResult.code == 0) {
                            // Only a code 0 reply with a positive age reaches
                            // AgePeriodManager.putAge; failed or zero-age requests never store
                            // anything for this URL.
                            if (param.getAge() != null && param.getAge().age > 0) {
                                AgePeriodManager.putAge(param.getUrl(), param.getAge());
                            }

                            if (listener != null)
                                listener.onSucceed(httpResult, param);
                        } else {
                            // handleError gets the first chance at every failure, and the listener
                            // is told only when it returns false.
                            if (!handleError(httpResult.code, httpResult.message, param)) {
                                if (listener != null)
                                    listener.onFailure(httpResult.code, httpResult.message, param);
                            }
                        }
                    }
                } else {
                    // The body is not read, so it is closed to free the connection.
                    response.body().close();
                    // When getNetworkType() returns 0, the failure is reported as -1003 with the
                    // fixed no-network message instead of the HTTP status.
                    if (IAppContext.networkState.getNetworkType() == 0) {
                        String responseContent = "当前网络不可用, 请检查网络连接";
                        if (!handleError(-1003, responseContent, param)) {
                            if (listener != null) {
                                listener.onFailure(-1003, responseContent, param);
                            }
                        }
                    } else {
                        // The listener gets the HTTP status code with a fixed generic message; the
                        // server's reason phrase only goes to the log.
                        boolean tip = handleError(response.code(), response.message(), param);
                        if (!tip) {
                            if (listener != null) {
                                Logger.e(response.message());
                                listener.onFailure(response.code(), "系统出现错误，请稍候重试", param);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                if (IAppContext.networkState.getNetworkType() == 0) {
                    boolean tip = handleError(-1003, e.getMessage(), param);
                    if (!tip) {
                        if (listener != null) {
                            listener.onFailure(-1003, "当前网络不可用, 请检查网络连接", param);
                        }
                    }
                } else {
                    boolean tip = handleError(-1002, e.getMessage(), param);
                    if (!tip) {
                        if (listener != null) {
                            listener.onFailure(-1002, "系统出现错误，请稍候重试", param);
                        }
                    }
                }
            }
        });
        // The returned HttpCall carries the queued OkHttp Call, which gives the caller a handle on
        // the request after it is queued.
        httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }

    /**
     * Blocking variant: runs on the calling thread and returns the parsed reply, or null when
     * verifyAge skips the request, the status is not 2xx, the transport fails or parsing throws.
     * Unlike executeDefaultRequest it never calls handleError, never stores an age and does not
     * check the reply code, so a nonzero code comes back as an ordinary HttpResponse.
     */
    public HttpResponse executeSyncRequest(RequestParams param) {
        if (param.getAge() != null) {
            if (verifyAge(param)) {
                Logger.d("HttpApi", "HttpRequest | verifyAge  > quit request " + param.getUrl());
                return null;
            } else {
                Logger.d("HttpApi", "HttpRequest | verifyAge  > execute request " + param.getUrl());
            }
        }

        param.verifySecurity();
        Logger.d("HttpApi", "HttpRequest | " + param.toString());
        Request.Builder reqBuilder = null;
        if (param.method == RequestParams.HttpMethod.POST) {
            String url = param.getUrl();
            List<BasicNameValuePair> lparams = configCommonParams(param);
            url = getUrlWithCommonString(url, lparams);
            lparams.clear();
            reqBuilder = new Request.Builder().url(url);
            reqBuilder.post(createRequestBody(param));
        } else {
            String url = param.getUrlWithParams();
            List<BasicNameValuePair> lparams = configCommonParams(param);
            url = getUrlWithCommonString(url, lparams);
            lparams.clear();
            reqBuilder = new Request.Builder().url(url);
        }
        final Request request = reqBuilder.build();
        final Call call = client.newCall(request);

        com.squareup.okhttp.Response response = null;
        HttpResponse httpResponse = null;
        try {
            // execute blocks the calling thread until the reply arrives or one of the timeouts set
            // in createHttpClient runs out.
            response = call.execute();
            if (response.isSuccessful()) {
                String responseContent = response.body().string();
                Logger.i("HttpApi", "HttpResponse | response.code() " + response.code() + response.message()
                        + " responseContent : " + responseContent);
                httpResponse = JSON.parseObject(responseContent, HttpResponse.class);
            } else {
                // The unread body of a non-2xx reply is closed to release the connection, and null
                // is returned.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return httpResponse;
    }

    //用于进度交互
    public HttpCall executeFileRequest(final RequestParams params, final HttpFileListener listener) {
        params.verifySecurity();
        Logger.i("HttpApi", "HttpRequest | " + params.toString());
        final Request request = new Request.Builder()
                .url(params.getUrl())
                .build();
        // Wraps each network response body so that reads report progress to the listener. A copy
        // of the client carries the interceptor, so it serves this request alone.
        final OkHttpClient fileClient = client.clone();
        fileClient.networkInterceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        });
        Call call = fileClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(com.squareup.okhttp.Response response)
                    throws IOException {
                Logger.i("HttpApi", params.toString());
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    long length = response.body().contentLength();
                    Logger.i("HttpApi", "Response contentLength : " + length);
                    // The stream is closed as soon as onResponse returns, so the listener has to
                    // read all of it inside that call; each read passes through
                    // ProgressResponseBody and reports progress.
                    listener.onResponse(length, is, params);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    response.body().close();
                    // handleError's result is ignored here, so the listener hears of every
                    // failure, with the HTTP status and reason phrase.
                    handleError(response.code(), response.message(), params);
                    listener.onFailure(response.code(), response.message(), params);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures use code -1 and the exception message, unlike the -1002 and
                // -1003 codes of executeDefaultRequest.
                handleError(-1, e.getMessage(), params);
                listener.onFailure(-1, e.getMessage(), params);
            }
        });
        HttpCall httpCall = new HttpCall();
        httpCall.call = call;
        return httpCall;
    }

    /**
     * Response body that delegates to the network body but reads through a counting source,
     * telling the listener after every read how many bytes have arrived in total.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final HttpFileListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, HttpFileListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }


        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total kept per wrapped source; source() builds that source only once, so
                // the total covers the whole body.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 marks the end: it adds nothing and sets the done flag. A
                    // 4096-byte body read as 2048, 2048, -1 reports (2048, len, false), (4096,
                    // len, false), (4096, len, true), where len is what the wrapped body reports
                    // and can be -1 when the length is unknown.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            // Falls back to 0 when the wrapped body cannot give its length.
            long contentLength = 0l;
            try {
                contentLength = responseBody.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return contentLength;
        }

        @Override
        public BufferedSource source() {
            // Built lazily and cached, so repeated calls share one buffer and one counter. If
            // building fails, null is returned and the next call tries again.
            if (bufferedSource == null) {
                try {
                    bufferedSource = Okio.buffer(source(responseBody.source()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bufferedSource;
        }
    }

    /**
     * Builds a fresh client on every call; the client field calls it once per instance.
     */
    public static final OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        return client;
    }

    /**
     * Any file makes the body multipart form data holding the string parameters and the files, and
     * the common parameters are then left out of the body. Without files, a URL-encoded form holds
     * the string parameters followed by a fresh configCommonParams result. On
     * executeDefaultRequest's POST path, the common parameters then appear both in the query
     * string and in the body.
     */
    public RequestBody createRequestBody(RequestParams param) {
        RequestBody requestBody;
        if (param.isMultipart()) {
            MultipartBuilder multipartBody = new MultipartBuilder();
            multipartBody.type(MultipartBuilder.FORM);
            List<BasicNameValuePair> lparams = param.getParamsList();
            for (BasicNameValuePair valuePair : lparams) {
                multipartBody.addFormDataPart(valuePair.getName(), valuePair.getValue());
            }

            ConcurrentHashMap<String, RequestParams.FileWrapper> fileWrappers = param.getFileList();
            for (Map.Entry<String, RequestParams.FileWrapper> entry : fileWrappers.entrySet()) {
                RequestParams.FileWrapper fw = entry.getValue();
                // Each file part uses its map key as the field name and the file's own name as the
                // filename.
                multipartBody.addFormDataPart(entry.getKey(), fw.fileName, RequestBody.create(fw.contentType, fw.file));
                Logger.i("HttpApi", "HttpRequest | File params[ contentType=" + fw.contentType.toString() + ", filePath=" + fw.file.getPath() + "]");
            }
            requestBody = multipartBody.build();
        } else {
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            List<BasicNameValuePair> lparams = param.getParamsList();
            for (BasicNameValuePair valuePair : lparams) {
                formBody.add(valuePair.getName(), valuePair.getValue());
            }

            //对请求统一拦截, 统一加入公共参数
            List<BasicNameValuePair> commonParams = configCommonParams(param);
            for (BasicNameValuePair valuePair : commonParams) {
                formBody.add(valuePair.getName(), valuePair.getValue());
            }

            Logger.i("HttpApi", "HttpRequest | Common params[url=" + param.getUrl() + " " + getParamsString(commonParams) + "]");
            requestBody = formBody.build();
            commonParams.clear();
        }
        return requestBody;
    }

    private String getUrlWithCommonString(String url, List<BasicNameValuePair> lparams) {
        String s = getParamsString(lparams);
        if (url.indexOf("?") == -1) {
            url += "?" + s;
        } else {
            url += "&" + s;
        }
        Logger.d("HttpApi", "url with common string:" + url);
        return url;
    }

    /**
     * Joins the name=value pairs with &, escaping each name and value in UTF-8.
     */
    private String getParamsString(List<BasicNameValuePair> lparams) {
        return URLEncodedUtils.format(lparams, "UTF-8");
    }


}
