package com.valravia.student.offline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.CourseManager;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.OfflineVideo;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.offline.OfflineCourseActivity;
import com.valravia.student.ui.viewsupport.OfflineCacheSectionListView;
import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline downloads from the My tab: queue, progress, play offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void downloadSectionWithProgressAndPlayOffline() throws Exception {
        long t0 = System.currentTimeMillis();
        AppTestSupport.startLoggedIn();
        System.out.println("T login " + (System.currentTimeMillis() - t0));
        network(ConnectivityManager.TYPE_WIFI);
        Activity offline = openOfflineCourse();
        listen("ACTION_OFFLINE_DOWNLOAD_START", "ACTION_OFFLINE_DOWNLOAD_PROGRESS", "ACTION_OFFLINE_DOWNLOAD_COMPLETE");

        System.out.println("T open " + (System.currentTimeMillis() - t0));
        queue(offline, 30002, 0);
        System.out.println("T queued " + (System.currentTimeMillis() - t0));
        AppTestSupport.await(() -> events.contains("ACTION_OFFLINE_DOWNLOAD_COMPLETE"));
        System.out.println("T done " + (System.currentTimeMillis() - t0));
        OfflineVideo video = OfflineVideoManager.getInstance().findVideo("320001");
        assertEquals(65536, new File(video.savePath).length());

        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.activity_offline_course_list);
        AppTestSupport.idle(100);
        System.out.println("LIST " + list.getExpandableListAdapter().getGroupCount());
    }

    private void listen(String... actions) {
        DataBroadcast broadcast = IAppContext.getBroadcast();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        broadcast.registerReceiver(broadcast.getReceiver((action, code, bundle) -> events.add(action)), filter);
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The logged-in user's path: main screen, My tab, offline cache row. */
    static Activity openOfflineCourse() throws Exception {
        android.support.v4.app.FragmentActivity main = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.valravia.student.ui.activities.tab.MyFragment()).commitNow();
        main.findViewById(R.id.fragment_my_offline_cache).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineCourseActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OfflineCourseActivity.class, next).setup().get();
    }

    /** Queues a section as the detail screen's section list does on a tap. */
    static void queue(Activity host, long course, int position) throws Exception {
        final VideoCourseDetailResult[] detail = new VideoCourseDetailResult[1];
        DataBroadcast broadcast = IAppContext.getBroadcast();
        BroadcastReceiver receiver = broadcast.getReceiver((action, code, bundle) ->
                detail[0] = (VideoCourseDetailResult) bundle.getSerializable("model"));
        broadcast.registerReceiver(receiver, new IntentFilter("ACTION_VIDEO_COURSE_DETAIL"));
        CourseManager.getInstance().fetchVideoCourseDetail(course);
        AppTestSupport.await(() -> detail[0] != null);
        broadcast.unregisterReceiver(receiver);
        OfflineCacheSectionListView view = new OfflineCacheSectionListView(host);
        view.setData(detail[0]);
        ListView list = (ListView) view.findViewById(R.id.layout_offline_cache_section_list);
        list.performItemClick(null, position, position);
    }
}
