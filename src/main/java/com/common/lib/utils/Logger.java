package com.common.lib.utils;

import android.util.Log;

/**
 * Log facade over android.util.Log. Nothing is written until {@link #setDebug(boolean)} turns it
 * on; the application context does that when its showLog() is true.
 */
public class Logger {

    private static final String DEFAULT_TAG = "Logger";

    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (debug) {
            Log.e(tag, String.valueOf(tr), tr);
        }
    }
}
