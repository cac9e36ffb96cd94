/*
 * Stand-in for the Umeng analytics SDK (MobclickAgent). Not the vendor's code: it only logs the
 * events the app sends, so that nothing is reported to a remote service. Only the
 * members the app calls exist.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + ":" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId + ":" + map);
    }

    private static void record(String event) {
        Log.d(TAG, "onEvent " + event);
    }
}
