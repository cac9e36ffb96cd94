package com.valravia.player.sdk.base.logger;

import android.util.Log;

/**
 * The player SDK's log, written to logcat under the given tag.
 */
public final class Logger {
    private static final String TAG = "PlayerSDK";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
