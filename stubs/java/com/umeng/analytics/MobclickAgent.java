/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent). Not the vendor's code: it only records the
 * events the app sends, in memory, so that nothing is reported to a remote service. Only the
 * members the app calls exist.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Recorded event ids, oldest first ("id" or "id:label" or "id:{map}"). */
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId + ":" + map);
    }

    /** The events recorded so far. */
    public static List<String> getEvents() {
        return new ArrayList<String>(EVENTS);
    }

    private static void record(String event) {
        EVENTS.add(event);
        Log.d(TAG, "onEvent " + event);
    }
}
