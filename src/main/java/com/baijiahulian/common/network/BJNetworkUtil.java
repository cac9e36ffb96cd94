/*
 * Wraps one OkHttp client for asynchronous GET and POST calls, file downloads and network logging.
 * A request goes from RequestParams through checkRequestBuilder (headers) and, for POST,
 * createRequestBody, and is then enqueued. The response is read on an OkHttp worker thread,
 * gzip-unwrapped if needed, and turned into a model: raw text for BaseStringModel, a Gson object
 * otherwise. Only then are listener callbacks fired, either directly or posted to the main thread.
 * Each completed call writes one entry through NetLogUtils, with its outcome and elapsed time.
 */
package com.baijiahulian.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.network.model.BaseStringModel;
import com.baijiahulian.common.network.model.IBaseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.apache.http.message.BasicNameValuePair;

public class BJNetworkUtil {
    private static final String TAG = BJNetworkUtil.class.getSimpleName();
    /**
     * Bound to the main looper when the class loads, so posted callbacks always run on the UI
     * thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * In seconds; setConnectionTimeOut applies it separately to connect, write and read.
     */
    public final static int DEFAULT_TIME_OUT_LENGTH = 60;
    private static BJNetworkUtil mNetworkUtil = null;

    private Gson mGson = null;
    private OkHttpClient mHttpClient = null;
    private Context context;

    public BJNetworkUtil(Gson gson, Context context) {
        this.mGson = gson;
        this.context = context;
        initialize();
    }

    /**
     * The first instance is cached; later calls return it and ignore their gson and context
     * arguments.
     */
    public static BJNetworkUtil getInstance(Gson gson, Context context) {
        if (mNetworkUtil == null)
            mNetworkUtil = new BJNetworkUtil(gson, context);
        return mNetworkUtil;
    }

    private void initialize() {
        if (mGson == null) {
            // A null Gson from the caller is replaced with a default one, so parsing never sees a
            // null mGson.
            mGson = new Gson();
        }
        mHttpClient = new OkHttpClient();

        setConnectionTimeOut(DEFAULT_TIME_OUT_LENGTH);
    }

    public void setUploadLogConfigListener(IUploadLogConfig l) {
        // The listener is set before the upload starts, so the first upload already sees it;
        // release stops the same NetLogUtils instance.
        NetLogUtils.getInstance(context, this).setUploadLogConfigListener(l);
        NetLogUtils.getInstance(context, this).startUploadLog();
    }

    public void release() {
        NetLogUtils.getInstance(context, this).stopUploadLog();
    }

    /**
     * 设置请求链接请求限制
     *
     * @param timeOut
     */
    public void setConnectionTimeOut(int timeOut) {
        // Each of the three limits gets the full value: with 60, a slow connect plus a slow read
        // can take up to 120 seconds in all.
        mHttpClient.setConnectTimeout(timeOut, TimeUnit.SECONDS);
        mHttpClient.setWriteTimeout(timeOut, TimeUnit.SECONDS);
        mHttpClient.setReadTimeout(timeOut, TimeUnit.SECONDS);
    }

    /**
     * 实现网络 POST 和 GET 请求 的 参数和网络结果封装 的方法
     *
     * @param params     请求的参数可以使 GET 或者 POST 的 url 地址及参数
     * @param listener   请求结果的监听器
     * @param <T>        请求结果实体的对应对象
     * @param resultModelClazz 请求返回数据是实体的序列化
     * @return 返回一个 RequestCall 对象 可以取消 请求
     */
    public <T extends IBaseModel> RequestCall doNetworkRequest(RequestParams params, final INetRequestListener<T> listener, final Class<T> resultModelClazz) {
        return doNetworkRequest(params, listener, resultModelClazz, true);
    }

