/*
 * Subclasses get typed get/put pairs over one preferences file. Each put commits synchronously, so
 * a read made right after it sees the new value. Models and lists go through fastjson: putModel
 * and putModelList turn them into a string and store it with putString, and getModel and
 * getModelList parse that string back. Text that does not fit the class gives null, not an
 * exception, so callers only need to handle null.
 */
package com.common.lib.appcompat;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Key/value settings kept in one private SharedPreferences file. Models are stored as JSON text.
 * Writing a null string or model removes the key.
 */
public abstract class AbstractSetting {

    private final SharedPreferences preferences;

    public AbstractSetting(Context context, String filename) {
        preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        if (value == null) {
            // Removing the key makes a later getString return the caller's default, so a stored
            // null reads the same as a key never written.
            delete(key);
        } else {
            // commit writes to disk on the calling thread and returns only when the write is done,
            // so a put on the main thread blocks it for that time.
            preferences.edit().putString(key, value).commit();
        }
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * @return the stored model, or null when absent or unreadable
     */
    public <T> T getModel(String key, Class<T> cls) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // The JSON text must match cls; for example, a list stored by putModelList fails here
            // and gives null.
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void putModel(String key, Object model) {
        // A null model takes the same path as a null string, so the key is removed and getModel
        // then returns null.
        putString(key, model == null ? null : JSON.toJSONString(model));
    }

    /**
     * @return the stored list, or null when absent or unreadable
     */
    public <T> List<T> getModelList(String key, Class<T> cls) {
        String json = getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseArray(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void putModelList(String key, List<?> list) {
        // A list stored here must be read with getModelList, because getModel cannot parse a JSON
        // array into a single model.
        putString(key, list == null ? null : JSON.toJSONString(list));
    }

    public void delete(String key) {
        preferences.edit().remove(key).commit();
    }
}
