package com.valravia.student.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valravia.student.AppTestSupport;
import com.valravia.student.graduate.R;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzDetailShots {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/t-detail-h/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        Activity a = CourseDetailTest.open(CourseDetailTest.FREE);
        AppTestSupport.idle(2000);
        shot(a, "1-video");
        a.getWindow().getDecorView().performClick();
        a.onBackPressed();
        a.findViewById(R.id.activity_video_course_detail_play).performClick();
        CourseDetailTest.playing(CourseDetailTest.player(a), "第一讲 马原导论", 5000);
        View screen = a.findViewById(R.id.screen_container);
        View ctl = a.findViewById(R.id.playersdk_controller_window);
        for (int i = 0; i < 2 && ctl.getVisibility() != View.VISIBLE; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 100, 0));
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, 100, 100, 0));
        }
        shot(a, "2a-playing");
        a.findViewById(R.id.btn_definition).performClick();
        AppTestSupport.idle(300);
        shot(a, "2b-definitions");
        CourseDetailTest.tapSection(a, 2);
        AppTestSupport.idle(500);
        shot(a, "2-playing-buy");
        Activity l = CourseDetailTest.open("graduate://course/live?id=40002");
        AppTestSupport.idle(1000);
        shot(l, "3-live");
        l.findViewById(R.id.layout_course_detail_tab_catalog_layout).performClick();
        AppTestSupport.idle(500);
        shot(l, "4-live-catalog");
        Activity g = CourseDetailTest.open("graduate://course/group?id=50001");
        AppTestSupport.idle(1000);
        shot(g, "5-group");
    }
}
