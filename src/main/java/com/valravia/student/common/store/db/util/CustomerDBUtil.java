package com.valravia.student.common.store.db.util;

import android.database.Cursor;

import com.common.lib.database.DbUtils;
import com.valravia.student.application.AppContext;

/**
 * Caches JSON text per key in the app's databases: TYPE_COMMON in the shared database,
 * TYPE_USER in the logged-in user's database. Without that database nothing is saved and
 * nothing is read.
 */
public class CustomerDBUtil {

    public enum DBType {
        TYPE_COMMON,
        TYPE_USER
    }

    private static final String CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS data_cache"
            + " (cache_key TEXT PRIMARY KEY, content TEXT)";

    private static final CustomerDBUtil instance = new CustomerDBUtil();

    private CustomerDBUtil() {
    }

    public static CustomerDBUtil getInstance() {
        return instance;
    }

    private DbUtils getDb(DBType type) {
        AppContext app = AppContext.getInstance();
        if (app == null) {
            return null;
        }
        return type == DBType.TYPE_USER ? app.userDB : app.commonDB;
    }

    /**
     * Stores json under key, replacing the previous value.
     */
    public void saveCache(DBType type, String key, String json) {
        DbUtils db = getDb(type);
        if (db == null) {
            return;
        }
        db.execNonQuery(CREATE_CACHE_TABLE);
        db.execNonQuery("INSERT OR REPLACE INTO data_cache (cache_key, content) VALUES (?, ?)", key, json);
    }

    /**
     * @return the json stored under key, or null
     */
    public String getCache(DBType type, String key) {
        DbUtils db = getDb(type);
        if (db == null) {
            return null;
        }
        db.execNonQuery(CREATE_CACHE_TABLE);
        Cursor cursor = db.execQuery("SELECT content FROM data_cache WHERE cache_key = ?", key);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
