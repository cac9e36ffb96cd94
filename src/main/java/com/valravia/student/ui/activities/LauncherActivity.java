/*
 * Splash screen that waits for app initialization and then moves on after a short delay. It opens
 * the guide on first start, the main screen when the user is logged in, or the logon screen
 * otherwise, and then closes itself. If initialization has already finished when data is set up,
 * it waits 1000 ms; otherwise it waits for the initialization-complete broadcast and then 200 ms.
 * A url extra it was started with is passed on to the next screen.
 */
package com.valravia.student.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valravia.player.sdk.manager.MediaResource;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.common.lib.navigation.NavBarLayout;

public class LauncherActivity extends BaseActivity implements View.OnClickListener{

    /** The pending move to the next screen, dropped when this screen is destroyed. */
    private Runnable mNextScreen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When initialization is not yet done, nothing is scheduled here, and the broadcast
        // handled in onReceive starts the timer instead.
        if (AppContext.getInstance().initializeComplete) {
            initView(1000);
        }
    }

    /**
     * 跳转到下一个页面
     */
    private void initView(long delayMillis){

        mNextScreen = new Runnable() {

            @Override
            public void run() {
                String url = getIntent().getStringExtra("url");
                Intent intent;
                // Marking the first start before leaving makes the next launch skip the guide.
                // This branch also stores HD2 as the default offline download quality.
                if (AppContext.getInstance().commonSetting.isFirstStart()) {
                    AppContext.getInstance().commonSetting.setFirstStart(1);
                    AppContext.getInstance().commonSetting.setOfflineDownloadDefinition(MediaResource.Quality.HD2.getValueForHardware());
                    intent = new Intent(LauncherActivity.this, GuideActivity.class);
                } else {
                    if (AppContext.getInstance().isLogon()) {
                        intent = new Intent(LauncherActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(LauncherActivity.this, LogonActivity.class);
                    }
                }
                // An empty or missing url is not forwarded.
                if(!TextUtils.isEmpty(url)){
                    intent.putExtra("url", url);
                    Log.e("s_tag","LauncherActivity url=" + url);
                }
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                startActivity(intent);
                finish();
            }
        };
        AppContext.getInstance().handler.postDelayed(mNextScreen, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed before the delay ends (a recreated one posts its own) moves nowhere.
        AppContext.getInstance().handler.removeCallbacks(mNextScreen);
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.hide();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Back is consumed so the splash cannot be closed while it waits; all other keys go to the
     * parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        // Subscribes to the broadcast that starts navigation when initialization completes after
        // this screen has opened.
        intentFilter.addAction("ACTION_APP_INITIALIZE_COMPLETE");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        if (action.equals("ACTION_APP_INITIALIZE_COMPLETE")){
            initView(200);
        }
        super.onReceive(action,category,bundle);
    }

}
