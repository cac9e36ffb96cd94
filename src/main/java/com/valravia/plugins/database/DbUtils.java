package com.valravia.plugins.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite database of a plug-in, with a version and an upgrade callback. Tables are created by
 * their users with CREATE TABLE IF NOT EXISTS. After {@link #close()} every call does nothing and
 * queries return null.
 */
public class DbUtils {

    private final SQLiteOpenHelper helper;
    private boolean closed;

    private DbUtils(Context context, String dbName, int version, final DbUpgradeListener listener) {
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                }
            }
        };
    }

    public static DbUtils create(Context context, String dbName, int version, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, version, listener);
    }

    /**
     * Runs one statement that returns no rows; values are bound to its "?" placeholders.
     */
    public synchronized void execNonQuery(String sql, Object... bindArgs) {
        if (!closed) {
            helper.getWritableDatabase().execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        }
    }

    /**
     * Runs a query; the caller closes the cursor. Null once the database is closed.
     */
    public synchronized Cursor execQuery(String sql, String... selectionArgs) {
        return closed ? null : helper.getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public synchronized void close() {
        closed = true;
        helper.close();
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
