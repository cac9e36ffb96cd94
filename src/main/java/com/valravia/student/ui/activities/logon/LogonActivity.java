/*
 * Signs the user in either with mobile number and password or with mobile number and an SMS code,
 * switched by the mode link. logon() checks the fields, sets isLogging, shows a progress dialog
 * and hands off to UserApi. The result does not come back through a callback here; it arrives as
 * an ACTION_LOGON broadcast, and onReceive acts on it only while isLogging is set. The SMS button
 * is a TimeDownButton whose click asks for a code, and a successful send starts its countdown. On
 * success MainActivity opens, carrying over any "url" extra this page was opened with.
 */
package com.valravia.student.ui.activities.logon;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.valravia.student.ui.activities.register.RegisterActivity;
import com.valravia.student.ui.viewsupport.TimeDownButton;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 登录：手机号+密码（UserApi.loginAuth），或手机号+短信验证码（sendSmsCode 类型 login_by_sms，
 * 再 loginBySMS）。结果经 UserApi 的登录回调以 ACTION_LOGON 广播到达，成功后进入主页。
 */
public class LogonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds passed to startUp, and only after the server accepts a send, so a failed send leaves
     * the button clickable at once.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private EditText mMobileEdit, mPasswordEdit, mSmsCodeEdit;
    private View mPasswordLayout, mSmsLayout;
    private TextView mSwitchModeTv;
    private TimeDownButton mSmsCodeBtn;
    /**
     * true: 验证码登录；false: 密码登录
     */
    private boolean isSmsMode;
    /**
     * 本页发起了登录请求，只处理自己发起的 ACTION_LOGON
     */
    private boolean isLogging;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logon;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        mMobileEdit = (EditText) findViewById(R.id.activity_logon_mobile);
        mPasswordEdit = (EditText) findViewById(R.id.activity_logon_password);
        mSmsCodeEdit = (EditText) findViewById(R.id.activity_logon_sms_code);
        mPasswordLayout = findViewById(R.id.activity_logon_password_layout);
        mSmsLayout = findViewById(R.id.activity_logon_sms_layout);
        mSwitchModeTv = (TextView) findViewById(R.id.activity_logon_switch_mode);
        mSmsCodeBtn = (TimeDownButton) findViewById(R.id.activity_logon_get_sms_code);

        // Only submit, register, forgot-password and the mode switch go through onClick; the SMS
        // button's click goes through the TimeDownButtonListener set in initData.
        findViewById(R.id.activity_logon_submit).setOnClickListener(this);
        findViewById(R.id.activity_logon_register).setOnClickListener(this);
        findViewById(R.id.activity_logon_forget_password).setOnClickListener(this);
        mSwitchModeTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setTitle(R.string.common_signin);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 上次登录的手机号
        String phone = AppContext.getInstance().commonSetting.getLastLogonPhone();
        // Prefill the last used number and place the cursor after it, so the user can change it or
        // go straight to the second field.
        if (!TextUtils.isEmpty(phone)) {
            mMobileEdit.setText(phone);
            mMobileEdit.setSelection(phone.length());
        }

        mSmsCodeBtn.setTimingText("重新发送" + "(%ds)");
        mSmsCodeBtn.setTimingFinishedText("重新发送");
        // onShouldTimedown and onFinishedTimedown disable and re-enable the button around the
        // countdown so a code cannot be resent meanwhile; onClick only requests a code, and the
        // countdown itself starts in sendSmsCode's success path.
        mSmsCodeBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            @Override
            public void onShouldTimedown(View v) {
                mSmsCodeBtn.setEnabled(false);
            }

            @Override
            public void onFinishedTimedown(View v) {
                mSmsCodeBtn.setEnabled(true);
            }

            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_logon_submit:
                logon();
                break;
            case R.id.activity_logon_switch_mode:
                // Switching only swaps which input block is visible; both fields keep their text,
                // and logon() reads only the field of the current mode.
                isSmsMode = !isSmsMode;
                mPasswordLayout.setVisibility(isSmsMode ? View.GONE : View.VISIBLE);
                mSmsLayout.setVisibility(isSmsMode ? View.VISIBLE : View.GONE);
                mSwitchModeTv.setText(isSmsMode ? R.string.logon_by_password : R.string.logon_by_sms);
                break;
            case R.id.activity_logon_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.activity_logon_forget_password:
                startActivity(new Intent(this, ForgetPassOneActivity.class));
                break;
        }
    }

    private void logon() {
        String mobile = mMobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号");
            return;
        }
        if (isSmsMode) {
            String code = mSmsCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShortToast(this, "请输入短信验证码");
                return;
            }
            // Set before the request so that the ACTION_LOGON broadcast this call produces passes
            // the check in onReceive.
            isLogging = true;
            showProgressDialog(false);
            UserApi.loginBySMS(mobile, code);
        } else {
            // The password is not trimmed, unlike the mobile number and the code, so leading or
            // trailing spaces are sent as typed.
            String password = mPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShortToast(this, "请输入密码");
                return;
            }
            // Same flag as the SMS path; login broadcasts from attempts not started on this page
            // are ignored while it is false.
            isLogging = true;
            showProgressDialog(false);
            UserApi.loginAuth(mobile, password, null, null);
        }
    }

    private void sendSmsCode() {
        String mobile = mMobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号");
            return;
        }
        showProgressDialog(true);
        // Both callbacks wrap their work in runOnUiThread, so the dialog, toasts and views are
        // touched on the UI thread whichever thread the HTTP layer calls back on.
        UserApi.sendSmsCode(mobile, "login_by_sms", "0", null, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showShortToast(LogonActivity.this, R.string.common_send_sms_code_success_tip);
                        // Focus moves to the code field and the countdown starts only once the
                        // server has accepted the send.
                        mSmsCodeEdit.requestFocus();
                        mSmsCodeBtn.startUp(COUNTDOWN_SECONDS);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg, RequestParams params) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showShortToast(LogonActivity.this, msg);
                    }
                });
            }
        });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Registers for ACTION_LOGON so the result of loginAuth or loginBySMS reaches onReceive.
        filter.addAction("ACTION_LOGON");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        super.onReceive(action, category, bundle);
        // isLogging is cleared first, so a second ACTION_LOGON for the same attempt does nothing;
        // failures only close the dialog and leave the page open.
        if ("ACTION_LOGON".equals(action) && isLogging) {
            isLogging = false;
            dismissProgressDialog();
            // 失败时登录回调已提示服务器的信息
            if (category == INotifyType.SUCCESS) {
                Intent intent = new Intent(this, MainActivity.class);
                // A "url" extra given to this page is forwarded to MainActivity, and finish()
                // removes the login page from the back stack.
                String url = getIntent().getStringExtra("url");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                }
                startActivity(intent);
                finish();
            }
        }
    }
}
