package com.valravia.student.manager;

import android.database.Cursor;

import com.valravia.student.application.AppContext;
import com.valravia.student.model.OfflineVideo;
import com.common.lib.database.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线视频: the downloaded sections of the user, recorded in the user's database. Only records
 * whose file still exists are handed out. Without a user database (nobody logged in) there are
 * none.
 */
public class OfflineVideoManager {
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS offline_video ("
            + "section_id INTEGER PRIMARY KEY, course_number INTEGER, course_title TEXT, "
            + "title TEXT, section_index INTEGER, save_path TEXT, file_size INTEGER, "
            + "confusion INTEGER)";
    private static final String SELECT = "SELECT section_id, course_number, course_title, title, "
            + "section_index, save_path, file_size, confusion FROM offline_video";

    private static OfflineVideoManager mInstance;

    public static synchronized OfflineVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflineVideoManager();
        }
        return mInstance;
    }

    /**
     * Dropped on log off; the next user gets a new instance.
     */
    public static synchronized void releaseManager() {
        mInstance = null;
    }

    private OfflineVideoManager() {
    }

    /**
     * Records a finished file, replacing an older record of the section.
     */
    public void save(OfflineVideo video) {
        DbUtils db = getDb();
        if (db != null) {
            db.execNonQuery("INSERT OR REPLACE INTO offline_video (section_id, course_number, "
                            + "course_title, title, section_index, save_path, file_size, confusion) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    video.sectionId, video.number, video.courseTitle, video.title, video.index,
                    video.savePath, video.fileSize, video.confusion);
        }
    }

    /**
     * The downloaded copy of a section, or null when there is none or its file is gone.
     */
    public OfflineVideo findVideo(String sectionId) {
        List<OfflineVideo> videos = query(SELECT + " WHERE section_id = ?", sectionId);
        return videos == null || videos.isEmpty() ? null : videos.get(0);
    }

    /**
     * The course's downloaded sections in section order; null without a user database.
     */
    public List<OfflineVideo> getExistFileVideos(long number) {
        return query(SELECT + " WHERE course_number = ? ORDER BY section_index",
                String.valueOf(number));
    }

    /**
     * Every downloaded section, grouped by course, in section order.
     */
    public List<OfflineVideo> getExistFileVideos() {
        return query(SELECT + " ORDER BY course_number, section_index");
    }

    private List<OfflineVideo> query(String sql, String... args) {
        DbUtils db = getDb();
        Cursor cursor = db == null ? null : db.execQuery(sql, args);
        if (cursor == null) {
            return null;
        }
        List<OfflineVideo> videos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                OfflineVideo video = new OfflineVideo();
                video.sectionId = cursor.getLong(0);
                video.number = cursor.getLong(1);
                video.courseTitle = cursor.getString(2);
                video.title = cursor.getString(3);
                video.index = cursor.getInt(4);
                video.savePath = cursor.getString(5);
                video.fileSize = cursor.getLong(6);
                video.confusion = cursor.getInt(7);
                if (video.savePath != null && new File(video.savePath).isFile()) {
                    videos.add(video);
                }
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    private DbUtils getDb() {
        DbUtils db = AppContext.getInstance().userDB;
        if (db != null) {
            db.execNonQuery(CREATE_TABLE);
        }
        return db;
    }
}
