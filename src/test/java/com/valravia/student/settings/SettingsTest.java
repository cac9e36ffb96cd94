/*
 * Walks the rows of the settings screen: no-disturb, mobile download, offline definition, social
 * binding, service line, about and sign-out. Each check covers both the screen and where the value
 * lands, in AppContext's settings or the backend's user 10001. Navigation goes through next, which
 * builds the activity just started, answerDialog, which presses a button on the latest dialog, and
 * pick, which selects an EditActivity option by its shown name; next and pick also serve
 * ClassRecommendTest. Tests that depend on seeded backend values reset the backend before logging
 * in.
 */
package com.valravia.student.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppConfig;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.AboutActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.SettingActivity;
import com.valravia.student.ui.activities.logon.BindSocialActivity;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.valravia.student.ui.activities.my.EditActivity;
import com.valravia.student.ui.viewsupport.SwitchImageView;
import com.valravia.stub.BackendServer;
import com.valravia.stub.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of My -> Settings, each through the settings screen, its managers and the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the activity that the given one asked for, as Android would. */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        // Takes the last intent the activity started, checks its target class and builds that
        // activity from the intent through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps the confirm (true) or cancel button of the dialog on screen. */
    static void answerDialog(boolean confirm) {
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.dialog_alert_confirm : R.id.dialog_alert_cancel)
                .performClick();
    }

    /** Picks the option with this name in EditActivity's list. */
    static void pick(Activity edit, String name) {
        ListView list = (ListView) edit.findViewById(R.id.activity_edit_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through the adapter to read its name, and the click uses the
            // row's position as its id; a name with no row fails the test.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_edit_list_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    static BackendState.User seedUser() {
        // User 10001 is the backend user whose values the app reads after startLoggedIn, as the
        // no-disturb test shows.
        return BackendServer.state().users.get(10001L);
    }

    private static Activity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void noDisturbIsFetchedAfterLogonAndTheSwitchWaitsForTheServer() throws Exception {
        BackendServer.ensureStarted();
        BackendServer.reset();
        // Set before logon, so the value can only reach the app through the fetch that follows
        // logging in.
        seedUser().noDisturb = 1;
        AppContext app = AppTestSupport.startLoggedIn();
        AppTestSupport.await(() -> app.userSetting != null && app.userSetting.getNoDisturb() == 1);
        Activity set = settings();
        SwitchImageView sw = (SwitchImageView) set.findViewById(R.id.activity_setting_sms_switch);
        assertTrue(sw.isOpen());
        // An open switch shows the tip for closing it.
        assertEquals(set.getString(R.string.setting_sms_tip_close), text(set, R.id.activity_setting_sms_switch_tip));

        sw.performClick();
        // The tap itself must not flip the switch; it turns off only once the server holds 0, and
        // the local setting and the tip follow.
        assertTrue("flipped before the answer", sw.isOpen());
        AppTestSupport.await(() -> !sw.isOpen());
        assertEquals(0, seedUser().noDisturb);
        assertEquals(0, app.userSetting.getNoDisturb());
        assertEquals(set.getString(R.string.setting_sms_tip_open), text(set, R.id.activity_setting_sms_switch_tip));
    }

    @Test
    public void mobileDownloadTurnsOnOnlyAfterConfirmAndOffAtOnce() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        Activity set = settings();
        SwitchImageView sw = (SwitchImageView) set.findViewById(R.id.activity_setting_offline_mobile_download_switch);
        sw.performClick();
        // Cancelling the confirm dialog leaves both the switch and the stored setting off.
        answerDialog(false);
        assertFalse(sw.isOpen());
        assertFalse(app.commonSetting.getOfflineMobileDownload());

        sw.performClick();
        answerDialog(true);
        assertTrue(sw.isOpen());
        assertTrue(app.commonSetting.getOfflineMobileDownload());

        // Dialogs are cleared so that a null latest dialog proves turning off asks nothing.
        ShadowDialog.reset();
        sw.performClick();
        assertNull("no dialog to turn it off", ShadowDialog.getLatestDialog());
        assertFalse(sw.isOpen());
        assertFalse(app.commonSetting.getOfflineMobileDownload());
    }

    @Test
    public void offlineDefinitionChosenInEditIsStoredAndShown() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        Activity set = settings();
        set.findViewById(R.id.activity_setting_offline_definition_layout).performClick();
        Activity edit = next(set, EditActivity.class);
        pick(edit, "超清");
        // The editor closes itself after the pick; 超清 is stored as 3, the same value
        // OfflineDownloadTest sets directly.
        AppTestSupport.idle(100);
        assertTrue(edit.isFinishing());
        assertEquals("超清", text(set, R.id.activity_setting_offline_definition_text));
        assertEquals(3, app.commonSetting.getOfflineDownloadDefinition());
    }

    @Test
    public void socialAccountIsBoundListedAndUnbound() throws Exception {
        BackendServer.reset();
        AppTestSupport.startLoggedIn();
        Activity set = settings();
        set.findViewById(R.id.activity_setting_bind_social_layout).performClick();
        Activity bind = next(set, BindSocialActivity.class);
        ViewGroup rows = (ViewGroup) bind.findViewById(R.id.activity_bind_social_container);
        // Child 1 of the container is the QQ row; the bind is done once the server lists a qq
        // entry for the user.
        rows.getChildAt(1).performClick();
        AppTestSupport.await(() -> seedUser().binds.containsKey("qq"));

        // a new screen lists the bound type from the server
        set.findViewById(R.id.activity_setting_bind_social_layout).performClick();
        Activity again = next(set, BindSocialActivity.class);
        ViewGroup rows2 = (ViewGroup) again.findViewById(R.id.activity_bind_social_container);
        TextView qq = (TextView) rows2.getChildAt(1).findViewById(R.id.item_bind_social_action);
        // The new screen's label depends on the server's binds, so it is awaited until it reads
        // unbind.
        AppTestSupport.await(() -> again.getString(R.string.bind_social_unbind).equals(qq.getText().toString()));
        rows2.getChildAt(1).performClick();
        // Unbinding asks for confirmation; after it, the server's binds are empty and the label
        // goes back to bind.
        answerDialog(true);
        AppTestSupport.await(() -> seedUser().binds.isEmpty());
        AppTestSupport.await(() -> again.getString(R.string.bind_social_bind).equals(qq.getText().toString()));
    }

    @Test
    public void serviceLineCallsAndAboutShowsTheVersion() throws Exception {
        AppTestSupport.startLoggedIn();
        Activity set = settings();
        set.findViewById(R.id.activity_setting_service_line_layout).performClick();
        // The service line asks before calling; confirming starts an ACTION_CALL intent with a
        // tel: URI.
        answerDialog(true);
        Intent call = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());

        set.findViewById(R.id.activity_setting_about_layout).performClick();
        Activity about = next(set, AboutActivity.class);
        // The about screen shows AppConfig's version name after a fixed prefix.
        assertEquals("版本 " + AppConfig.APP_VERSION_NAME, text(about, R.id.activity_about_version));
    }

    @Test
    public void signOutFromMyTabReturnsToLogon() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_tab3).performClick();
        AppTestSupport.idle(100);
        main.findViewById(R.id.fragment_my_setting_layout).performClick();
        Activity set = next(main, SettingActivity.class);
        // After the confirm, the app is logged out with no auth token, and the main activity, not
        // settings, starts LogonActivity.
        set.findViewById(R.id.activity_setting_sign_out).performClick();
        answerDialog(true);
        AppTestSupport.idle(100);
        assertFalse(app.isLogon());
        assertNull(app.commonSetting.getAuthToken());
        assertEquals(LogonActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
