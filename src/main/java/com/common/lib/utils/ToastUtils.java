/*
 * Every public method goes through show, which builds the toast in a runnable and runs it on the
 * main thread; a null context shows nothing.
 */
package com.common.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String text) {
        show(context, text, 0, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, null, resId, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, 0, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String text, final int resId, final int duration) {
        if (context == null) {
            return;
        }
        // The application context keeps a pending toast from holding on to an activity.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Text wins over a resource id; with neither, the toast is empty.
                CharSequence message = text != null ? text : (resId != 0 ? appContext.getString(resId) : "");
                Toast.makeText(appContext, message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // From any other thread the toast is posted and shown once the main looper runs it.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
