/*
 * Runs a two-step sign-up inside one activity. The first-step fragment reports phone and captcha
 * through onNextStep, which hides its container and shows the password panel. register then checks
 * the password and calls UserApi.studentRegister. The outcome comes back as an ACTION_LOGON
 * broadcast, which this class acts on only while isRegistering is set; success replaces the task
 * with MainActivity. Back navigation goes through onBackPressed, so step two returns to step one
 * instead of closing.
 */
package com.valravia.student.ui.activities.register;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.UserApi;
import com.valravia.student.graduate.R;
import com.valravia.student.model.CountryItem;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.activities.MainActivity;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 注册。第一步由 RegisterFirstStepFragment 完成（手机号、短信验证码、条款）；第二步设置密码，
 * UserApi.studentRegister 注册成功即登录（ACTION_LOGON），进入主页。
 */
public class RegisterActivity extends BaseActivity implements RegisterFirstStepFragment.NextStepListener {

    private RegisterFirstStepFragment mFirstStepFragment;
    private View mFirstStepContainer, mSecondStep;
    private EditText mPasswordEdit;
    private String mPhoneNum, mCaptcha;
    /**
     * 本页发起了注册请求，只处理自己发起的 ACTION_LOGON
     */
    private boolean isRegistering;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        mFirstStepContainer = findViewById(R.id.activity_register_first_step_container);
        mSecondStep = findViewById(R.id.activity_register_second_step);
        mPasswordEdit = (EditText) findViewById(R.id.activity_register_password);
        findViewById(R.id.activity_register_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The fragment is created with this activity as its NextStepListener, so finishing step
        // one calls onNextStep here.
        mFirstStepFragment = RegisterFirstStepFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_register_first_step_container, mFirstStepFragment).commit();
    }

    @Override
    public void onNextStep(CountryItem countryItem, String phoneNum, String captcha) {
        // The phone is trimmed before it is stored and later sent as stored; the captcha is kept
        // exactly as typed.
        mPhoneNum = phoneNum.trim();
        mCaptcha = captcha;
        mFirstStepContainer.setVisibility(View.GONE);
        mSecondStep.setVisibility(View.VISIBLE);
        // Reset first so the first step's title and actions are dropped before the password title
        // and back handler go in.
        navBarLayout.resetLayout();
        navBarLayout.setTitle(R.string.register_set_password);
        navBarLayout.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPasswordEdit.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // 第二步返回第一步
        if (mSecondStep.getVisibility() == View.VISIBLE) {
            mSecondStep.setVisibility(View.GONE);
            mFirstStepContainer.setVisibility(View.VISIBLE);
            navBarLayout.resetLayout();
            // After the reset, the fragment reapplies its own title setup, which restores the
            // first step's bar.
            mFirstStepFragment.initTitle(navBarLayout);
        } else {
            super.onBackPressed();
        }
    }

    private void register() {
        String password = mPasswordEdit.getText().toString();
        // Length is counted on the raw text with inclusive bounds: 5 characters is rejected, 6 and
        // 16 pass, and 17 is rejected.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showShortToast(this, "请输入6-16位密码");
            return;
        }
        // Set before the request so the resulting ACTION_LOGON is recognised as coming from this
        // page's request.
        isRegistering = true;
        showProgressDialog(false);
        UserApi.studentRegister(mPhoneNum, password, mCaptcha, "0");
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_LOGON");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        super.onReceive(action, category, bundle);
        if ("ACTION_LOGON".equals(action) && isRegistering) {
            // Cleared at once so only the first ACTION_LOGON after a request is handled here.
            isRegistering = false;
            dismissProgressDialog();
            // 失败时登录回调已提示服务器的信息
            if (category == INotifyType.SUCCESS) {
                Intent intent = new Intent(this, MainActivity.class);
                // Clearing the task removes this screen and anything under it, so back from the
                // main screen does not return to sign-up.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }
}
