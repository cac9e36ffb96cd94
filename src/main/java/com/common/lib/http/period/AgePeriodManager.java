package com.common.lib.http.period;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per URL, when its last successful response arrived. Kept in a per-user
 * SharedPreferences file; before {@link #initialize} nothing is stored and every URL reads 0.
 */
public class AgePeriodManager {

    private static SharedPreferences preferences;

    public static synchronized void initialize(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the time in ms of the last stored response of url, 0 when none
     */
    public static synchronized long getAgeTimestamp(String url) {
        if (preferences == null) {
            return 0L;
        }
        return preferences.getLong(url, 0L);
    }

    /**
     * Stores now as the time of url's last response.
     */
    public static synchronized void putAge(String url, AgePeriod period) {
        if (preferences == null) {
            return;
        }
        preferences.edit().putLong(url, System.currentTimeMillis()).commit();
    }
}
