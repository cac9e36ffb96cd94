/*
 * Shows a static about screen: the nav bar gets a back arrow and a title, and the version line is
 * filled once from AppConfig.APP_VERSION_NAME.
 */
package com.valravia.student.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.valravia.student.application.AppConfig;
import com.valravia.student.graduate.R;
import com.common.lib.navigation.NavBarLayout;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

    private TextView mVersionView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mVersionView = (TextView) findViewById(R.id.activity_about_version);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.about_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs after findViewById in BaseActivity.onCreate, so mVersionView is already bound; the
        // version name fills the format string's argument.
        mVersionView.setText(getString(R.string.about_version, AppConfig.APP_VERSION_NAME));
    }
}
