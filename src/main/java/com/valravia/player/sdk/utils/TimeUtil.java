package com.valravia.player.sdk.utils;

import java.util.Locale;

public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on or when showHour is set. 75 gives
     * "01:15"; with showHour "00:01:15".
     */
    public static String formatTime(int seconds, boolean showHour) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (showHour || h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
