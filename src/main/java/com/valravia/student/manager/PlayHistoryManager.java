/*
 * Saves and reads one play position per course in the play_history table of the logged-in user's
 * database. Both methods go through getDb, which creates the table if needed. Each does nothing or
 * returns null when there is no user database.
 */
package com.valravia.student.manager;

import android.database.Cursor;

import com.valravia.student.application.AppContext;
import com.valravia.student.model.PlayHistory;
import com.common.lib.database.DbUtils;

/**
 * 播放记录: one record per video course, kept in the user's database. Without a user database
 * (nobody logged in) nothing is kept.
 */
public class PlayHistoryManager {
    /**
     * course_number is the primary key, so INSERT OR REPLACE keeps a single row per course and a
     * later save overwrites the earlier one.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS play_history ("
            + "course_number INTEGER PRIMARY KEY, section_id INTEGER, section_index INTEGER, "
            + "position INTEGER, duration INTEGER)";

    private static PlayHistoryManager mInstance;

    public static synchronized PlayHistoryManager getInstance() {
        if (mInstance == null) {
            mInstance = new PlayHistoryManager();
        }
        return mInstance;
    }

    private PlayHistoryManager() {
    }

    /**
     * Replaces the course's record.
     */
    public void save(PlayHistory history) {
        DbUtils db = getDb();
        if (db != null) {
            db.execNonQuery("INSERT OR REPLACE INTO play_history (course_number, section_id, "
                            + "section_index, position, duration) VALUES (?, ?, ?, ?, ?)",
                    history.courseNumber, history.sectionId, history.index, history.position,
                    history.duration);
        }
    }

    /**
     * The course's record, or null when there is none.
     */
    public PlayHistory find(long courseNumber) {
        DbUtils db = getDb();
        // The number is bound as its decimal text because execQuery takes String arguments; for
        // example, 42 becomes "42".
        Cursor cursor = db == null ? null : db.execQuery("SELECT section_id, section_index, position, "
                + "duration FROM play_history WHERE course_number = ?", String.valueOf(courseNumber));
        if (cursor == null) {
            return null;
        }
        try {
            // No row means no history; the finally block still closes the cursor on this early
            // return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            PlayHistory history = new PlayHistory();
            history.courseNumber = courseNumber;
            history.sectionId = cursor.getLong(0);
            history.index = cursor.getInt(1);
            history.position = cursor.getInt(2);
            history.duration = cursor.getInt(3);
            return history;
        } finally {
            cursor.close();
        }
    }

    private DbUtils getDb() {
        // The table is created on every access, so the first save or find works on a new user
        // database.
        DbUtils db = AppContext.getInstance().userDB;
        if (db != null) {
            db.execNonQuery(CREATE_TABLE);
        }
        return db;
    }
}
