/*
 * A one-screen guide with the nav bar hidden and nothing loaded; its single button leads to the
 * login screen.
 */
package com.valravia.student.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.common.lib.navigation.NavBarLayout;

/**
 * 首次启动的引导页，点击进入登录页；LauncherActivity 转来的 "url" 继续带给登录页。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        findViewById(R.id.activity_guide_enter).setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.hide();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, LogonActivity.class);
        // The link is forwarded only when non-empty, so the login screen gets no "url" extra
        // rather than an empty one.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        startActivity(intent);
        // Finished after starting login, so pressing back there does not return to the guide.
        finish();
    }
}
