/*
 * Keeps a queue of offline video download tasks for the current user, both in memory and in a
 * download_task table of the user database, and runs at most one task at a time. Every public
 * instance method is synchronized on the manager. Most of them first call load() so the queue
 * matches the open database, then change task states, save each change and broadcast it. They end
 * with startNext, which starts the first waiting task if the network allows. The inner Download
 * fetches the url and streams the file, then either hands the finished file to OfflineVideoManager
 * or marks the task failed; both outcomes call startNext again. mRunning tracks the live Download,
 * and its cancelled flag keeps a stopped run from changing state afterwards.
 */
package com.valravia.student.manager;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.CourseApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.graduate.R;
import com.valravia.student.model.OfflineVideo;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.model.VideoDownloadItem;
import com.valravia.student.model.VideoInfoResult;
import com.valravia.student.model.VideoSection;
import com.valravia.student.utils.StorageUtil;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.database.DbUtils;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.Logger;
import com.common.lib.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线下载: the user's download tasks, kept in the user's database, downloaded one at a time in
 * the order they were added. A finished file goes to {@link OfflineVideoManager} and its task is
 * dropped.
 * <p>
 * Broadcasts (category SUCCESS, or FAILURE for a failed task):
 * ACTION_OFFLINE_DOWNLOAD_ADD_TASK / _DELETE_TASK / _START / _COMPLETE {number, id, title},
 * ACTION_OFFLINE_DOWNLOAD_PROGRESS {number, id, size, total},
 * ACTION_OFFLINE_DOWNLOAD_STATE_CHANGE {number, id, state, message} for pause, resume and
 * failure (number and id absent when all tasks changed). number is the course, id the section.
 */
public class VideoDownloadManager {
    private static final int SUCCESS = INotifyType.SUCCESS;
    private static final int FAILURE = INotifyType.FAILURE;

    /**
     * section_id is the primary key, so each section has at most one row, and the INSERT OR
     * REPLACE in saveTask overwrites that row in place.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS download_task ("
            + "section_id INTEGER PRIMARY KEY, course_number INTEGER, course_title TEXT, "
            + "title TEXT, section_index INTEGER, download_size INTEGER, file_size INTEGER, "
            + "state INTEGER)";

    /**
     * Created lazily by getInstance and cleared by releaseManager, so the next getInstance builds
     * a fresh manager with an empty queue.
     */
    private static VideoDownloadManager mInstance;

    /**
     * Unfinished tasks. Read and changed only while the manager's monitor is held, either by
     * synchronized methods or by Download's synchronized blocks.
     */
    private final List<VideoDownloadItem> mTasks = new ArrayList<>();
    /**
     * A single worker thread, so url requests of successive runs are made one after another, never
     * in parallel.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * The one task being downloaded, or null. Set only in startNext, and cleared whenever its run
     * is cancelled, completes or fails.
     */
    private Download mRunning;
    /**
     * Compared with the current userDB by load(), so the table is read again once userDB becomes a
     * different object.
     */
    private DbUtils mLoadedDb;
    private final BroadcastReceiver mSettingReceiver;

