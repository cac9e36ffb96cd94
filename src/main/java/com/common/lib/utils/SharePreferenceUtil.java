/*
 * Opens the named preferences file once, in the constructor, and answers each string lookup from
 * it.
 */
package com.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from one named private SharedPreferences file.
 */
public class SharePreferenceUtil {

    private final SharedPreferences preferences;

    public SharePreferenceUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        // Returns defValue when the key is absent.
        return preferences.getString(key, defValue);
    }
}
