package com.valravia.hubble.sdk.mananger;

import android.database.Cursor;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.plugins.database.DbUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Events on their way to the report server. Each event is stored in the hubble database first;
 * stored events are sent oldest first in batches of HubbleStatisticsSDK.getReportCount() and
 * deleted once the server took them. A failed send keeps them for the next one. All database and
 * network work runs on one worker thread, in call order.
 * <p>
 * A batch is {"app_info": {..}, "system_info": {..}, "delay_count": n, "send_time": ms,
 * "events": [{"event_type": .., "time": ms, "params": {..}}, ..]}.
 */
public class MessageManager {
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS hubble_message ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)";

    private static MessageManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile String url;
    private volatile ReportMode reportMode = ReportMode.delay;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Drops the work not yet started; stored events stay for the next start.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    private MessageManager() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReportMode(ReportMode reportMode) {
        this.reportMode = reportMode;
    }

    /**
     * Stores the event; in {@link ReportMode#delay} the stored events are sent once a batch is
     * full.
     */
    public void addMessage(final Message message) {
        execute(new Runnable() {
            @Override
            public void run() {
                DbUtils db = getDb();
                if (db == null) {
                    return;
                }
                try {
                    db.execNonQuery("INSERT INTO hubble_message (content) VALUES (?)",
                            message.toJson().toString());
                } catch (JSONException e) {
                    Logger.e("message dropped: " + e.getMessage());
                    return;
                }
                if (reportMode == ReportMode.delay && countStored(db) >= HubbleStatisticsSDK.getReportCount()) {
                    sendStored(db);
                }
            }
        });
    }

    /**
     * Sends the stored events now, whatever their number.
     */
    public void sendMessage() {
        sendMessageByDatabase();
    }

    /**
     * Sends every stored event, batch by batch.
     */
    public void sendMessageByDatabase() {
        execute(new Runnable() {
            @Override
            public void run() {
                DbUtils db = getDb();
                if (db != null) {
                    sendStored(db);
                }
            }
        });
    }

    private void execute(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * Null before initSDK and after release.
     */
    private static DbUtils getDb() {
        if (HubbleStatisticsSDK.getContext() == null) {
            return null;
        }
        DbUtils db = HubbleStatisticsSDK.getDb();
        db.execNonQuery(CREATE_TABLE);
        return db;
    }

    private static int countStored(DbUtils db) {
        Cursor cursor = db.execQuery("SELECT COUNT(*) FROM hubble_message");
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sends batches until none is left, a send fails or the network may not be used.
     */
    private void sendStored(DbUtils db) {
        int batchSize = Math.max(HubbleStatisticsSDK.getReportCount(), 1);
        while (url != null && NetworkUtil.isReportable()) {
            Cursor cursor = db.execQuery("SELECT id, content FROM hubble_message ORDER BY id LIMIT ?",
                    String.valueOf(batchSize));
            if (cursor == null) {
                return;
            }
            JSONArray events = new JSONArray();
            long lastId = -1;
            try {
                while (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    events.put(new JSONObject(cursor.getString(1)));
                }
            } catch (JSONException e) {
                Logger.e("stored message unreadable: " + e.getMessage());
            } finally {
                cursor.close();
            }
            if (lastId < 0) {
                return;
            }
            String body;
            try {
                body = createBatch(events).toString();
            } catch (JSONException e) {
                Logger.e("batch not built: " + e.getMessage());
                return;
            }
            if (!ServerAPI.postBatch(url, body)) {
                return;
            }
            db.execNonQuery("DELETE FROM hubble_message WHERE id <= ?", lastId);
        }
    }

    private static JSONObject createBatch(JSONArray events) throws JSONException {
        JSONObject batch = new JSONObject();
        AppInfo appInfo = HubbleStatisticsSDK.getAppInfo();
        if (appInfo != null) {
            JSONObject app = new JSONObject();
            app.put("user_id", appInfo.userId);
            app.put("city_id", appInfo.cityId);
            app.put("longitude", appInfo.longitude);
            app.put("latitude", appInfo.latitude);
            app.put("device_id", appInfo.deviceId);
            app.put("channel", appInfo.channel);
            app.put("user_role", appInfo.userRole);
            app.put("version", appInfo.version);
            app.put("type", appInfo.type);
            app.put("environment", appInfo.environment);
            app.put("device_platform", appInfo.devicePlatform == null ? null : appInfo.devicePlatform.name());
            batch.put("app_info", app);
        }
        SystemInfo systemInfo = HubbleStatisticsSDK.getSystemInfo();
        if (systemInfo != null) {
            JSONObject system = new JSONObject();
            system.put("device_width", systemInfo.deviceWidth);
            system.put("device_height", systemInfo.deviceHeight);
            system.put("os_version", systemInfo.version);
            system.put("device_id", systemInfo.deviceId);
            system.put("operator", systemInfo.Operator);
            batch.put("system_info", system);
        }
        batch.put("delay_count", HubbleStatisticsSDK.getDelayCount());
        batch.put("send_time", System.currentTimeMillis());
        batch.put("events", events);
        return batch;
    }
}
