/*
 * Settings screen that wires its rows to other screens and dialogs and holds two switches. The
 * no-disturb switch is server-backed: a tap records the target state in isOpen, shows a progress
 * dialog and sends an update. onReceive applies that state to the switch and the local user
 * setting only when ACTION_SETTING_UPDATE_NO_DISTURB reports success. The mobile-download switch
 * is local: turning it off saves at once, and turning it on waits for a confirm dialog. The
 * offline definition label is read from the common setting in initData and read again whenever
 * ACTION_SETTING_UPDATE_DEFINITION arrives.
 */
package com.valravia.student.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.player.sdk.manager.MediaResource;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.UserManager;
import com.valravia.student.model.SpinnerModel;
import com.valravia.student.ui.activities.logon.BindSocialActivity;
import com.valravia.student.ui.activities.logon.ForgetPassOneActivity;
import com.valravia.student.ui.activities.my.EditActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.SwitchImageView;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handles taps on the no-disturb switch. Here open is the state before the tap, so the
     * requested value is its opposite: open true sends 0 and open false sends 1. The click does
     * not call setOpen, so the visible state changes only in onReceive after the server answers.
     */
    private SwitchImageView.OnCheckedChangeListener mSmsCheckedChangeListener = new SwitchImageView.OnCheckedChangeListener() {

        @Override
        public boolean click(boolean open) {
            // Stored before the request is sent so that onReceive knows which state to apply once
            // the update succeeds.
            isOpen = !open;

            showProgressDialog(true);
            UserManager.getInstance().updateNoDisturb(open ? 0 : 1);
            return true;
        }

        @Override
        public void after(boolean flag) {
        }
    };

    /**
     * Handles the mobile-download switch. With open true (currently on) it switches off and saves
     * false at once. With open false it only asks, and the switch and the setting become true only
     * when confirm is pressed.
     */
    private SwitchImageView.OnCheckedChangeListener mMobileDownloadCheckedChangeListener = new SwitchImageView.OnCheckedChangeListener() {

        @Override
        public boolean click(boolean open) {
            if (open) {
                mMobileDownloadSwitch.setOpen(!open);
                AppContext.getInstance().commonSetting.setOfflineMobileDownload(!open);
            } else {
                AlertDialog dialog = new AlertDialog(SettingActivity.this, 0);
                dialog.setContentText(getString(R.string.setting_offline_allow_mobile_download_tip));

                dialog.setCanceledOnTouchOutsidePanel(true);
                dialog.setCancelable(true);
                dialog.setCancelText(getString(R.string.common_cancel));
                dialog.setConfirmText(getString(R.string.common_conform_sure));

                dialog.setConfirmClickListener(new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        AppContext.getInstance().commonSetting.setOfflineMobileDownload(!open);
                        mMobileDownloadSwitch.setOpen(!open);
                    }
                });
                dialog.show();
            }
            return true;
        }


        // Publishes flag under the "flag" key as a NOTIFY broadcast on
        // ACTION_SETTING_UPDATE_MOBILE_DOWNLOAD.
        @Override
        public void after(boolean flag) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag", flag);
            AppContext.getBroadcast().sendBroadcast("ACTION_SETTING_UPDATE_MOBILE_DOWNLOAD", INotifyType.NOTIFY, bundle);
        }
    };

    private SwitchImageView mSmsSwitch, mMobileDownloadSwitch;
    private TextView mSmsSwitchTip, mDefinition;
    /**
     * Holds the target no-disturb state of the request in flight. It is written in the switch
     * click and read in onReceive.
     */
    private boolean isOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initBundleExtra() {

    }

    /**
     * Binds each clickable row to onClick and attaches both switch listeners. initData uses the
     * views found here, so they must be bound before it runs.
     */
    @Override
    protected void findViewById() {
        findViewById(R.id.activity_setting_modify_password_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_bind_social_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_service_line_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_about_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_sign_out).setOnClickListener(this);
        findViewById(R.id.activity_setting_offline_definition_layout).setOnClickListener(this);
        mDefinition = (TextView) findViewById(R.id.activity_setting_offline_definition_text);
        mSmsSwitchTip = (TextView) findViewById(R.id.activity_setting_sms_switch_tip);
        mSmsSwitch = (SwitchImageView) findViewById(R.id.activity_setting_sms_switch);
        mMobileDownloadSwitch = (SwitchImageView) findViewById(R.id.activity_setting_offline_mobile_download_switch);

        mSmsSwitch.setOnCheckedChangeListener(mSmsCheckedChangeListener);
        mMobileDownloadSwitch.setOnCheckedChangeListener(mMobileDownloadCheckedChangeListener);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(getString(R.string.common_setting));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // A stored noDisturb of 1 shows the switch as on, and any other value shows it as off.
        updateSmsSwitch(AppContext.getInstance().userSetting.getNoDisturb() == 1);
        mDefinition.setText(getDefinitionText());
        mMobileDownloadSwitch.setOpen(AppContext.getInstance().commonSetting.getOfflineMobileDownload());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_modify_password_layout:
                Intent findPassIntent = new Intent(SettingActivity.this, ForgetPassOneActivity.class);
                findPassIntent.putExtra("title", getString(R.string.common_modify_password));
                startActivity(findPassIntent);
                break;

            case R.id.activity_setting_bind_social_layout:
                Intent bindSocialIntent = new Intent(SettingActivity.this, BindSocialActivity.class);
                bindSocialIntent.putExtra("title", getString(R.string.common_bind_social));
                startActivity(bindSocialIntent);
                break;

            // Opens the edit screen with one option per quality. The label on this screen is
            // refreshed when ACTION_SETTING_UPDATE_DEFINITION arrives.
            case R.id.activity_setting_offline_definition_layout:
                ActivityJumper.intoEdit(this, "缓存清晰度", null, getDefinitionList(), EditActivity.EditCategory.definition);
                break;

            case R.id.activity_setting_service_line_layout:
                AlertDialog dialog = new AlertDialog(this, 0).setTitleText(getString(R.string.setting_service_line_number));
                dialog.setCanceledOnTouchOutsidePanel(true);
                dialog.setCancelable(true);
                dialog.setCancelText(getString(R.string.common_cancel));
                dialog.setConfirmText(getString(R.string.setting_service_live_confirm));

                dialog.setConfirmClickListener(new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        // ACTION_CALL starts the call directly instead of opening the dialer, and
                        // it runs only after the user confirms.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01000000000"));
                        startActivity(intent);
                    }
                });
                dialog.show();
                break;

            case R.id.activity_setting_about_layout:
                ActivityJumper.intoAbout(this);
                break;

            // onLogoff runs only from the confirm button of this dialog.
            case R.id.activity_setting_sign_out:
                new AlertDialog(this, 3)
                        .setTitleText("退出登录")
                        .setContentText("确定要退出登录吗？")
                        .setCancelText(getString(R.string.dialog_cancel))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                AppContext.getInstance().onLogoff(false);
                            }
                        }).show();
                break;
        }
    }

    /**
     * Subscribes to the no-disturb result and to definition changes, and onReceive handles both.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_SETTING_UPDATE_NO_DISTURB");
        filter.addAction("ACTION_SETTING_UPDATE_DEFINITION");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // On success the switch and the stored noDisturb follow isOpen, with true stored as 1. On
        // failure the message from the bundle is toasted and both stay as they were. The progress
        // dialog opened by the click is dismissed in either case.
        if ("ACTION_SETTING_UPDATE_NO_DISTURB".equals(action)) {
            if (type == INotifyType.SUCCESS) {
                updateSmsSwitch(isOpen);
                AppContext.getInstance().userSetting.setNoDisturb(isOpen ? 1 : 0);
            } else {
                String message = bundle.getString("message");
                ToastUtils.showShortToast(this, message);
            }
            dismissProgressDialog();
        } else if ("ACTION_SETTING_UPDATE_DEFINITION".equals(action)) {
            mDefinition.setText(getDefinitionText());
        }
    }

    /**
     * Sets the switch and picks the tip text: setting_sms_tip_close when on, and
     * setting_sms_tip_open when off.
     */
    private void updateSmsSwitch(boolean flag) {
        mSmsSwitch.setOpen(flag);
        if (flag) {
            mSmsSwitchTip.setText(R.string.setting_sms_tip_close);
        } else {
            mSmsSwitchTip.setText(R.string.setting_sms_tip_open);
        }
    }

    /**
     * Maps the stored definition value to a quality title by comparing it with each quality's
     * hardware value, skipping UNCERTAINTY. The first match wins, and the fallback text stays if
     * none matches.
     */
    private String getDefinitionText() {
        int offlineDefinition = AppContext.getInstance().commonSetting.getOfflineDownloadDefinition();
        String definitionText = "未知";
        for (MediaResource.Quality quality : MediaResource.Quality.values()) {
            if (quality != MediaResource.Quality.UNCERTAINTY && offlineDefinition == quality.getValueForHardware()) {
                definitionText = quality.getTitle();
                break;
            }
        }

        return definitionText;
    }

    /**
     * Builds the choices for the edit screen in enum order, leaving out UNCERTAINTY. Each item
     * carries the quality title and its hardware value as a string. It is marked selected when
     * that value equals the stored one.
     */
    private ArrayList<SpinnerModel> getDefinitionList() {
        ArrayList<SpinnerModel> models = new ArrayList<SpinnerModel>();
        int offlineDefinition = AppContext.getInstance().commonSetting.getOfflineDownloadDefinition();
        for (MediaResource.Quality quality : MediaResource.Quality.values()) {
            if (quality != MediaResource.Quality.UNCERTAINTY) {
                SpinnerModel model = new SpinnerModel();
                model.isSelected = (offlineDefinition == quality.getValueForHardware());
                model.name = quality.getTitle();
                model.value = String.valueOf(quality.getValueForHardware());
                models.add(model);
            }
        }

        return models;
    }
}
