/*
 * Sends the app's HTTP requests through the library base class, adding the same parameter set to
 * each and reacting to server error codes. One shared instance holds the auth token. An
 * asynchronous request with an HttpListener first checks that token; if it is empty,
 * fetchAnonymityKey gets an anonymous token and sends the original request again.
 * configCommonParams signs each request with computeSignature from the token, a millisecond
 * timestamp and the URL path. handleError logs the user off on the three token error codes.
 */
package com.valravia.student.common;

import android.os.Build;
import android.text.TextUtils;

import com.valravia.student.application.AppConfig;
import com.valravia.student.application.AppContext;
import com.valravia.student.utils.MD5;
import com.common.lib.http.AbstractHttpApi;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ServiceApi extends AbstractHttpApi {
    
    public static final int GET_DEFAULT_TOKEN_FAILED = -1000;
    
    /**
     * 错误码： auth_token 已经被其它手机登录
     */
    public static final int ERROR_ANOTHER_LOGIN = 2014000013;
    /**
     * 错误码： auth_token 错误，一般是被篡改了
     */
    public static final int ERROR_OAUTH_TOKEN_BROKEN = 2014000011;
    /**
     * 错误码： oauth_token 不存在导致，也有可能过期了，需要重新获取一个
     */
    public static final int ERROR_NEED_REFRESH_OAUTH_TOKEN = 2014000014;
    
    /**
     * An empty array used only as the monitor for getInstance.
     */
    private static byte[] mLock = new byte[0];
    private static ServiceApi instance;
    
    /**
     * Read by configCommonParams for each request and by fetchAnonymityKey to decide whether a
     * token must be fetched; set by setAuthToken or by the anonymous-token reply.
     */
    private String mToken;
    
    private ServiceApi() {
        
    }
    
    /**
     * Every caller locks first, so two threads never create two instances; the lock is taken even
     * after the instance exists.
     */
    public static ServiceApi getInstance() {
        synchronized (mLock) {
            if (instance == null) {
                instance = new ServiceApi();
            }
            return instance;
        }
    }
    
    /**
     * 设置authtoken,之后的请求带的auth_token都是它
     * @param token
     */
    public void setAuthToken(String token) {
        // Takes effect for requests signed after this call; an empty or null value makes the next
        // listener request fetch an anonymous token first.
        mToken = token;
    }
    
    /**
     *  获取authtoken
     */
    public String getAuthToken() {
        return mToken;
    }

    @Override
    public HttpCall doHttpRequest(RequestParams params, HttpListener listener) {
        // Stays null when a token fetch is started, so the caller gets no call to cancel then;
        // CommonUtils.cancelRequest skips a null call.
        HttpCall call = null;
        // 保证在执行任务之前有auth_token.
        // 如果没有，fetchAnonymityKey会去获取anonymity key，并且递归请求原来的任务
        if (!fetchAnonymityKey(params, listener)) {
            call = executeDefaultRequest(params, listener);
        }
        return call;
    }
    
    @Override
    public HttpResponse doSyncHttpRequest(RequestParams params) {
        // Unlike the listener overload, this one and the file overload below do not fetch an
        // anonymous token first.
        return executeSyncRequest(params);
    }

    @Override
    public HttpCall doHttpRequest(RequestParams params,
            HttpFileListener listener) {
        return executeFileRequest(params, listener);
    }

    @Override
    public boolean handleError(int errno, String msg, RequestParams param) {
        // Code 2 only shows the server message in a toast.
        switch (errno) {
        // 参数错误，一般需要alert，网管提供的接口，需要自己构造错误alert.
        case 2: 
            ToastUtils.showShortToast(AppContext.getInstance(), msg);
            break;
        // token失效或已在其它机器上登录
        case ERROR_OAUTH_TOKEN_BROKEN: 
        case ERROR_ANOTHER_LOGIN:
        case ERROR_NEED_REFRESH_OAUTH_TOKEN: 
            // The three token codes log the user off through AppContext and then show the server
            // message.
            AppContext.getInstance().onLogoff(true);
            ToastUtils.showShortToast(AppContext.getInstance(), msg);
            break;

        default:
            break;
        }
        // Returns false for every code, handled or not.
        return false;
    }

    @Override
    public List<BasicNameValuePair> configCommonParams(RequestParams params) {
        List<BasicNameValuePair> commonParams = new ArrayList<BasicNameValuePair>();
        
        // For example, SDK level 23 gives "android23".
        String os = "android" + android.os.Build.VERSION.SDK_INT;
        StringBuffer platformBuffer = new StringBuffer();
        // Gives "android-" + manufacturer + ":" + model; URLEncoder then turns the colon into %3A.
        platformBuffer.append("android-").append(android.os.Build.MANUFACTURER).append(":").append(android.os.Build.MODEL);
        String platform = platformBuffer.toString();
        if (AppConfig.APP_VERSION_NAME != null) {
            // The one-argument URLEncoder.encode uses the platform's default charset.
            commonParams.add(new BasicNameValuePair("version", URLEncoder.encode(AppConfig.APP_VERSION_NAME)));
        }
        
        if (AppConfig.APP_CHANNEL != null) {
            commonParams.add(new BasicNameValuePair("channel", URLEncoder.encode(AppConfig.APP_CHANNEL)));
        }
        
        if (AppConfig.UUID != null) {
            commonParams.add(new BasicNameValuePair("uuid", URLEncoder.encode(AppConfig.UUID)));
        }
        
        if (platform != null) {
            commonParams.add(new BasicNameValuePair("platform", URLEncoder.encode(platform)));
        }
        
        if (os != null) {
            commonParams.add(new BasicNameValuePair("os", URLEncoder.encode(os)));
        }
        
        String authToken = mToken;
        // A missing token is sent as an empty value, and the same empty string goes into the
        // signature, so both sides hash the same text.
        if (authToken == null) {
        	authToken = "";
        }
        commonParams.add(new BasicNameValuePair("auth_token", authToken));
        
        /**
         * timestamp
         */
        String timestamp = String.valueOf(System.currentTimeMillis());
        commonParams.add(new BasicNameValuePair("timestamp", timestamp));
        
        /**
         * signature
         */
        String signaturekey = "YOUR_SIGNATURE_KEY";
        // The URL used is params.getUrl(), so only its path, up to any "?", affects the signature;
        // the query string does not.
        String signature = computeSignature(params.getUrl(), authToken, timestamp, signaturekey);
        
        commonParams.add(new BasicNameValuePair("signature", signature));
        
        return commonParams;
    }
    
    /**
     * 获取签名
     * 
     * @param api
     *            接口大段
     * @param authToken
     *            auth_token
     * @param timestamp
     *            逻辑时戳
     * @param key
     *            密钥
     */
    public String computeSignature(String api, String authToken,
            String timestamp, String key) {
        StringBuffer apiGroup = new StringBuffer();
        String apiName = "";
        // When "://" is absent, indexOf gives -1 and this becomes 2, which still passes the check
        // below.
        int protocol_index = api.indexOf("://") + 3;
        if (protocol_index > 0) {
            int path_index = api.indexOf('/', protocol_index);
            int path_end = api.indexOf("?", path_index);
            // A URL without "?" ends the path at its last character.
            if (path_end <= 0) {
                path_end = api.length();
            }
            
            /**
             * api分组
             */
            while (path_index < path_end && path_index > protocol_index) {
                int next_index = api.indexOf('/', path_index + 1);
                // indexOf returns -1 when no slash remains, which ends the loop; so does a slash
                // in the query. The last segment then becomes apiName.
                if (next_index <= path_index || next_index > path_end) {
                    break;
                }
                apiGroup.append(api.subSequence(path_index + 1, next_index));
                path_index = next_index;
            }
            
            // The text after the last slash, here "get-course-detail", becomes the API name.
            apiName = api.substring(path_index + 1, path_end);
        }
        
        StringBuffer signatureBuffer = new StringBuffer();
        // Hashes token + group + name + timestamp + key in that order; for example, an empty
        // token, group "ab", name "c", timestamp "9" and key "k" hash "abc9k".
        signatureBuffer.append(authToken == null ? "" : authToken)
                .append(apiGroup.toString()).append(apiName).append(timestamp)
                .append(key);
        return MD5.getMD5(signatureBuffer.toString());
    }
    
    public boolean fetchAnonymityKey(final RequestParams params,
            final HttpListener listener) {
        boolean fetching = false;
        // Each listener request made while the token is empty starts its own anonymous token
        // request.
        if (TextUtils.isEmpty(mToken)) {
            RequestParams anonyParams = new RequestParams();
            anonyParams.setHttpMethod(RequestParams.HttpMethod.GET);
            anonyParams.setUrl(UrlConstainer.ANONY_AUTH_LOGIN_URL);
            executeDefaultRequest(anonyParams, new HttpListener() {
                @Override
                public void onSucceed(HttpResponse result, RequestParams p) {
                    // Stores the new token before resending, so the resent request finds it and
                    // goes out; an empty token here would start another fetch.
                    mToken = result.getResultJSONObject().getString("auth_token");
                    // Resends through doHttpRequest, so the original request runs the token check
                    // again.
                    doHttpRequest(params, listener);
                }

                @Override
                public void onFailure(int errno, String msg, RequestParams p) {
                    // The listener gets the token request's error with its own request's params.
                    listener.onFailure(errno, msg, params);
                }
            });
            // Tells doHttpRequest not to send the request now, since the success branch sends it
            // later.
            fetching = true;
        }
        return fetching;
    }
    
    /**
     * Subclasses supply the result class and onSuccess; onFailure comes from HttpListener and is
     * still theirs to write.
     */
    public static abstract class HttpResultListener<T extends Serializable> implements HttpListener {
        Class<T> cls;
        
        public HttpResultListener(Class<T> cls) {
            this.cls = cls;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // Converts the response with getResult for the class given to the constructor, then
            // hands the typed result to onSuccess.
            onSuccess(result.getResult(cls), params);
        }
        
        public abstract void onSuccess(T result, RequestParams params);
    }
}
