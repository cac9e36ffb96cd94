package com.common.lib.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's envelope {"code":0,"message":"...","result":...}. Only code 0 is success. The
 * result is a JSONObject or a JSONArray as fastjson parsed it.
 */
public class HttpResponse {

    public int code;
    public String message;
    public Object result;

    public boolean hasResult() {
        return result != null;
    }

    /**
     * @return the result as a JSONObject, or null when there is none or it is not an object
     */
    public JSONObject getResultJSONObject() {
        return result instanceof JSONObject ? (JSONObject) result : null;
    }

    /**
     * @return the result converted to cls, or null when there is none
     */
    public <T> T getResult(Class<T> cls) {
        if (result == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(result), cls);
    }

    /**
     * Converts one JSON object of the result to cls; null stays null.
     */
    public static <T> T parse(JSONObject object, Class<T> cls) {
        if (object == null) {
            return null;
        }
        return JSON.parseObject(object.toJSONString(), cls);
    }

    @Override
    public String toString() {
        return "HttpResponse [code=" + code + ", message=" + message + ", result="
                + (result == null ? null : JSON.toJSONString(result)) + "]";
    }
}
