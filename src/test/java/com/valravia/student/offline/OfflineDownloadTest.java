/*
 * Runs offline downloads end to end under Robolectric. Each test first calls start to log in on a
 * chosen network and register a receiver for the download broadcasts. It then queues sections from
 * a course's detail screen with queue and watches the My tab's offline course and task screens.
 * Every wait on completion, progress or deletion reads the bundles that receiver appends to seen.
 * network swaps the active connection mid-test, and AppTestSupport.restartApp checks what a new
 * start resumes, drops or sends. start must come first, since it both logs in and installs the
 * receiver before anything is queued.
 */
package com.valravia.student.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valravia.player.widget.PlayerView;
import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.VideoDownloadItem;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.SettingActivity;
import com.valravia.student.ui.activities.detail.VideoCourseDetailActivity;
import com.valravia.student.ui.activities.offline.DownloadVideoActivity;
import com.valravia.student.ui.activities.offline.OfflineCourseActivity;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline downloads: queued from the detail screen, watched on the My tab's offline screens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /** The download broadcasts seen, each bundle with its action under "action". */
    private final List<Bundle> seen = new ArrayList<>();

    @Test
    public void downloadSectionWithProgressAndPlayOffline() throws Exception {
        start(ConnectivityManager.TYPE_WIFI);
        // the definition a first start sets: 超清, the largest file
        AppContext.getInstance().commonSetting.setOfflineDownloadDefinition(3);
        // Position 0 is the course's first section, whose id the waits below use as 320001.
        queue(30002, 0);
        Activity offline = openOfflineCourse();
        AppTestSupport.await(() -> completed(320001));
        AppTestSupport.idle(100);

        // Each PROGRESS bundle must report a size no smaller than the one before, and a total of 3
        // * 65536 = 196608 bytes. The last size must reach that total.
        long last = 0;
        for (Bundle b : seen) {
            if (b.getString("action").endsWith("PROGRESS")) {
                assertTrue(b.getLong("size") >= last);
                last = b.getLong("size");
                assertEquals(3 * 65536, b.getLong("total"));
            }
        }
        assertEquals(3 * 65536, last);
        // The saved file holds exactly the reported bytes, and with no task left the offline
        // screen hides its downloading view.
        assertEquals(3 * 65536, new File(OfflineVideoManager.getInstance().findVideo("320001").savePath).length());
        assertEquals(View.GONE, downloadingView(offline).getVisibility());

        // no network at all: the section plays from its file
        network(-1);
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.activity_offline_course_list);
        // One downloaded course gives one group; position 1, below the group header at 0, is
        // clicked with the section id 320001.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.performItemClick(null, 1, 320001);
        PlayerView player = (PlayerView) offline.findViewById(R.id.activity_offline_course_player_view);
        // A duration of 3000 shows the player opened the saved file while no network exists at
        // all.
        AppTestSupport.await(() -> player.getVideoPlayer().getDuration() == 3000);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("第一讲 阅读方法总论", player.getVideoPlayer().getCurrentItem().getTitle());
    }

    /** Back closes the offline player; with auto-play-next on, a closing stop moves on to nothing. */
    @Test
    public void backClosesThePlayerWithoutPlayingOn() throws Exception {
        start(ConnectivityManager.TYPE_WIFI);
        queue(30002, 0, 1);
        Activity offline = openOfflineCourse();
        AppTestSupport.await(() -> completed(320002));
        AppTestSupport.idle(100);
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.activity_offline_course_list);
        list.performItemClick(null, 1, 320001);
        PlayerView player = (PlayerView) offline.findViewById(R.id.activity_offline_course_player_view);
        AppTestSupport.await(() -> player.getVideoPlayer().isPlaybackState());
        // Back must hide and stop the player. Auto-play-next must not turn that stop into playback
        // of 320002, so the current item stays 320001.
        offline.onBackPressed();
        AppTestSupport.idle(500);
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(player.getVideoPlayer().isPlaybackState());
        assertEquals("320001", player.getVideoPlayer().getCurrentItem().getSectionId());
    }

    @Test
    public void pauseAndResumeOnTheTaskScreen() throws Exception {
        // queued offline, both wait; once online, pausing the second lets the first start alone
        start(-1);
        queue(30002, 0, 1);
        // Both tasks exist while offline, so the downloading view is there to open the task
        // screen.
        Activity tasks = openTasks(openOfflineCourse());
        network(ConnectivityManager.TYPE_WIFI);
        // Tapping the second task pauses it, leaving the first to download alone.
        tap(tasks, 320002);
        AppTestSupport.await(() -> completed(320001));
        AppTestSupport.idle(500);
        // After 320001 completes, one task remains, the paused 320002, and the task list shows
        // only its row.
        assertEquals(1, VideoDownloadManager.getInstance().getDownloadCount());
        assertEquals(VideoDownloadItem.STATE_PAUSE, VideoDownloadManager.getInstance().getTasks().get(0).state);
        assertEquals(1, taskList(tasks).getAdapter().getCount());

        // A second tap on the same row resumes it.
        tap(tasks, 320002);
        AppTestSupport.await(() -> completed(320002));
        AppTestSupport.idle(100);
        // the second download's bytes are not reported as the first one's
        assertFalse(progressAfterEnd(320001));
        // With both done, the task list is empty and its empty view shows.
        assertEquals(0, taskList(tasks).getAdapter().getCount());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.activity_download_video_empty).getVisibility());
    }

    @Test
    public void deleteOnTheTaskScreen() throws Exception {
        start(-1);
        queue(30002, 0, 1);
        Activity tasks = openTasks(openOfflineCourse());
        ListView list = taskList(tasks);
        // Renders the 320002 row through the adapter to reach its delete button; the delete only
        // goes through after the dialog's confirm.
        list.getAdapter().getView(row(tasks, 320002), null, list).findViewById(R.id.item_download_video_delete).performClick();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.dialog_alert_confirm);
        AppTestSupport.idle(100);
        assertTrue(has("ACTION_OFFLINE_DOWNLOAD_DELETE_TASK", 320002));
        // Only the 320001 task is left on the screen.
        assertEquals(1, list.getAdapter().getCount());

        // online again, the next start resumes the task left; the deleted one stays gone
        network(ConnectivityManager.TYPE_WIFI);
        AppTestSupport.restartApp();
        // After a restart with network, 320001 has an offline record and the queue is empty, while
        // the deleted 320002 has no record.
        AppTestSupport.await(() -> OfflineVideoManager.getInstance().findVideo("320001") != null);
        assertEquals(0, VideoDownloadManager.getInstance().getDownloadCount());
        assertEquals(null, OfflineVideoManager.getInstance().findVideo("320002"));
    }

    /** Robolectric's network is mobile: no download there while the setting is off. */
    @Test
    public void mobileDownloadOnlyWhenTheSettingIsOn() throws Exception {
        start(ConnectivityManager.TYPE_MOBILE);
        queue(30002, 0);
        openTasks(openOfflineCourse());
        AppTestSupport.idle(500);
        assertTrue(ShadowToast.showedToast(
                RuntimeEnvironment.getApplication().getString(R.string.offline_mobile_refused)));
        // No START broadcast was seen for the section, and its task stays in the waiting state
        // rather than paused.
        assertTrue(!has("ACTION_OFFLINE_DOWNLOAD_START", 320001));
        assertEquals(VideoDownloadItem.STATE_WAIT, VideoDownloadManager.getInstance().getTasks().get(0).state);

        // turned on in the settings, the waiting task starts at once
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The switch asks for confirmation first; once confirmed, the task left waiting downloads
        // to completion without another queue call.
        settings.findViewById(R.id.activity_setting_offline_mobile_download_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm).performClick();
        AppTestSupport.await(() -> completed(320001));
    }

    /** Player events are stored and sent five to a batch; what is left goes out at the next start. */
    @Test
    public void statisticsReachTheBackendInBatches() throws Exception {
        start(ConnectivityManager.TYPE_WIFI);
        queue(30002, 0);
        Activity offline = openOfflineCourse();
        AppTestSupport.await(() -> completed(320001));
        AppTestSupport.idle(100);
        // Batches are filtered by this time, so reports from before these plays are left out.
        long t0 = System.currentTimeMillis();
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.activity_offline_course_list);
        PlayerView player = (PlayerView) offline.findViewById(R.id.activity_offline_course_player_view);
        // Two full plays of the section, each awaited until playback starts and then stops;
        // together they yield exactly one full batch of five events.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, 1, 320001);
            AppTestSupport.await(() -> player.getVideoPlayer().isPlaybackState());
            AppTestSupport.await(() -> !player.getVideoPlayer().isPlaybackState());
        }
        AppTestSupport.await(() -> batches(t0).size() == 1);
        JSONArray events = batches(t0).get(0).getJSONArray("events");
        assertEquals(5, events.size());
        // The first event is the view event and the second the real view event, both marked as
        // from offline video; the batch also carries the app's user role.
        assertEquals("VideoPlayer_VideoView", events.getJSONObject(0).getJSONObject("params").getString("event_id"));
        assertEquals("VideoPlayer_RealVideoView", events.getJSONObject(1).getJSONObject("params").getString("event_id"));
        assertEquals("offline_video", events.getJSONObject(0).getJSONObject("params").getString("stem_from"));
        assertEquals("student", batches(t0).get(0).getJSONObject("app_info").getString("user_role"));

        // fewer than a batch is left: kept until the next start sends it
        AppTestSupport.idle(1000);
        // A second later there is still one batch: the remainder is held, not sent within that
        // time.
        assertEquals(1, batches(t0).size());
        AppTestSupport.restartApp();
        // The restart sends the held events as a second batch of fewer than five, led by an event
        // from OfflineCourseActivity.
        AppTestSupport.await(() -> batches(t0).size() == 2);
        events = batches(t0).get(1).getJSONArray("events");
        assertTrue(events.size() < 5);
        assertEquals("OfflineCourseActivity", events.getJSONObject(0).getJSONObject("params").getString("class"));
    }

    /** The report batches the backend received with events from the given time on. */
    private static List<JSONObject> batches(long since) {
        List<JSONObject> batches = new ArrayList<>();
        // Holds the state's monitor while reading reports. Each report's params carry the batch as
        // a JSON string that is parsed here, and only the batch's first event time is compared
        // with since.
        synchronized (BackendServer.state()) {
            for (JSONObject report : BackendServer.state().reports) {
                JSONObject batch = JSON.parseObject(report.getJSONObject("params").getString(""));
                if (batch.getJSONArray("events").getJSONObject(0).getLongValue("time") >= since) {
                    batches.add(batch);
                }
            }
        }
        return batches;
    }

    private boolean completed(long section) {
        return has("ACTION_OFFLINE_DOWNLOAD_COMPLETE", section);
    }

    /** Whether the section's download reported progress after it completed. */
    private boolean progressAfterEnd(long section) {
        // Walks a copy of seen in arrival order, since the receiver may append meanwhile. ended
        // becomes true at this section's COMPLETE and stays true, so any later PROGRESS for the
        // same id returns true.
        boolean ended = false;
        for (Bundle b : new ArrayList<>(seen)) {
            if (b.getLong("id") == section) {
                ended |= b.getString("action").endsWith("COMPLETE");
                if (ended && b.getString("action").endsWith("PROGRESS")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean has(String action, long section) {
        // Copies seen before looping for the same reason, then matches the exact action name and
        // section id.
        for (Bundle b : new ArrayList<>(seen)) {
            if (action.equals(b.getString("action")) && b.getLong("id") == section) {
                return true;
            }
        }
        return false;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so the app sees no connection; any other type
        // installs a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A logged-in start on the given network (-1: none), recording the downloads' broadcasts. */
    private void start(int type) throws Exception {
        AppTestSupport.startLoggedIn();
        // bought by test code alone: the stand-in's seed owns nothing
        BackendServer.state().users.get(10001L).owned.put(30002L, Long.MAX_VALUE);
        network(type);
        // Listens for the four download actions. The callback writes the action name into each
        // bundle, so has and progressAfterEnd can filter by it.
        DataBroadcast broadcast = IAppContext.getBroadcast();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"START", "PROGRESS", "COMPLETE", "DELETE_TASK"}) {
            filter.addAction("ACTION_OFFLINE_DOWNLOAD_" + a);
        }
        broadcast.registerReceiver(broadcast.getReceiver((action, code, bundle) -> {
            bundle.putString("action", action);
            seen.add(bundle);
        }), filter);
    }

    /** The logged-in user's path: main screen, My tab, offline cache row. */
    static Activity openOfflineCourse() throws Exception {
        // layout_tab3 opens the My tab; follow checks that the offline cache row started
        // OfflineCourseActivity and builds it from that intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.layout_tab3).performClick();
        main.findViewById(R.id.fragment_my_offline_cache).performClick();
        return follow(main, OfflineCourseActivity.class);
    }

    /** The task screen, from the offline screen's downloading view. */
    static Activity openTasks(Activity offline) throws Exception {
        View downloading = downloadingView(offline);
        // The downloading view must be visible, so openTasks needs at least one queued task.
        assertEquals(View.VISIBLE, downloading.getVisibility());
        downloading.performClick();
        return follow(offline, DownloadVideoActivity.class);
    }

    /** The course's detail screen: its download button opens the section list, a tap queues a section. */
    static void queue(long course, int... positions) throws Exception {
        Activity detail = Robolectric.buildActivity(VideoCourseDetailActivity.class,
                new Intent().putExtra("id", course)).setup().get();
        ListView sections = (ListView) detail.findViewById(R.id.layout_offline_cache_section_list);
        // Waits until the section list has rows; a click before then would have no section to hit.
        AppTestSupport.await(() -> sections.getAdapter().getCount() > 0);
        detail.findViewById(R.id.activity_video_course_detail_download_btn).performClick();
        for (int position : positions) {
            // Each position is clicked with the position itself as the row id.
            sections.performItemClick(null, position, position);
        }
    }

    private static void tap(Activity tasks, long section) {
        int i = row(tasks, section);
        taskList(tasks).performItemClick(null, i, i);
    }

    private static int row(Activity tasks, long section) {
        ListView list = taskList(tasks);
        // The loop has no bound: the section must be in the task list, or the lookup runs past the
        // adapter's items.
        for (int i = 0; ; i++) {
            if (((VideoDownloadItem) list.getAdapter().getItem(i)).sectionId == section) {
                return i;
            }
        }
    }

    private static ListView taskList(Activity tasks) {
        return (ListView) tasks.findViewById(R.id.activity_download_video_list);
    }

    private static View downloadingView(Activity offline) {
        // Takes the first child of the content view as the downloading view.
        return ((ViewGroup) offline.findViewById(R.id.activity_offline_course_content)).getChildAt(0);
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Fails unless the last started activity has the expected class, then builds it from that
        // same intent so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
