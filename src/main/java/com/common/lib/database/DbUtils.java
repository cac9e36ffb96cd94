package com.common.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Small helper over one SQLite database file of the app. Tables are created by their users with
 * CREATE TABLE IF NOT EXISTS. After {@link #close()} every call does nothing and queries return
 * null.
 */
public class DbUtils {

    private final SQLiteOpenHelper helper;
    private boolean closed;

    private DbUtils(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens (creating when missing) the database file dbName in the app's database folder.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName);
    }

    /**
     * Each statement of {@link #execNonQuery} is atomic by itself, so this changes nothing.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        return this;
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
}
