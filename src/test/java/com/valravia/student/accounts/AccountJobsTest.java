/*
 * Runs the account flows end to end through the app's screens: password and SMS login, registering
 * from the first start, resetting and changing the password, and the log off forced by a token
 * error. Tests reach a screen from the launcher or from a logged-in start, type and click by view
 * id, and follow each started intent with next, which waits on the main looper and builds the
 * screen. requestCode reads the texted codes back from BackendServer.
 */
package com.valravia.student.accounts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.valravia.student.AppTestSupport;
import com.valravia.student.application.AppContext;
import com.valravia.student.api.UserApi;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.GuideActivity;
import com.valravia.student.ui.activities.LauncherActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.SettingActivity;
import com.valravia.student.ui.activities.WebViewActivity;
import com.valravia.student.ui.activities.logon.ForgetPassOneActivity;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.valravia.student.ui.activities.register.RegisterActivity;
import com.valravia.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the app's start, through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Number of the user the backend starts with; its password is 123456 until a test changes it.
     */
    private static final String SEED_MOBILE = "13800000000";

    /**
     * Runs both before and after each test, so state left by the last test here does not reach the
     * next test class in the sandbox either.
     */
    @Before
    @After
    public void setUp() throws Exception {
        BackendServer.reset();
        dropOldReceivers();
    }

    /**
     * Drops the broadcast receivers that screens of earlier tests left registered (a launcher
     * waiting for the app's init would route again), as a new process would have none.
     */
    static void dropOldReceivers() throws Exception {
        // With mInstance null, the next LocalBroadcastManager.getInstance builds a manager with no
        // receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The screen the activity starts next, waiting for network answers; built and shown. */
    static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // A one-element array is used because the lambda cannot assign a local.
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept.
        Intent[] intent = new Intent[1];
        AppTestSupport.await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The class is checked before building, so a wrong route fails with both names. The screen
        // is built from that very intent so its extras arrive.
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** The logon screen reached from the launcher on a later start without an account. */
    static Activity logonFromLauncher() throws Exception {
        // Marking the first start done sends the launcher to LogonActivity instead of
        // GuideActivity.
        AppTestSupport.restartApp().commonSetting.setFirstStart(1);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppTestSupport.idle(1500);
        return next(launcher, LogonActivity.class);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener is set, so a view with no handler
        // fails here.
        assertTrue(a.findViewById(id).performClick());
    }

    /** Taps the "get code" button and waits for the code the stand-in "texted". */
    static String requestCode(Activity a, int button, String mobile, String purpose) throws Exception {
        click(a, button);
        // Polls BackendServer until it has recorded a code for this number and purpose. settle
        // then lets the app's request and its answer finish before the code is typed.
        AppTestSupport.await(() -> BackendServer.lastSmsCode(mobile, purpose) != null);
        AppTestSupport.settle();
        return BackendServer.lastSmsCode(mobile, purpose);
    }

    @Test
    public void passwordLogin() throws Exception {
        Activity logon = logonFromLauncher();
        type(logon, R.id.activity_logon_mobile, SEED_MOBILE);
        type(logon, R.id.activity_logon_password, "123456");
        click(logon, R.id.activity_logon_submit);
        next(logon, MainActivity.class);
        AppContext app = AppContext.getInstance();
        assertTrue(app.isLogon());
        assertEquals(SEED_MOBILE, app.userAccount.mobileNumber);
        // The token kept in the settings must be the one the API client sends.
        assertEquals(app.commonSetting.getAuthToken(), ServiceApi.getInstance().getAuthToken());
    }

    @Test
    public void smsLogin() throws Exception {
        Activity logon = logonFromLauncher();
        type(logon, R.id.activity_logon_mobile, SEED_MOBILE);
        click(logon, R.id.activity_logon_switch_mode);
        // The switch must show the SMS code layout before a code is requested.
        assertEquals(View.VISIBLE, logon.findViewById(R.id.activity_logon_sms_layout).getVisibility());
        String code = requestCode(logon, R.id.activity_logon_get_sms_code, SEED_MOBILE, "login_by_sms");
        type(logon, R.id.activity_logon_sms_code, code);
        click(logon, R.id.activity_logon_submit);
        next(logon, MainActivity.class);
        assertTrue(AppContext.getInstance().isLogon());
    }

    @Test
    public void registerFromTheFirstStart() throws Exception {
        // The first-start flag is not set here, so the launcher shows the guide first.
        AppTestSupport.restartApp();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppTestSupport.idle(1500);
        Activity guide = next(launcher, GuideActivity.class);
        click(guide, R.id.activity_guide_enter);
        Activity logon = next(guide, LogonActivity.class);
        click(logon, R.id.activity_logon_register);
        Activity register = next(logon, RegisterActivity.class);
        click(register, R.id.clause_tv);
        // getNextStartedActivity consumes the web view's intent, so the later next on this screen
        // sees only the start of MainActivity.
        assertEquals(WebViewActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        String mobile = "13900001111";
        type(register, R.id.input_phone_num_editText, mobile);
        String code = requestCode(register, R.id.get_sms_code_btn, mobile, "register");
        type(register, R.id.input_sms_code_editText, code);
        // The next step stays disabled until the clause is agreed to.
        assertFalse(register.findViewById(R.id.next_step_btn).isEnabled());
        click(register, R.id.agree_clause_layout);
        click(register, R.id.next_step_btn);
        View second = register.findViewById(R.id.activity_register_second_step);
        // The second step may become visible only after later looper work, so the test waits for
        // it.
        AppTestSupport.await(() -> second.getVisibility() == View.VISIBLE);

        type(register, R.id.activity_register_password, "abcdef");
        click(register, R.id.activity_register_complete);
        next(register, MainActivity.class);
        assertEquals(mobile, AppContext.getInstance().userAccount.mobileNumber);
        // The new password is checked on the server's record, not on the device.
        assertEquals("abcdef", BackendServer.state().user(mobile).password);
    }

    @Test
    public void resetPasswordFromLogon() throws Exception {
        Activity logon = logonFromLauncher();
        click(logon, R.id.activity_logon_forget_password);
        Activity forget = next(logon, ForgetPassOneActivity.class);
        type(forget, R.id.activity_forget_pass_mobile, SEED_MOBILE);
        String code = requestCode(forget, R.id.activity_forget_pass_get_code, SEED_MOBILE, "forget_password");
        type(forget, R.id.activity_forget_pass_code, code);
        click(forget, R.id.activity_forget_pass_next);
        View two = forget.findViewById(R.id.activity_forget_pass_step_two);
        AppTestSupport.await(() -> two.getVisibility() == View.VISIBLE);
        type(forget, R.id.activity_forget_pass_password, "newpass1");
        click(forget, R.id.activity_forget_pass_submit);
        // The reset screen finishes itself on success, which leaves the earlier logon activity to
        // be used again.
        AppTestSupport.await(forget::isFinishing);
        assertEquals("newpass1", BackendServer.state().user(SEED_MOBILE).password);

        // back on the logon screen, the new password logs in
        type(logon, R.id.activity_logon_mobile, SEED_MOBILE);
        type(logon, R.id.activity_logon_password, "newpass1");
        click(logon, R.id.activity_logon_submit);
        next(logon, MainActivity.class);
    }

    @Test
    public void modifyPasswordFromSettingsUsesTheSameScreen() throws Exception {
        AppTestSupport.startLoggedIn();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings screen opens the reset screen with a password-change title and with the
        // account's mobile filled in.
        click(settings, R.id.activity_setting_modify_password_layout);
        Activity forget = next(settings, ForgetPassOneActivity.class);
        assertEquals(forget.getString(R.string.common_modify_password), forget.getIntent().getStringExtra("title"));
        assertEquals(SEED_MOBILE, ((EditText) forget.findViewById(R.id.activity_forget_pass_mobile)).getText().toString());
    }

    @Test
    public void serverTokenErrorLogsOff() throws Exception {
        AppContext app = AppTestSupport.startLoggedIn();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cookie must exist before the log off, so the null check below shows that the log off
        // removed it.
        assertNotNull(CookieManager.getInstance().getCookie(".tutorhub.example"));
        // Drops the starts queued by the main screen, so next waits only for the log-off route.
        shadowOf(main).clearNextStartedActivities();

        // After supersede on the seed user, requestProfile must draw the token error that logs the
        // app off.
        BackendServer.state().supersede(SEED_MOBILE);
        UserApi.requestProfile(null, null);
        Activity logon = next(main, LogonActivity.class);
        // The log off finishes the main screen and clears the account, the settings, the user
        // database, the token in both places and the cookie.
        assertTrue(main.isFinishing());
        assertFalse(app.isLogon());
        assertNull(app.commonSetting.getUserAccount());
        assertFalse(app.checkUserSetting());
        assertNull(app.userDB);
        assertTrue(app.commonSetting.getAuthToken() == null || app.commonSetting.getAuthToken().isEmpty());
        assertNull(ServiceApi.getInstance().getAuthToken());
        assertNull(CookieManager.getInstance().getCookie(".tutorhub.example"));
        // the mobile field keeps the last phone
        assertEquals(SEED_MOBILE, ((EditText) logon.findViewById(R.id.activity_logon_mobile)).getText().toString());

        // and logging in again from there works in the same process
        type(logon, R.id.activity_logon_password, "123456");
        // Logging in again in the same process must work after the log off's clean-up.
        click(logon, R.id.activity_logon_submit);
        next(logon, MainActivity.class);
        assertTrue(app.isLogon());
    }
}
