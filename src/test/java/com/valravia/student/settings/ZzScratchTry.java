package com.valravia.student.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** scratch: NOT a test, deleted before the end */
@RunWith(RobolectricTestRunner.class)
public class ZzScratchTry {

    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + (next == null ? null : next.getComponent().getClassName() + " " + next.getExtras()));
        if (next == null) return null;
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        AppTestSupport.idle(500);
        return a;
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
    static void show(String label, Activity a) {
        StringBuilder sb = new StringBuilder(); texts(a.getWindow().getDecorView(), sb);
        System.out.println("SCREEN " + label + " " + a.getClass().getSimpleName() + sb);
    }
    static void dlg(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder(); if (d != null) texts(d.getWindow().getDecorView(), sb);
        System.out.println("DIALOG " + label + " showing=" + (d != null && d.isShowing()) + sb);
    }

    @Test
    public void tryRecommend() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        Activity rec = Robolectric.buildActivity(com.valravia.student.ui.activities.recommend.ClassRecommendActivity.class, new Intent()).setup().get();
        AppTestSupport.idle(1500);
        show("rec", rec);
        rec.findViewById(R.id.activity_class_recommend_submit_bt).performClick();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.activity_class_recommend_subject_rela).performClick();
        Activity edit = follow(rec);
        show("edit", edit);
        ListView lv = (ListView) edit.findViewById(R.id.activity_edit_listview);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        AppTestSupport.idle(200);
        show("rec", rec);
        rec.findViewById(R.id.activity_class_recommend_submit_bt).performClick();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        ((TextView) rec.findViewById(R.id.activity_class_recommend_name_input_edit)).setText("张三");
        ((TextView) rec.findViewById(R.id.activity_class_recommend_tel_input_edit)).setText("1380000000");
        rec.findViewById(R.id.activity_class_recommend_submit_bt).performClick();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        ((TextView) rec.findViewById(R.id.activity_class_recommend_tel_input_edit)).setText("13900000001");
        rec.findViewById(R.id.activity_class_recommend_submit_bt).performClick();
        AppTestSupport.idle(1500);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " fin=" + rec.isFinishing() + " " + BackendServer.state().recommends);
    }

    public void tryIt() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        AppTestSupport.await(() -> true);
        AppTestSupport.idle(1000);
        Activity main = Robolectric.buildActivity(com.valravia.student.ui.activities.SettingActivity.class, new Intent()).setup().get();
        Activity set = main;
        show("settings", set);
        System.out.println("noDisturb=" + app.userSetting.getNoDisturb());
        // no disturb
        set.findViewById(R.id.activity_setting_sms_switch).performClick();
        AppTestSupport.idle(1500);
        System.out.println("after click noDisturb=" + app.userSetting.getNoDisturb() + " server=" + BackendServer.state().users.values().iterator().next().noDisturb + " toast=" + ShadowToast.getTextOfLatestToast());
        show("settings", set);
        // mobile download
        set.findViewById(R.id.activity_setting_offline_mobile_download_switch).performClick();
        dlg("mobile");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm).performClick();
        System.out.println("mobile=" + app.commonSetting.getOfflineMobileDownload());
        // definition
        set.findViewById(R.id.activity_setting_offline_definition_layout).performClick();
        Activity edit = follow(set);
        show("edit", edit);
        ListView lv = (ListView) edit.findViewById(R.id.activity_edit_listview);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        AppTestSupport.idle(200);
        System.out.println("def=" + app.commonSetting.getOfflineDownloadDefinition() + " finishing=" + edit.isFinishing());
        show("settings", set);
        // password
        set.findViewById(R.id.activity_setting_modify_password_layout).performClick();
        show("pw", follow(set));
        // bind
        set.findViewById(R.id.activity_setting_bind_social_layout).performClick();
        Activity bind = follow(set);
        AppTestSupport.idle(1500);
        show("bind", bind);
        ViewGroup c = (ViewGroup) bind.findViewById(R.id.activity_bind_social_container);
        c.getChildAt(0).performClick();
        AppTestSupport.idle(1500);
        show("bind", bind);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " binds=" + BackendServer.state().users.values().iterator().next().binds);
        c.getChildAt(0).performClick();
        dlg("unbind");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm).performClick();
        AppTestSupport.idle(1500);
        show("bind", bind);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " binds=" + BackendServer.state().users.values().iterator().next().binds);
        // service line
        set.findViewById(R.id.activity_setting_service_line_layout).performClick();
        dlg("service");
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm).performClick();
            follow(set);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        // about
        set.findViewById(R.id.activity_setting_about_layout).performClick();
        show("about", follow(set));
        // sign out
        set.findViewById(R.id.activity_setting_sign_out).performClick();
        dlg("signout");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_confirm).performClick();
        AppTestSupport.idle(1500);
        System.out.println("logon=" + app.isLogon() + " setFinishing=" + set.isFinishing() + " mainFinishing=" + main.isFinishing());
        Activity after = follow(set);
        if (after == null) after = follow(main);
        if (after != null) show("after", after);
    }
}
