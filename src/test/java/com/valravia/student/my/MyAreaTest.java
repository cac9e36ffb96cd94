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
        Activity launcher = Robolectric.buildActivity(com.valravia.student.ui.activities.LauncherActivity.class).setup().get();
        AppTestSupport.idle(1500);
        main = follow(launcher);
        main.findViewById(R.id.layout_tab3).performClick();
        AppTestSupport.idle(300);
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
        for (int i = 0; i < 20; i++) { AppTestSupport.idle(100); Thread.sleep(100); }
        System.out.println("AVATAR " + app.userAccount.avatar + " " + ((android.widget.ImageView) info.findViewById(R.id.activity_personal_info_portrait)).getDrawable());
        System.out.println("MY " + text(main, R.id.fragment_my_nickname));
    }

    static android.widget.ListView list(View root) {
        if (root instanceof android.widget.ListView && root.isShown()) return (android.widget.ListView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.ListView l = list(((ViewGroup) root).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    static View decor(Activity a) { return a.getWindow().getDecorView(); }

    @Test
    public void examInfo() throws Exception {
        BackendServer.reset();
        Activity exam = openFromMyTab(R.id.fragment_my_exam_info_layout);
        System.out.println("EXAM " + text(exam, R.id.activity_exam_info_subject) + " " + text(exam, R.id.activity_exam_info_year));
        exam.findViewById(R.id.activity_exam_info_subject_layout).performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && find(decor(ShadowDialog.getLatestDialog()), "英语") != null);
        clickText(decor(ShadowDialog.getLatestDialog()), "英语");
        AppTestSupport.await(() -> text(exam, R.id.activity_exam_info_subject).equals("英语"));
        exam.findViewById(R.id.activity_exam_info_year_layout).performClick();
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
        clickText(decor(ShadowDialog.getLatestDialog()), year);
        AppTestSupport.await(() -> text(exam, R.id.activity_exam_info_year).equals(year));
        AppTestSupport.startLoggedIn();
        Activity again = Robolectric.buildActivity(com.valravia.student.ui.activities.my.ExamInfoActivity.class).setup().get();
        System.out.println("EXAM2 " + text(again, R.id.activity_exam_info_subject) + " " + text(again, R.id.activity_exam_info_year));
    }

    static Dialog decorDialog;
    static View decor(Dialog d) { return d.getWindow().getDecorView(); }

    @Test
    public void orders() throws Exception {
        BackendServer.reset();
        Activity orders = openFromMyTab(R.id.fragment_my_order_layout);
        android.widget.ListView lv = list(decor(orders));
        AppTestSupport.await(() -> lv.getAdapter().getCount() >= 3);
        dump(decor(orders), "");
        View row = find(decor(orders), "待支付");
        while (row.getParent() != lv) row = (View) row.getParent();
        row.findViewById(R.id.item_order_list_btn_pay).performClick();
        Activity pay = follow(orders);
        dump(decor(pay), "");
        pay.findViewById(R.id.activity_pay_order_unionpay).performClick();
        Intent req = shadowOf(pay).peekNextStartedActivityForResult().intent;
        Activity union = follow(pay);
        AppTestSupport.idle(200);
        Intent req2 = shadowOf(union).peekNextStartedActivityForResult().intent;
        Activity plugin = follow(union);
        shadowOf(union).receiveResult(req2, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        System.out.println("UNION finishing=" + union.isFinishing() + " code=" + shadowOf(union).getResultCode());
        shadowOf(pay).receiveResult(req, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        AppTestSupport.idle(300);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " payFinishing=" + pay.isFinishing());

        View row2 = find(decor(orders), "待支付");
        while (row2.getParent() != lv) row2 = (View) row2.getParent();
        row2.findViewById(R.id.item_order_list_btn_pay).performClick();
        pay = follow(orders);
        pay.findViewById(R.id.activity_pay_order_weixin).performClick();
        req = shadowOf(pay).peekNextStartedActivityForResult().intent;
        Activity wx = follow(pay);
        System.out.println("WX finishing=" + wx.isFinishing() + " code=" + shadowOf(wx).getResultCode());
        shadowOf(pay).receiveResult(req, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        AppTestSupport.idle(300);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        row2.findViewById(R.id.item_order_list_btn_cancle).performClick();
        dump(decor(ShadowDialog.getLatestDialog()), "");
        clickText(decor(ShadowDialog.getLatestDialog()), "确定");
        AppTestSupport.await(() -> find(decor(orders), "待支付") == null);
        dump(lv, "");
    }

    @Test
    public void follows() throws Exception {
        BackendServer.reset();
        Activity follows = openFromMyTab(R.id.fragment_my_concern_layout);
        android.widget.ListView lv = list(decor(follows));
        AppTestSupport.await(() -> lv.getAdapter().getCount() == 1);
        clickText(decor(follows), "李静");
        Activity teacher = follow(follows);
        AppTestSupport.await(() -> find(decor(teacher), "取消关注") != null);
        dump(decor(teacher), "");
        clickText(decor(teacher), "取消关注");
        AppTestSupport.await(() -> find(decor(teacher), "关注") != null);
        AppTestSupport.await(() -> lv.getAdapter().getCount() == 0);
        clickText(decor(teacher), "关注");
        AppTestSupport.await(() -> lv.getAdapter().getCount() == 1);
        dump(decor(teacher), "");
    }

    @Test
    public void collection() throws Exception {
        BackendServer.reset();
        Activity col = openFromMyTab(R.id.fragment_my_collect_layout);
        AppTestSupport.idle(1000);
        dump(decor(col), "");
    }

    @Test
    public void exchange() throws Exception {
        BackendServer.reset();
        Activity ex = openFromMyTab(R.id.fragment_my_exchange_layout);
        ((TextView) ex.findViewById(R.id.activity_exchange_code_input)).setText("ky2017math");
        ex.findViewById(R.id.activity_exchange_code_btn).performClick();
        AppTestSupport.await(() -> list(decor(ex)).getAdapter().getCount() == 1);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) ex.findViewById(R.id.activity_exchange_code_input)).setText("ky2017math");
        ex.findViewById(R.id.activity_exchange_code_btn).performClick();
        AppTestSupport.idle(1500);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        dump(decor(ex), "");
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
