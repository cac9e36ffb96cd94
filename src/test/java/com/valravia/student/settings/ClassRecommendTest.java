/*
 * Opens class recommend from the home page of a freshly logged-in session and checks its submit.
 * The subject is checked first, then name and mobile together, and a good form lands in the
 * backend's recommends list and closes the screen. openWithSubject does the shared path, from
 * backend reset to a chosen subject, using SettingsTest's next and pick for navigation and
 * EditActivity's option list. find locates the entry view by its class.
 */
package com.valravia.student.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valravia.student.AppTestSupport;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.my.EditActivity;
import com.valravia.student.ui.activities.recommend.ClassRecommendActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.ClassRecommendLayout;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Class recommend, opened from the home page's entry: the subject choice, the checks and the submit. */
@RunWith(RobolectricTestRunner.class)
public class ClassRecommendTest {

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when the tree has none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in, taps the home page's recommend entry and picks the subject once the list has come. */
    private static Activity openWithSubject(String subject) throws Exception {
        BackendServer.ensureStarted();
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), ClassRecommendLayout.class).performClick();
        Activity rec = SettingsTest.next(main, ClassRecommendActivity.class);
        // An empty form first: with no subject chosen, the subject message shows before any other
        // check runs.
        submit(rec);
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

        Intent[] picker = new Intent[1];
        // The subject list arrives asynchronously, so the row is tapped again until the picker
        // intent carries a non-empty list. The one-element array lets the lambda hand that intent
        // out.
        AppTestSupport.await(() -> {
            rec.findViewById(R.id.activity_class_recommend_subject_rela).performClick();
            picker[0] = shadowOf(rec).getNextStartedActivity();
            return !((List<?>) picker[0].getSerializableExtra(ActivityJumper.EXTRA_LIST)).isEmpty();
        });
        Activity edit = Robolectric.buildActivity(EditActivity.class, picker[0]).setup().get();
        // The pick returns the choice to the recommend screen, whose subject text must then show
        // it.
        SettingsTest.pick(edit, subject);
        AppTestSupport.idle(100);
        assertEquals(subject, ((TextView) rec.findViewById(R.id.activity_class_recommend_subject_input_tv)).getText().toString());
        return rec;
    }

    private static void fill(Activity rec, String name, String tel) {
        ((TextView) rec.findViewById(R.id.activity_class_recommend_name_input_edit)).setText(name);
        ((TextView) rec.findViewById(R.id.activity_class_recommend_tel_input_edit)).setText(tel);
    }

    private static void submit(Activity rec) {
        // Clears the last toast so the message read after this click is its own.
        ShadowToast.reset();
        rec.findViewById(R.id.activity_class_recommend_submit_bt).performClick();
    }

    @Test
    public void checksRunInOrderSubjectNameMobile() throws Exception {
        Activity rec = openWithSubject("数学");
        // An empty name with a valid mobile, then a name with a ten-digit mobile; both get the
        // same combined message.
        fill(rec, "", "13900000001");
        submit(rec);
        assertEquals("请输入合法的姓名&手机号", ShadowToast.getTextOfLatestToast());
        fill(rec, "张三", "1390000000");
        submit(rec);
        assertEquals("请输入合法的姓名&手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodSubmitIsStoredAndClosesTheScreen() throws Exception {
        Activity rec = openWithSubject("英语");
        fill(rec, "张三", "13900000001");
        ((TextView) rec.findViewById(R.id.activity_class_recommend_describe_detail_edit)).setText("周末班");
        submit(rec);
        // The screen finishes on its own after a good submit; then the toast and the first stored
        // recommend are checked field by field.
        AppTestSupport.await(rec::isFinishing);
        assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
        JSONObject stored = BackendServer.state().recommends.get(0);
        assertEquals("英语", stored.getString("subject_name"));
        assertEquals("张三", stored.getString("name"));
        assertEquals("13900000001", stored.getString("mobile"));
        assertEquals("周末班", stored.getString("description"));
    }
}
