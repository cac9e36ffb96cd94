/*
 * Runs a two-step password reset. In step one, a code is sent to the phone number and then
 * verified. Once verification succeeds, the mobile and code are kept in mMobile and mCaptcha and
 * the step-two view replaces step one. resetPassword submits those stored values with the new
 * password. The submit button only becomes visible after verification, so mMobile and mCaptcha are
 * set before it can be used.
 */
package com.valravia.student.ui.activities.logon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.TimeDownButton;
import com.common.lib.http.HttpResponse;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 找回密码 / 修改密码：发送验证码，验证后设置新密码。设置页以 "title" 传入"修改密码"。
 */
public class ForgetPassOneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The countdown length, started only after the server accepts the send request.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private String mTitle;
    private EditText mMobileEdit, mCodeEdit, mPasswordEdit;
    private View mStepOne, mStepTwo;
    private TimeDownButton mCodeBtn;
    /**
     * 验证通过的手机号与验证码，重置密码时再次提交
     */
    private String mMobile, mCaptcha;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pass_one;
    }

    @Override
    protected void initBundleExtra() {
        mTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.forget_password);
        }
    }

    @Override
    protected void findViewById() {
        mMobileEdit = (EditText) findViewById(R.id.activity_forget_pass_mobile);
        mCodeEdit = (EditText) findViewById(R.id.activity_forget_pass_code);
        mPasswordEdit = (EditText) findViewById(R.id.activity_forget_pass_password);
        mStepOne = findViewById(R.id.activity_forget_pass_step_one);
        mStepTwo = findViewById(R.id.activity_forget_pass_step_two);
        mCodeBtn = (TimeDownButton) findViewById(R.id.activity_forget_pass_get_code);
        findViewById(R.id.activity_forget_pass_next).setOnClickListener(this);
        findViewById(R.id.activity_forget_pass_submit).setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(mTitle);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 已登录（从设置进入）时填入当前手机号
        if (AppContext.getInstance().userAccount != null
                && !TextUtils.isEmpty(AppContext.getInstance().userAccount.mobileNumber)) {
            mMobileEdit.setText(AppContext.getInstance().userAccount.mobileNumber);
        } else if (!TextUtils.isEmpty(AppContext.getInstance().commonSetting.getLastLogonPhone())) {
            mMobileEdit.setText(AppContext.getInstance().commonSetting.getLastLogonPhone());
        }
        // The timing text holds a %d placeholder for the seconds left.
        mCodeBtn.setTimingText("重新发送" + "(%ds)");
        mCodeBtn.setTimingFinishedText("重新发送");
        mCodeBtn.setTimeDownListener(new TimeDownButton.TimeDownButtonListener() {
            @Override
            public void onShouldTimedown(View v) {
                // The button stays disabled while counting down and is enabled again when the
                // count ends.
                mCodeBtn.setEnabled(false);
            }

            @Override
            public void onFinishedTimedown(View v) {
                mCodeBtn.setEnabled(true);
            }

            @Override
            public void onClick(View v) {
                // The countdown starts only in the success callback of sendCaptcha, so a failed
                // send leaves the button usable.
                sendCaptcha();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_forget_pass_next:
                verifyCaptcha();
                break;
            case R.id.activity_forget_pass_submit:
                resetPassword();
                break;
        }
    }

    private void sendCaptcha() {
        // Only emptiness is checked after trimming; the number's format is left to the server.
        final String mobile = mMobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号");
            return;
        }
        showProgressDialog(true);
        UserApi.sendForgetPassCaptcha(mobile, new UiListener(ForgetPassOneActivity.this) {
            @Override
            void onSucceed(HttpResponse result) {
                ToastUtils.showShortToast(ForgetPassOneActivity.this, R.string.common_send_sms_code_success_tip);
                mCodeEdit.requestFocus();
                mCodeBtn.startUp(COUNTDOWN_SECONDS);
            }
        });
    }

    private void verifyCaptcha() {
        final String mobile = mMobileEdit.getText().toString().trim();
        final String captcha = mCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.showShortToast(this, "请输入短信验证码");
            return;
        }
        showProgressDialog(true);
        UserApi.verifyForgetPassCaptcha(mobile, captcha, new UiListener(ForgetPassOneActivity.this) {
            @Override
            void onSucceed(HttpResponse result) {
                // Keeps the values that were actually verified; the step-one fields are hidden
                // from here on.
                mMobile = mobile;
                mCaptcha = captcha;
                // Stops the countdown, since its button is no longer shown.
                mCodeBtn.cancelTimedown();
                mStepOne.setVisibility(View.GONE);
                mStepTwo.setVisibility(View.VISIBLE);
                mPasswordEdit.requestFocus();
            }
        });
    }

    private void resetPassword() {
        String password = mPasswordEdit.getText().toString();
        // The untrimmed length counts, spaces included. For example, a five-character entry is
        // rejected, while six and sixteen characters pass.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showShortToast(this, "请输入6-16位密码");
            return;
        }
        showProgressDialog(true);
        // Sends the mobile and code kept at verification, not the current field contents.
        UserApi.modifyPassword(mMobile, password, mCaptcha, new UiListener(ForgetPassOneActivity.this) {
            @Override
            void onSucceed(HttpResponse result) {
                ToastUtils.showShortToast(ForgetPassOneActivity.this, "密码设置成功");
                finish();
            }
        });
    }
}