    public static synchronized VideoDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoDownloadManager();
        }
        return mInstance;
    }

    /**
     * Stops the running download and drops the instance; the next user's tasks are read anew.
     */
    public static synchronized void releaseManager() {
        // Holding the class lock and then the instance lock means the cancel cannot interleave
        // with any synchronized method of the manager.
        if (mInstance != null) {
            synchronized (mInstance) {
                if (mInstance.mRunning != null) {
                    // Setting the cancelled flag here makes a run still fetching its url skip
                    // starting the HTTP request.
                    mInstance.mRunning.cancel();
                    mInstance.mRunning = null;
                }
            }
            // Without this the dropped instance would keep reacting to the mobile-download
            // setting.
            IAppContext.getBroadcast().unregisterReceiver(mInstance.mSettingReceiver);
            // shutdown does not interrupt a run already executing; that run relies on its
            // cancelled flag to stop.
            mInstance.mExecutor.shutdown();
            mInstance = null;
        }
    }

    /**
     * Hears the settings' mobile-download switch ("flag", the new value).
     */
    private VideoDownloadManager() {
        // Registered for the whole life of the instance and unregistered only in releaseManager.
        mSettingReceiver = IAppContext.getBroadcast().getReceiver(
                new DataBroadcast.DataBroadcasterListener() {
                    @Override
                    public void onReceive(String action, int category, Bundle bundle) {
                        // getBoolean yields false when the bundle has no "flag", which counts as
                        // refusing mobile download.
                        onMobileDownloadChanged(bundle.getBoolean("flag"));
                    }
                });
        IAppContext.getBroadcast().registerReceiver(mSettingReceiver,
                new IntentFilter("ACTION_SETTING_UPDATE_MOBILE_DOWNLOAD"));
    }

    /**
     * Applies the mobile-download setting at once, by the rule of startNext: allowed, a waiting
     * task starts; refused on a mobile network, the running one waits again.
     */
    private synchronized void onMobileDownloadChanged(boolean allowed) {
        // Loads first so the change applies to the current user's tasks.
        load();
        if (allowed) {
            startNext();
        } else if (mRunning != null && IAppContext.networkState.getNetworkType()
                == IAppContext.NetworkState.NETWORK_MOBILE) {
            // The running task goes back to WAIT rather than PAUSE, so a later startNext restarts
            // it when allowed, beginning from zero bytes.
            VideoDownloadItem item = mRunning.item;
            mRunning.cancel();
            mRunning = null;
            item.state = VideoDownloadItem.STATE_WAIT;
            saveTask(item);
            sendStateChange(item, SUCCESS, null);
        }
    }

    /**
     * Reads the stored tasks of the user database now open, once per database; one that was
     * downloading when the app ended waits again.
     */
    private void load() {
        DbUtils db = AppContext.getInstance().userDB;
        // A null database or one already read ends here, so calling load() repeatedly costs only a
        // comparison.
        if (db == null || db == mLoadedDb) {
            return;
        }
        // Recorded before the query, so a null cursor still counts as loaded for this database and
        // is not retried.
        mLoadedDb = db;
        // Drops the tasks of the previous database.
        mTasks.clear();
        // getDb creates the table if needed. The column order here fixes the indices 0 to 7 read
        // below.
        Cursor cursor = getDb().execQuery("SELECT section_id, course_number, "
                + "course_title, title, section_index, download_size, file_size, state "
                + "FROM download_task ORDER BY rowid");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                VideoDownloadItem item = new VideoDownloadItem();
                item.sectionId = cursor.getLong(0);
                item.number = cursor.getLong(1);
                item.courseTitle = cursor.getString(2);
                item.title = cursor.getString(3);
                item.index = cursor.getInt(4);
                item.downloadSize = cursor.getLong(5);
                item.fileSize = cursor.getLong(6);
                item.state = cursor.getInt(7);
                // After a restart no Download exists for a row saved as DOWNLOADING, so it would
                // never run; making it WAIT lets startNext pick it up.
                if (item.state == VideoDownloadItem.STATE_DOWNLOADING) {
                    item.state = VideoDownloadItem.STATE_WAIT;
                }
                mTasks.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Queues a section of the course. A section already queued or downloaded is not queued again.
     */
    public synchronized void addTask(VideoCourseDetailResult detail, VideoSection section) {
        load();
        // Duplicates are detected by section id in two places: the unfinished queue, and the
        // finished videos whose key is the id as a string.
        if (findTask(section.sectionId) != null
                || OfflineVideoManager.getInstance().findVideo(String.valueOf(section.sectionId)) != null) {
            return;
        }
        VideoDownloadItem item = new VideoDownloadItem();
        item.number = detail.detail.number;
        item.sectionId = section.sectionId;
        item.courseTitle = detail.detail.name;
        item.title = section.title;
        item.index = section.index;
        item.state = VideoDownloadItem.STATE_WAIT;
        // Added at the end of the queue and saved before the broadcast. startNext then starts it
        // at once if nothing else is running.
        mTasks.add(item);
        saveTask(item);
        send("ACTION_OFFLINE_DOWNLOAD_ADD_TASK", SUCCESS, item);
        startNext();
    }

    /**
     * Stops the task; it keeps its place in the list.
     */
    public synchronized void pauseTask(VideoDownloadItem item) {
        if (!mTasks.contains(item)) {
            // Finished or deleted meanwhile.
            return;
        }
        // Only the running task owns a Download. Any other task just changes state.
        if (mRunning != null && mRunning.item == item) {
            mRunning.cancel();
            mRunning = null;
        }
        item.state = VideoDownloadItem.STATE_PAUSE;
        saveTask(item);
        sendStateChange(item, SUCCESS, null);
        // Pausing the running task frees the slot, so the next waiting task can start.
        startNext();
    }

    /**
     * Queues a paused or failed task again. The file is downloaded from its start.
     */
    public synchronized void resumeTask(VideoDownloadItem item) {
        if (!mTasks.contains(item)) {
            // Finished or deleted meanwhile.
            return;
        }
        // A waiting or downloading task keeps its state, but startNext is still tried. The restart
        // is from zero because startNext resets downloadSize and onResponse rewrites the temporary
        // file.
        if (item.state == VideoDownloadItem.STATE_PAUSE || item.state == VideoDownloadItem.STATE_ERROR) {
            item.state = VideoDownloadItem.STATE_WAIT;
            saveTask(item);
            sendStateChange(item, SUCCESS, null);
        }
        startNext();
    }

    /**
     * Stops the task and removes it with its partial file.
     */
    public synchronized void deleteTask(VideoDownloadItem item) {
        if (!mTasks.contains(item)) {
            // Finished or deleted meanwhile.
            return;
        }
        if (mRunning != null && mRunning.item == item) {
            mRunning.cancel();
            mRunning = null;
        }
        removeTask(item);
        // The partial file is named from the course number and section id; if no file exists the
        // delete simply returns false.
        new File(getTempPath(item)).delete();
        send("ACTION_OFFLINE_DOWNLOAD_DELETE_TASK", SUCCESS, item);
        startNext();
    }

    /**
     * 全部开始: queues every paused or failed task and starts the first one.
     */
    public synchronized void resumeDownload() {
        load();
        for (VideoDownloadItem item : mTasks) {
            if (item.state == VideoDownloadItem.STATE_PAUSE || item.state == VideoDownloadItem.STATE_ERROR) {
                item.state = VideoDownloadItem.STATE_WAIT;
                saveTask(item);
            }
        }
        // A state broadcast without number or id tells listeners that every task may have changed.
        if (!mTasks.isEmpty()) {
            sendStateChange(null, SUCCESS, null);
        }
        startNext();
    }

    /**
     * 全部暂停: stops the running download and pauses every task.
     */
    public synchronized void allPause() {
        // Every task is paused, waiting ones included, so there is nothing for startNext to run.
        load();
        if (mRunning != null) {
            mRunning.cancel();
            mRunning = null;
        }
        for (VideoDownloadItem item : mTasks) {
            item.state = VideoDownloadItem.STATE_PAUSE;
            saveTask(item);
        }
        if (!mTasks.isEmpty()) {
            sendStateChange(null, SUCCESS, null);
        }
    }

    /**
     * The number of unfinished tasks.
     */
    public synchronized int getDownloadCount() {
        load();
        return mTasks.size();
    }

    /**
     * The task to show: the one downloading, else the first one; null when there is none.
     */
    public synchronized VideoDownloadItem getDisplayItem() {
        load();
        if (mRunning != null) {
            return mRunning.item;
        }
        // With nothing running this is the first task in list order, whatever its state.
        return mTasks.isEmpty() ? null : mTasks.get(0);
    }

    /**
     * The unfinished tasks in the order they were added. The items are the manager's own, so
     * their sizes and states stay current.
     */
    public synchronized List<VideoDownloadItem> getTasks() {
        load();
        // The list is a copy, so callers cannot reorder the queue, but its elements are the live
        // items.
        return new ArrayList<>(mTasks);
    }

    /**
     * Linear search by section id; returns null when the section is not queued.
     */
    private VideoDownloadItem findTask(long sectionId) {
        for (VideoDownloadItem item : mTasks) {
            if (item.sectionId == sectionId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Starts the first waiting task when none runs and the network allows it: never offline, and
     * on a mobile network only when the mobile-download setting is on.
     */
    private void startNext() {
        // Enforces the one-download-at-a-time rule.
        if (mRunning != null) {
            return;
        }
        VideoDownloadItem next = null;
        // Picks the first WAIT task in list order; paused and failed tasks are skipped.
        for (VideoDownloadItem item : mTasks) {
            if (item.state == VideoDownloadItem.STATE_WAIT) {
                next = item;
                break;
            }
        }
        if (next == null) {
            return;
        }
        int network = IAppContext.networkState.getNetworkType();
        // The task stays WAIT, so any later call of startNext tries it again.
        if (network == IAppContext.NetworkState.NETWORK_NONE) {
            ToastUtils.showShortToast(AppContext.getInstance(), R.string.offline_network_none);
            return;
        }
        if (network == IAppContext.NetworkState.NETWORK_MOBILE
                && !AppContext.getInstance().commonSetting.getOfflineMobileDownload()) {
            ToastUtils.showShortToast(AppContext.getInstance(), R.string.offline_mobile_refused);
            return;
        }
        // Saved as DOWNLOADING with the size reset before the run starts, so after an app restart
        // load() turns it back to WAIT.
        next.state = VideoDownloadItem.STATE_DOWNLOADING;
        next.downloadSize = 0;
        saveTask(next);
        // mRunning is set while the lock is held and before execute, so no other call can start a
        // second run.
        mRunning = new Download(next);
        send("ACTION_OFFLINE_DOWNLOAD_START", SUCCESS, next);
        mExecutor.execute(mRunning);
    }

    private void saveTask(VideoDownloadItem item) {
        DbUtils db = getDb();
        // Without a user database the change lives only in memory and is lost with the manager.
        if (db != null) {
            db.execNonQuery("INSERT OR REPLACE INTO download_task (section_id, course_number, "
                            + "course_title, title, section_index, download_size, file_size, state) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    item.sectionId, item.number, item.courseTitle, item.title, item.index,
                    item.downloadSize, item.fileSize, item.state);
        }
    }

    private void removeTask(VideoDownloadItem item) {
        mTasks.remove(item);
        DbUtils db = getDb();
        if (db != null) {
            db.execNonQuery("DELETE FROM download_task WHERE section_id = ?", item.sectionId);
        }
    }

    private void send(String action, int category, VideoDownloadItem item) {
        Bundle bundle = new Bundle();
        bundle.putLong("number", item.number);
        bundle.putLong("id", item.sectionId);
        bundle.putString("title", item.title);
        IAppContext.getBroadcast().sendBroadcast(action, category, bundle);
    }

    /**
     * With a null item only the message is sent, which may itself be null.
     */
    private void sendStateChange(VideoDownloadItem item, int category, String message) {
        Bundle bundle = new Bundle();
        if (item != null) {
            bundle.putLong("number", item.number);
            bundle.putLong("id", item.sectionId);
            bundle.putInt("state", item.state);
        }
        bundle.putString("message", message);
        IAppContext.getBroadcast().sendBroadcast("ACTION_OFFLINE_DOWNLOAD_STATE_CHANGE", category, bundle);
    }

    /**
     * For example, number 12 and section 345 give "<save dir>/12_345.tmp"; completed() swaps the
     * ".tmp" suffix for the video's extension.
     */
    private static String getTempPath(VideoDownloadItem item) {
        return StorageUtil.getSaveDirectory(AppContext.getInstance()) + File.separator
                + item.number + "_" + item.sectionId + ".tmp";
    }

    /**
     * The url in the offline definition setting (1 流畅 low, 2 高清 high, 3 超清 superHD); when the
     * section lacks it, the nearest lower one, else the nearest higher one.
     */
    private static String pickUrl(VideoInfoResult info) {
        if (info == null || info.videoDetail == null || info.videoDetail.playInfo == null) {
            return null;
        }
        VideoInfoResult.PlayInfo playInfo = info.videoDetail.playInfo;
        VideoInfoResult.UrlBean[] urls = {playInfo.low, playInfo.high, playInfo.superHD};
        // The setting is clamped to 1 to 3, so 0 becomes 1 and 5 becomes 3. The array index is the
        // setting minus one.
        int wanted = Math.min(Math.max(AppContext.getInstance().commonSetting
                .getOfflineDownloadDefinition(), 1), urls.length);
        // Searches downward from the wanted quality. With wanted 2 it tries high, then low, and
        // only afterwards, in the next loop, superHD.
        for (int i = wanted - 1; i >= 0; i--) {
            if (urls[i] != null && !TextUtils.isEmpty(urls[i].url)) {
                return urls[i].url;
            }
        }
        for (int i = wanted; i < urls.length; i++) {
            if (urls[i] != null && !TextUtils.isEmpty(urls[i].url)) {
                return urls[i].url;
            }
        }
        return null;
    }

    private DbUtils getDb() {
        DbUtils db = AppContext.getInstance().userDB;
        if (db != null) {
            // The table is created on every access so a new user database works at once; on later
            // calls IF NOT EXISTS makes this a no-op.
            db.execNonQuery(CREATE_TABLE);
        }
        return db;
    }

    /**
     * One run of a task: asks for the download url on the manager's worker thread, then streams
     * the file into a temporary file that is renamed when complete. A cancelled run reports
     * nothing more.
     */
    private class Download implements Runnable, HttpFileListener {
        final VideoDownloadItem item;
        /**
         * Volatile because the HTTP callbacks read it while other threads set it under the manager
         * lock.
         */
        private volatile boolean cancelled;
        private HttpCall call;
        /**
         * Starts at -1 so the first progress call always broadcasts.
         */
        private int lastPercent = -1;

        Download(VideoDownloadItem item) {
            this.item = item;
        }

        void cancel() {
            cancelled = true;
            // call is still null if the HTTP request has not been made yet; in that case run
            // checks the flag before making it.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public void run() {
            String url = null;
            String message = null;
            try {
                // A blocking request on the worker thread. Only code 0 yields a url; another code
                // keeps the server message for the failure broadcast.
                HttpResponse response = CourseApi.fetchDownloadUrl(item.number, item.sectionId);
                if (response != null && response.code == 0) {
                    url = pickUrl(response.getResult(VideoInfoResult.class));
                } else if (response != null) {
                    message = response.message;
                }
            } catch (Exception e) {
                Logger.e("VideoDownloadManager", e);
            }
            if (url == null) {
                failed(message);
                return;
            }
            RequestParams params = new RequestParams();
            params.setUrl(url);
            // The lock stops a cancel from falling between the flag check and storing call, where
            // it would be missed.
            synchronized (VideoDownloadManager.this) {
                if (!cancelled) {
                    call = ServiceApi.getInstance().doHttpRequest(params, this);
                }
            }
        }

        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            if (cancelled) {
                return;
            }
            item.downloadSize = bytesRead;
            if (contentLength > 0) {
                item.fileSize = contentLength;
            }
            // One broadcast per percent, not per read.
            int percent = item.fileSize > 0 ? (int) (bytesRead * 100 / item.fileSize) : 0;
            if (percent != lastPercent || done) {
                lastPercent = percent;
                Bundle bundle = new Bundle();
                bundle.putLong("number", item.number);
                bundle.putLong("id", item.sectionId);
                bundle.putLong("size", item.downloadSize);
                bundle.putLong("total", item.fileSize);
                IAppContext.getBroadcast().sendBroadcast("ACTION_OFFLINE_DOWNLOAD_PROGRESS", SUCCESS, bundle);
            }
        }

        @Override
        public void onResponse(long contentLength, InputStream is, RequestParams params) {
            File temp = new File(getTempPath(item));
            try {
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // The flag is checked before each 8 KB read, so a pause or delete stops the
                    // stream within one buffer.
                    while (!cancelled && (read = is.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                temp.delete();
                failed(e.getMessage());
                return;
            }
            // A stream shorter than the announced length, including one cut off by cancelling, is
            // deleted. In the cancelled case failed() then reports nothing.
            if (contentLength > 0 && temp.length() != contentLength) {
                temp.delete();
                failed(null);
                return;
            }
            completed(temp, params.getUrl());
        }

        @Override
        public void onFailure(int code, String msg, RequestParams params) {
            failed(msg);
        }

        private void completed(File temp, String url) {
            synchronized (VideoDownloadManager.this) {
                // A run cancelled while streaming keeps no file and leaves the task as the
                // canceller set it.
                if (cancelled) {
                    temp.delete();
                    return;
                }
                String path = temp.getPath();
                String name = Uri.parse(url).getLastPathSegment();
                name = name == null ? "" : name;
                int dot = name.lastIndexOf('.');
                // The url's extension is kept only if it has at most four characters after the
                // dot. "lesson.m3u8" gives ".m3u8"; a name with no dot or a longer suffix gives
                // ".mp4".
                String extension = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : ".mp4";
                File file = new File(path.substring(0, path.length() - ".tmp".length()) + extension);
                if (!temp.renameTo(file)) {
                    temp.delete();
                    failedLocked(null);
                    return;
                }
                OfflineVideo video = new OfflineVideo();
                video.sectionId = item.sectionId;
                video.number = item.number;
                video.courseTitle = item.courseTitle;
                video.title = item.title;
                video.index = item.index;
                video.savePath = file.getAbsolutePath();
                video.fileSize = file.length();
                // The video is recorded before the task is removed, so addTask's duplicate check
                // sees the section in one list or the other.
                OfflineVideoManager.getInstance().save(video);

                // Must be cleared before startNext, otherwise startNext would see a running task
                // and return.
                mRunning = null;
                removeTask(item);
                send("ACTION_OFFLINE_DOWNLOAD_COMPLETE", SUCCESS, item);
                startNext();
            }
        }

        private void failed(String message) {
            synchronized (VideoDownloadManager.this) {
                // A run that was paused, deleted or released is not turned into an error.
                if (!cancelled) {
                    failedLocked(message);
                }
            }
        }

        private void failedLocked(String message) {
            // Callers hold the manager lock. Setting the flag makes any later callback of this run
            // do nothing.
            cancelled = true;
            mRunning = null;
            item.state = VideoDownloadItem.STATE_ERROR;
            saveTask(item);
            sendStateChange(item, FAILURE, message);
            // The failed task stays ERROR until resumeTask or resumeDownload queues it again, and
            // the next waiting task takes its place.
            startNext();
        }
    }
}
