/*
 * Collects everything one HTTP request needs for AbstractHttpApi to turn into an OkHttp request:
 * the method (GET by default), the URL, string parameters, file parameters, an https flag and an
 * optional age period. Values are set through the static factories, setters and put overloads, and
 * string pairs are encoded in UTF-8 for query strings. Putting any file makes a POST body
 * multipart. verifySecurity rewrites the stored URL in place, so it changes what later getUrl
 * calls return.
 */
package com.common.lib.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.http.period.AgePeriod;
import com.squareup.okhttp.MediaType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    // 文本
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType
            .parse("text/x-markdown; charset=utf-8");
    // 声音
    public static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/mp3");
    // JSON
    public static final MediaType MEDIA_TYPE_JSON = MediaType
            .parse("application/json");

    // 图片
    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/png");
    public HttpMethod method = HttpMethod.GET;

    public Bundle paramBundle = new Bundle();
    private static final String HTTP_HEADER = "http://";
    private String url = null;
    public String entryContent;
    /**
     * ConcurrentHashMap keeps no insertion order, so parameters may be encoded in any order; a
     * repeated key replaces the earlier value.
     */
    protected ConcurrentHashMap<String, String> urlParams;// key-value参数
    protected ConcurrentHashMap<String, FileWrapper> fileParams;// file文件对象参数
    private boolean security;//是否安全 true: 使用https请求
    public boolean needSaveCache = true;
    private AgePeriod period;

    /**
     * needSaveCache is only read back through canSaveCache.
     */
    public RequestParams(boolean _needSaveCache) {
        needSaveCache = _needSaveCache;
        urlParams = new ConcurrentHashMap<String, String>();
        fileParams = new ConcurrentHashMap<String, FileWrapper>();
    }

    @Override
    public String toString() {
        return "RequestParams [method=" + method + ", url=" + url + ", urlParams=" + getParamString() + "]";
    }

    public RequestParams() {
        this(true);
    }

    public boolean canSaveCache() throws SecurityException {
        return needSaveCache;
    }

    public static RequestParams CreateRequestParams(String url) {
        RequestParams param = new RequestParams();
        param.setUrl(url);
        return param;

    }

    /**
     * post请求
     */
    public static RequestParams CreatePostRequestParams(String url) {
        RequestParams param = new RequestParams();
        param.setHttpMethod(HttpMethod.POST);
        param.setUrl(url);
        return param;
    }


    public static RequestParams CreateRequestParams() {
        return new RequestParams();

    }

    public RequestParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestParams setHttpMethod(HttpMethod m) {
        this.method = m;
        return this;
    }

    /**
     * A pair with a null key or a null value is dropped, since ConcurrentHashMap rejects nulls.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File value) {
        put(key, value, null);
    }

    /**
     * Only a null key is ignored. A null contentType is stored, while a null file fails in
     * FileWrapper, which reads its name.
     */
    public void put(String key, File value, MediaType contentType) {
        if (key != null) {
            fileParams.put(key, new FileWrapper(value, contentType));
        }
    }

    // 删除字段
    public void removeUrlParamKey(String key) {
        if (!TextUtils.isEmpty(key) && urlParams.containsKey(key)) {
            urlParams.remove(key);
        }
    }

    // 是否包含字段
    public boolean isContainsParamKey(String key) {
        if (urlParams != null) {
            return urlParams.containsKey(key);
        }
        return false;
    }

    // 获取字段值
    public String getParamValue(String key) {
        // Returns an empty string for a null or empty key, but null for a key that is not present.
        if (!TextUtils.isEmpty(key) && urlParams != null) {
            return urlParams.get(key);
        }
        return "";
    }

    public boolean isSecurity() {
        return security;
    }

    //设置数据过期时间
    public void setAge(long value, AgePeriod.PeriodType type) {
        // Replaces any earlier period; AbstractHttpApi calls verifyAge only when a period has been
        // set.
        this.period = new AgePeriod(value, type);
    }

    public AgePeriod getAge() {
        return period;
    }

    public void setSecurity(boolean security) {
        this.security = security;
    }

    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> lparams = new LinkedList<>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return lparams;
    }

    public ConcurrentHashMap<String, FileWrapper> getFileList() {
        return fileParams;
    }

    /**
     * True once any file has been put; createRequestBody then builds multipart form data.
     */
    public boolean isMultipart() {
        return !fileParams.isEmpty();
    }

    public String getParamString() {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    /**
     * 获取拼接字符串在后端的URl
     */
    public String getUrlWithParams() {
        String s = getParamString();
        if (TextUtils.isEmpty(s)) {
            return url;
        } else {
            return url + "?" + s;
        }
    }

    public String getUrl() {
        return url;
    }

    //校验此是https才会使用https(security == true)
    public void verifySecurity() {
        if (security && url.startsWith(HTTP_HEADER)) {
            url = "https" + url.substring(4);
        }
    }

    public static class FileWrapper {
        public File file;
        public MediaType contentType;
        public String fileName;

        public FileWrapper(File file, MediaType contentType) {
            this.file = file;
            this.contentType = contentType;
            // The name is taken once here, so fileName stays fixed even if the file field is
            // replaced later.
            this.fileName = file.getName();
        }

        public String getFileName() {
            return fileName != null ? fileName : "nofilename";
        }
    }

    public static enum HttpMethod {
        GET,
        POST;

    }
}
