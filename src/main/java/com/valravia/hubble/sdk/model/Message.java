/*
 * Holds one event until toJson turns it into the object that is stored and sent; the time is taken
 * when the Message is created, not when it is serialized.
 */
package com.valravia.hubble.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One event: its type, its parameters and when it happened (ms).
 */
public class Message {
    private String eventType;
    private HashMap<String, String> param;
    private long time = System.currentTimeMillis();

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }

    /**
     * {"event_type": .., "time": .., "params": {..}}, as stored and sent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject params = new JSONObject();
        // A null map gives an empty params object; org.json drops a key whose value is null and
        // throws JSONException on a null key.
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        JSONObject json = new JSONObject();
        json.put("event_type", eventType);
        json.put("time", time);
        json.put("params", params);
        return json;
    }
}
