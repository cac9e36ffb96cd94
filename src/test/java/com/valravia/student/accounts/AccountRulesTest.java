/*
 * Robolectric tests of the account rules: logon field checks and a wrong password, wrong or reused
 * SMS codes, a registered mobile on the register screen, a spoiled request signature, a broken
 * token, and the anonymous token fetched before a first request. Each test runs against
 * BackendServer, which is reset before and after every test so no server state or receiver carries
 * over. Screens are driven through the helpers of AccountJobsTest, or UserApi is called directly.
 * Answers arrive asynchronously, so tests poll with AppTestSupport.await, usually on the latest
 * toast text or on the code a Result listener records.
 */
package com.valravia.student.accounts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valravia.student.AppTestSupport;
import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.valravia.student.ui.activities.register.RegisterActivity;
import com.valravia.stub.BackendServer;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.AbstractHttpApi;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpFileListener;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.valravia.student.accounts.AccountJobsTest.click;
import static com.valravia.student.accounts.AccountJobsTest.logonFromLauncher;
import static com.valravia.student.accounts.AccountJobsTest.requestCode;
import static com.valravia.student.accounts.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: input checks, codes, signature and token, anonymous token. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The mobile the tests treat as an existing account; the register test expects the
     * already-registered dialog for it.
     */
    private static final String SEED_MOBILE = "13800000000";

    /**
     * Runs both before and after each test, so a test starts from reset server state with no
     * receivers left by an earlier one, and leaves none behind.
     */
    @Before
    @After
    public void setUp() throws Exception {
        BackendServer.reset();
        AccountJobsTest.dropOldReceivers();
    }

    /**
     * Polls until the latest toast has exactly this text; used where the toast follows a server
     * answer rather than a local check.
     */
    private static void awaitToast(String text) throws Exception {
        AppTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logonRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Activity logon = logonFromLauncher();
        // The empty-field checks are local, so their toasts are read at once without waiting; the
        // mobile is checked before the password.
        click(logon, R.id.activity_logon_submit);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(logon, R.id.activity_logon_mobile, SEED_MOBILE);
        click(logon, R.id.activity_logon_submit);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(logon, R.id.activity_logon_password, "654321");
        click(logon, R.id.activity_logon_submit);
        awaitToast("手机号或密码错误");
        // Gives any late navigation time to happen, so the checks below (no screen started, logon
        // still open, not logged on) mean something.
        AppTestSupport.idle(100);
        assertNull(shadowOf(logon).getNextStartedActivity());
        assertFalse(logon.isFinishing());
        assertFalse(AppContext.getInstance().isLogon());
    }

    @Test
    public void smsCodeWrongOrReusedIsRefused() throws Exception {
        Activity logon = logonFromLauncher();
        type(logon, R.id.activity_logon_mobile, SEED_MOBILE);
        click(logon, R.id.activity_logon_switch_mode);
        // The returned code is the one that later logs on, so it is the valid code for this mobile
        // and purpose.
        String code = requestCode(logon, R.id.activity_logon_get_sms_code, SEED_MOBILE, "login_by_sms");
        // Picks a value that always differs from the issued code: 000000 gives 111111, anything
        // else gives 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(logon, R.id.activity_logon_sms_code, wrong);
        click(logon, R.id.activity_logon_submit);
        awaitToast("验证码错误");
        assertFalse(AppContext.getInstance().isLogon());

        // The right code logs on once; the same code sent again must be refused, so a code works
        // only a single time.
        UserApi.loginBySMS(SEED_MOBILE, code);
        AppTestSupport.await(() -> AppContext.getInstance().isLogon());
        // Clears the earlier toast so the awaited one can only be the answer to the reuse.
        ShadowToast.reset();
        UserApi.loginBySMS(SEED_MOBILE, code);
        awaitToast("验证码错误");
    }

    @Test
    public void registeredMobileOffersLogonInsteadOfACode() throws Exception {
        AppTestSupport.restartApp();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.input_phone_num_editText, SEED_MOBILE);
        click(register, R.id.get_sms_code_btn);
        // A one-element array lets the lambda keep the dialog it finds; the loop keeps the last
        // AlertDialog still showing, and the wait ends once there is one.
        Dialog[] shown = new Dialog[1];
        AppTestSupport.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                shown[0] = d instanceof AlertDialog && d.isShowing() ? d : shown[0];
            }
            return shown[0] != null;
        });
        Dialog dialog = shown[0];
        assertEquals("该手机号已经注册过,是否前去登录", ((TextView) dialog.findViewById(R.id.dialog_alert_content)).getText().toString());
        // No register code was recorded for this number, so the dialog was shown instead of a code
        // being sent.
        assertNull(BackendServer.lastSmsCode(SEED_MOBILE, "register"));
        // Confirming the dialog must finish the register screen.
        dialog.findViewById(R.id.dialog_alert_confirm).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void badSignatureAndBrokenTokenAreRefused() throws Exception {
        // Starts logged in, so the spoiled signature is the only fault in the first request.
        AppContext app = AppTestSupport.startLoggedIn();
        // the app's own request path and common params, with the signature spoiled
        AbstractHttpApi tampered = new AbstractHttpApi() {
            @Override
            public List<BasicNameValuePair> configCommonParams(RequestParams params) {
                // Takes the app's own common params and overwrites only the last pair with a
                // signature pair carrying a well-formed 32-character hex value.
                List<BasicNameValuePair> common = ServiceApi.getInstance().configCommonParams(params);
                common.set(common.size() - 1, new BasicNameValuePair("signature", "0123456789abcdef0123456789abcdef"));
                return common;
            }

            @Override
            public boolean handleError(int errno, String msg, RequestParams param) {
                return ServiceApi.getInstance().handleError(errno, msg, param);
            }

            @Override
            public HttpCall doHttpRequest(RequestParams params, HttpListener listener) {
                // Uses the shared default request path, so this request differs from a normal one
                // only in its params.
                return executeDefaultRequest(params, listener);
            }

            @Override
            public HttpResponse doSyncHttpRequest(RequestParams params) {
                return null;
            }

            @Override
            public HttpCall doHttpRequest(RequestParams params, HttpFileListener listener) {
                return null;
            }
        };
        Result signed = new Result();
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.GET_PROFILE_URL);
        tampered.doHttpRequest(params, signed);
        AppTestSupport.await(() -> signed.code != null);
        // The server answers a bad signature with code 1001, and unlike a broken token this leaves
        // the user logged on.
        assertEquals(1001, (int) signed.code);
        assertTrue(app.isLogon());

        // a token that is not one the server gave: refused, and the app logs off
        ServiceApi.getInstance().setAuthToken("tampered-token");
        Result broken = new Result();
        // The profile request carries the tampered token; the error answer must log the app off
        // and clear the stored account.
        UserApi.requestProfile(null, broken);
        AppTestSupport.await(() -> broken.code != null);
        assertEquals(ServiceApi.ERROR_OAUTH_TOKEN_BROKEN, (int) broken.code);
        assertFalse(app.isLogon());
        assertNull(app.commonSetting.getUserAccount());
    }

    @Test
    public void anonymousTokenIsFetchedBeforeTheFirstRequest() throws Exception {
        // After a restart there is no token, and the first request must still succeed. It does so
        // by first getting an anonymous token of 32 lowercase hex characters, without logging on.
        AppTestSupport.restartApp();
        assertNull(ServiceApi.getInstance().getAuthToken());
        Result result = new Result();
        UserApi.fetchSubjectList(result);
        AppTestSupport.await(() -> result.code != null);
        assertEquals(0, (int) result.code);
        String token = ServiceApi.getInstance().getAuthToken();
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        assertFalse(AppContext.getInstance().isLogon());
    }

    /** Records the answer's code: 0 on success. */
    private static class Result implements HttpListener {
        /**
         * Stays null until an answer arrives, which is what the await conditions poll; success
         * stores 0 and failure stores the error code. It is volatile so a write from the answering
         * thread is visible to the polling check.
         */
        volatile Integer code;

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            code = 0;
        }

        @Override
        public void onFailure(int code, String errorMsg, RequestParams params) {
            this.code = code;
        }
    }
}
