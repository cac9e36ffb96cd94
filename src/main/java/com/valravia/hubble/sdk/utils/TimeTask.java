package com.valravia.hubble.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.valravia.hubble.sdk.mananger.MessageManager;

/**
 * Sends the stored events every interval (minutes, 1 by default) while started.
 */
public class TimeTask {
    private static int interval = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean working;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            MessageManager.getInstance().sendMessageByDatabase();
            handler.postDelayed(this, interval * 60000L);
        }
    };

    /**
     * @param minutes the time between two sends; applies from the next start
     */
    public static void setInterval(int minutes) {
        interval = minutes;
    }

    /**
     * The first send comes one interval after this call.
     */
    public void start() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, interval * 60000L);
        working = true;
    }

    public void stop() {
        handler.removeCallbacks(task);
        working = false;
    }

    public boolean isWorking() {
        return working;
    }
}
