package com.valravia.student.offline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import com.valravia.student.AppTestSupport;
import com.valravia.student.graduate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Scratch (not a test): PNGs of the offline screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzOfflineScratch {
    @Test
    public void shots() throws Exception {
        AppTestSupport.startLoggedIn();
        OfflineDownloadTest.network(-1);
        OfflineDownloadTest.queue(30002, 0, 1, 2);
        Activity offline = OfflineDownloadTest.openOfflineCourse();
        AppTestSupport.idle(300);
        shot("a-offline-waiting", offline);
        Activity tasks = OfflineDownloadTest.openTasks(offline);
        AppTestSupport.idle(300);
        shot("b-tasks", tasks);
        OfflineDownloadTest.network(ConnectivityManager.TYPE_WIFI);
        tasks.findViewById(R.id.activity_download_video_all_start).performClick();
        AppTestSupport.idle(300);
        Thread.sleep(3000);
        AppTestSupport.idle(300);
        Activity offline2 = OfflineDownloadTest.openOfflineCourse();
        AppTestSupport.idle(300);
        shot("c-offline-done", offline2);
        ((android.widget.ExpandableListView) offline2.findViewById(R.id.activity_offline_course_list)).performItemClick(null, 1, 0);
        AppTestSupport.idle(1500);
        shot("d-offline-play", offline2);
    }

    private static void shot(String name, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/t-offline-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