    /**
     * 实现网络 POST 和 GET 请求 的 参数和网络结果封装 的方法
     *
     * @param params     请求的参数可以使 GET 或者 POST 的 url 地址及参数
     * @param listener   请求结果的监听器
     * @param <T>        请求结果实体的对应对象
     * @param resultModelClazz      请求返回数据是实体的序列化
     * @param transToMainThreadCallback 是否需要将回调结果转回主线程，如果在子线程中需要自行切换线程
     * @return 返回一个 RequestCall 对象 可以取消 请求
     */
    public <T extends IBaseModel> RequestCall doNetworkRequest(final RequestParams params, final INetRequestListener<T> listener, final Class<T> resultModelClazz, final boolean transToMainThreadCallback) {
        // This also validates params: a null params or url throws NullPointerException before any
        // call is made.
        Request.Builder requestBuilder = checkRequestBuilder(params);
        // Any method other than POST gets the params in the query string and no body, so the
        // builder's default GET is sent.
        if (params.method == RequestParams.HttpMethod.POST) {
            requestBuilder.url(params.getUrl());
            requestBuilder.post(createRequestBody(params));
        } else {
            String url = params.getUrlWithParams();
            requestBuilder.url(url);
        }
        Request request = requestBuilder.build();
        final Call call = mHttpClient.newCall(request);
        // Taken at enqueue time, so the logged duration also counts time spent waiting in OkHttp's
        // queue.
        final long startTime = System.currentTimeMillis();
        call.enqueue(new Callback() {
            @Override
            public void onResponse(final Response response) throws IOException {
                // This runs on an OkHttp worker thread. Callbacks move to the main thread only
                // when transToMainThreadCallback is true.
                // What the network log records: success unless a branch below finds an error.
                NetResponseError logError = new NetResponseError(200, "success");
                // True for status codes 200 to 299; every other code takes the failure branch
                // below.
                if (response.isSuccessful()) {
                    String _responseContent;
                    // checkRequestBuilder may set Accept-Encoding itself, so the body can arrive
                    // still compressed and is unwrapped here.
                    if ("gzip".equalsIgnoreCase(response.header("Content-Encoding", null))){
                        _responseContent = new GzipResponseBody(response.body()).string();
                    } else {
                        _responseContent = response.body().string();
                    }
                    // This may be null when the response has no headers, and listeners receive it
                    // as is.
                    final Map<String, String> headers = getHeaders(response.headers());
                    final String responseContent = _responseContent;
                    // BaseStringModel gets the raw text with no JSON parsing, so this branch
                    // cannot produce a parse error.
                    if (resultModelClazz == BaseStringModel.class){
                        if (listener != null) {
                            final T model = (T) new BaseStringModel(responseContent);
                            if (transToMainThreadCallback) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(model, headers, params);
                                    }
                                });
                            } else {
                                listener.onSuccess(model, headers, params);
                            }
                        }
                    } else {
                        // Set once the body is parsed: an exception after that comes from the
                        // listener, whose success was already delivered.
                        boolean parsed = false;
                        try {
                            // A null class means the body is read but ignored, and success is
                            // reported with a null model.
                            if (resultModelClazz == null) {
                                parsed = true;
                                if (listener != null) {
                                    if (transToMainThreadCallback) {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onSuccess(null, headers, params);
                                            }
                                        });
                                    } else {
                                        listener.onSuccess(null, headers, params);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    // Parsing happens only when there is a listener; with none,
                                    // the body is never checked and the log records success.
                                    final T model = (T) mGson.fromJson(responseContent, resultModelClazz);
                                    parsed = true;
                                    if (transToMainThreadCallback) {
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onSuccess(model, headers, params);
                                            }
                                        });
                                    } else {
                                        listener.onSuccess(model, headers, params);
                                    }
                                }
                            }
                        } catch (JsonSyntaxException jsonExce) {
                            jsonExce.printStackTrace();
                            // The log and the listener both get code 501 along with the raw body,
                            // so the bad payload can be inspected.
                            logError = new NetResponseError(501, "数据解析错误", responseContent);
                            if (transToMainThreadCallback) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onFailure(new NetResponseError(501,
                                                    "数据解析错误", responseContent), params);
                                    }
                                });
                            } else {
                                if (listener != null)
                                    listener.onFailure(new NetResponseError(501,
                                            "数据解析错误", responseContent), params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If parsed is true, the exception came after success was reported, so
                            // the log keeps its success entry.
                            if (!parsed) {
                                logError = new NetResponseError(501, "数据解析错误", responseContent);
                            }
                            // When posting, failure is sent even if parsed is true; on the direct
                            // path below, it is sent only when parsed is false.
                            if (transToMainThreadCallback) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null)
                                            listener.onFailure(new NetResponseError(501,
                                                    "数据解析错误", responseContent), params);
                                    }
                                });
                            } else {
                                if (listener != null && !parsed)
                                    listener.onFailure(new NetResponseError(501,
                                            "数据解析错误", responseContent), params);
                            }
                        }
                    }
                } else {
                    // The body is not read, so it is closed to free the connection.
                    response.body().close();
                    // Keeps the server's own status code and message, for example 500 with its
                    // reason phrase.
                    logError = new NetResponseError(response.code(), response.message());
                    if (transToMainThreadCallback) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onFailure(new NetResponseError(response.code(), response.message()), params);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onFailure(new NetResponseError(response.code(), response.message()), params);
                    }

                }
                // Runs once per response, after the listener has returned (direct path) or after
                // its callback was only queued (posted path).
                writeLogToFile(logError);
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                exception.printStackTrace();
                // Every I/O failure is reported as code 404, whatever the real cause.
                final NetResponseError error = new NetResponseError(404, "网络连接失败");

                // Unlike onResponse, this always posts to the main thread and ignores
                // transToMainThreadCallback.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onFailure(error, params);
                    }
                });
                writeLogToFile(error);
            }

            private void writeLogToFile(NetResponseError error) {
                // Elapsed time is measured from enqueue to the moment the log entry is written, in
                // milliseconds.
                NetLogUtils.getInstance(context, BJNetworkUtil.this).writeLogToFile(error, params.getUrl(), System.currentTimeMillis() - startTime);
            }
        });
        return new RequestCall(call);
    }

    /**
     * 下载资源的方法
     *
     * @param params         请求的参数可以使 GET 或者 POST 的 url 地址及参数
     * @param listener       请求结果的监听器
     * @param downloadedFile 下载圆的文件
     * @return 返回一个 RequestCall 对象 可以 取消 请求
     */
    public <T extends IBaseModel> RequestCall doDownloadResource(RequestParams params, final INetRequestListener<T> listener, File downloadedFile) {
        // Downloads skip the enqueue path and its logging, and hand the shared client to the task.
        HttpAsyncTask task = new HttpAsyncTask(params, listener, downloadedFile);
        task.execute(mHttpClient);
        return new RequestCall(task);
    }

    /**
     * 给请求增加头部信息
     *
     * @param params
     * @return
     */
    private Request.Builder checkRequestBuilder(RequestParams params) {
        if (params == null) {
            throw new NullPointerException("RequestParams 不能为 NULL");
        }
        if (params.getUrl() == null) {
            throw new NullPointerException("请求 url 不能为 NULL");
        }
        Request.Builder requestBuilder = new Request.Builder();
        // This writes into the caller's params, so the added header stays if the same params
        // object is reused.
        if (params.isGZIP()) {
            params.addRequestHeader("Accept-Encoding", "gzip");
        }
        //包含上传文件时去掉 Accept-Encoding 头部
        if (null != params.fileParams && !params.fileParams.isEmpty()) {
            // Runs after the gzip step, so a request that has files never asks for gzip, even when
            // isGZIP is true.
            params.removeRequestHeader("Accept-Encoding");
        }
        if (params.getRequestHeaders() != null) {
            Set<Map.Entry<String, String>> entrySet = params.getRequestHeaders().entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // addHeader appends rather than replaces, so values already on the builder are
                // kept.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return requestBuilder;
    }

    /**
     * 给接口封装 body 数据
     */
    private RequestBody createRequestBody(RequestParams param) {
        RequestBody body = null;
        // Multipart is needed when files are attached; otherwise a URL-encoded form is sent, which
        // is empty when there are no params.
        if (param.isMultipart()) {
            MultipartBuilder builder = new MultipartBuilder();
            builder.type(MultipartBuilder.FORM);
            List<BasicNameValuePair> paramsList = param.getParamsList();
            for (BasicNameValuePair valuePair : paramsList) {
                builder.addFormDataPart(valuePair.getName(), valuePair.getValue());
            }

            ConcurrentHashMap<String, RequestParams.FileWrapper> fileList = param.getFileList();
            for (Map.Entry<String, RequestParams.FileWrapper> entry : fileList.entrySet()) {
                RequestParams.FileWrapper fileWrapper = entry.getValue();
                // Each file part carries its own content type and file name under its map key.
                builder.addFormDataPart(entry.getKey(), fileWrapper.getFileName(), RequestBody.create(fileWrapper.contentType, fileWrapper.file));
            }

            body = builder.build();
        } else {
            FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
            List<BasicNameValuePair> paramsList = param.getParamsList();
            for (BasicNameValuePair valuePair : paramsList) {
                bodyBuilder.add(valuePair.getName(), valuePair.getValue());
            }
            body = bodyBuilder.build();
        }

        return body;
    }

    /**
     * Returns null rather than an empty map when there are no headers.
     */
    private Map<String, String> getHeaders(Headers headers) {
        Map<String, String> _headers = null;
        if (headers != null && headers.size() != 0) {
            _headers = new HashMap<String, String>();
            Set<String> names = headers.names();
            for (String name : names) {
                // For a repeated header name, OkHttp's Headers.get gives only the last value, so
                // earlier ones are dropped.
                _headers.put(name, headers.get(name));
            }
        }
        return _headers;
    }

    /**
     * Wraps a gzip-encoded body so that string() returns the decompressed text.
     */
    private static class GzipResponseBody extends ResponseBody {
        private ResponseBody responseBody;
        private BufferedSource bufferedSource;

        public GzipResponseBody(ResponseBody body) {
            this.responseBody = body;
        }

        @Override
        public long contentLength() {
            // The decompressed size is unknown before reading, so -1 is returned instead of the
            // compressed length.
            return -1L;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            // Built on first use and cached, so repeated calls share one stream and never restart
            // decompression.
            if (bufferedSource == null) {
                GzipSource source = null;
                try {
                    source = new GzipSource(responseBody.source());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bufferedSource = Okio.buffer(source);
            }
            return bufferedSource;
        }
    }
}
