package com.valravia.student.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAreaTest {

    static Activity main;

    /** Logs in, opens the main screen's My tab and taps the row; returns the screen it opens. */
    static Activity openFromMyTab(int rowId) throws Exception {
        AppTestSupport.startLoggedIn();
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.valravia.student.ui.activities.tab.MyFragment()).commitNow();
        main = host;
        AppTestSupport.idle(500);
        main.findViewById(rowId).performClick();
        return follow(main);
    }

    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppTestSupport.idle(300);
        return a;
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void personalInfo() throws Exception {
        Activity info = openFromMyTab(R.id.fragment_my_info_layout);
        AppContext app = AppContext.getInstance();
        info.findViewById(R.id.activity_personal_info_nickname_layout).performClick();
        Activity edit = follow(info);
        ((TextView) edit.findViewById(R.id.activity_edit_input)).setText("新昵称");
        clickText(edit.getWindow().getDecorView(), "保存");
        AppTestSupport.await(edit::isFinishing);
        assertEquals("新昵称", text(info, R.id.activity_personal_info_name));

        info.findViewById(R.id.activity_personal_info_gender_layout).performClick();
        edit = follow(info);
        clickText(edit.getWindow().getDecorView(), "女");
        AppTestSupport.await(edit::isFinishing);
        assertEquals("女", text(info, R.id.activity_personal_info_gender));

        info.findViewById(R.id.activity_personal_info_portrait_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), "从相册选择");
        Intent cropIntent = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity crop = follow(info);
        crop.findViewById(R.id.crop_btn_submit).performClick();
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppTestSupport.await(() -> app.userAccount.avatar != null && app.userAccount.avatar.contains("/storage/"));
        System.out.println("AVATAR " + app.userAccount.avatar + " " + ((android.widget.ImageView) info.findViewById(R.id.activity_personal_info_portrait)).getDrawable());
        AppTestSupport.idle(2000);
        System.out.println("AVATAR " + app.userAccount.avatar + " " + ((android.widget.ImageView) info.findViewById(R.id.activity_personal_info_portrait)).getDrawable());
        System.out.println("MY " + text(main, R.id.fragment_my_nickname));
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
