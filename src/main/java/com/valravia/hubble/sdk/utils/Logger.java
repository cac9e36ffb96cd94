package com.valravia.hubble.sdk.utils;

import android.util.Log;

import com.valravia.hubble.sdk.model.LogLevel;

/**
 * The SDK's log, under the tag "Hubble". Errors are always logged; debug lines only at
 * {@link LogLevel#LEVEL_LONG}, which is off by default.
 */
public class Logger {
    private static final String TAG = "Hubble";
    private static LogLevel level = LogLevel.LEVEL_CLOSE;

    public static void setDebug(LogLevel logLevel) {
        level = logLevel;
    }

    public static void d(String msg) {
        if (level == LogLevel.LEVEL_LONG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
