/*
 * Builds the home tab from a HomePageResult: a banner carousel, a category row, a scrolling
 * headline, a dynamics panel and one panel per teacher block. init shows the cached result from
 * user settings at once, or a progress view if there is none, and then requests a fresh copy and
 * an update check. Each listener returns early once the fragment is detached and moves to the UI
 * thread. A fresh result replaces both the shown content and the cache, while a failure shows a
 * retry view only when nothing has been shown yet. The banner auto-turns between onResume and
 * onPause, and successful follow changes trigger a refetch.
 */
package com.valravia.student.ui.activities.tab;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.CommonApi;
import com.valravia.student.application.AppConfig;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.HomePageResult;
import com.valravia.student.model.VersionModel;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.CustomerBannerView;
import com.valravia.student.ui.viewsupport.DynamicPanelLayout;
import com.valravia.student.ui.viewsupport.EmptyView;
import com.valravia.student.ui.viewsupport.ScrollTextView;
import com.valravia.student.ui.viewsupport.SubjectLayout;
import com.valravia.student.ui.viewsupport.SubjectPanelLayout;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainFragment extends BaseFragment {

    private ScrollTextView newsTextView;
    private CustomerBannerView mBanner;
    private LinearLayout panelContainerLayout;
    private DynamicPanelLayout dynamicPanelLayout;
    private EmptyView emptyView;
    /**
     * Holds the last home page shown, from cache or network. It stays null only while nothing has
     * been displayed, which is what the failure handler checks.
     */
    private HomePageResult result;
    private SubjectLayout subjectLayout;
    /**
     * Holds the version string from the latest update check. updateListener writes it, and the
     * dialog buttons read it later to save the version the user chose not to be reminded about.
     */
    private String serverV;

    /**
     * Auto-turn interval passed to the banner, in milliseconds.
     */
    public static final int BANNER_TURNING_TIME = 5000;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        // The banner is created in code and added to the placeholder layout, filling it in both
        // directions.
        mBanner = new CustomerBannerView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        ((LinearLayout) parentView.findViewById(R.id.fragment_main_banner_layout))
                .addView(mBanner, layoutParams);

        subjectLayout = (SubjectLayout) parentView.findViewById(R.id.fragment_main_banner_subject);
        panelContainerLayout = (LinearLayout) parentView.findViewById(R.id.fragment_main_subject_panel_container);
        newsTextView = (ScrollTextView) parentView.findViewById(R.id.fragment_news_text);
        dynamicPanelLayout = (DynamicPanelLayout) parentView.findViewById(R.id.fragment_mian_dynamic);
        emptyView = (EmptyView) parentView.findViewById(R.id.layout_empty_view);
        emptyView.hide();
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setTitle("首页");
        navBarLayout.setNavBarMenuListener(new MainMenuListener(getActivity()));
    }

    @Override
    public boolean needInitTitle() {
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The cached copy lets the page render before the network reply arrives. Assigning it to
        // the field also means a later failed fetch leaves this content in place instead of
        // showing the empty view.
        result = AppContext.getInstance().userSetting.getHomePage();
        if (result != null) {
            initView(result);
        } else {
            emptyView.showProgress();
        }

        // Both requests run asynchronously. Their order doesn't matter, since each listener
        // updates separate UI.
        CommonApi.getUpdate(updateListener);
        CommonApi.getHomePage(homePageListener);
    }

    public void initView(final HomePageResult result) {
        // This runs again on every successful refresh. Each section therefore sets its own
        // visibility, and the teacher panels are cleared before they are rebuilt.
        mBanner.init(1, result.banner_list, imageClickListener);
        // With zero or one image, swiping is switched off. startTurning likewise auto-turns only
        // when there is more than one image.
        if (result.banner_list.size() <= 1) {
            mBanner.getBanner().setManualPageable(false);
        } else {
            mBanner.getBanner().setManualPageable(true);
        }
        subjectLayout.setData(result.category);

        // 头条
        if (result.head_news.list != null && result.head_news.list.size() > 0) {
            newsTextView.setFocusItem(result.head_news, false);
        } else {
            newsTextView.setVisibility(View.GONE);
        }

        // 动态
        if (result.dynamics != null && result.dynamics.list != null && result.dynamics.list.size() > 0) {
            dynamicPanelLayout.setName(result.dynamics.title);
            dynamicPanelLayout.setVisibility(View.VISIBLE);
            dynamicPanelLayout.setData(result.dynamics.list);
            dynamicPanelLayout.setNameUrl(result.dynamics.url);
        } else {
            dynamicPanelLayout.setVisibility(View.GONE);
        }
        //名师板块
        panelContainerLayout.removeAllViews();
        for (int i = 0; i < result.teacher_block.size(); i++) {
            SubjectPanelLayout panelLayout = new SubjectPanelLayout(getActivity());
            panelLayout.setData(result.teacher_block.get(i));
            panelContainerLayout.addView(panelLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTurning();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTurning();
    }

    private HttpListener homePageListener = new HttpListener() {
        @Override
        public void onSucceed(final HttpResponse result, RequestParams params) {
            // isAdded guards getActivity, which can be null if the fragment is detached before the
            // response arrives.
            if (!isAdded()) {
                return;
            }
            // The HTTP callback may run off the main thread, so views are touched only through
            // runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.hide();
                    HomePageResult homePageResult = result.getResult(HomePageResult.class);
                    // Content shown: a later failed refresh keeps it.
                    MainFragment.this.result = homePageResult;
                    AppContext.getInstance().userSetting.setHomePage(homePageResult);
                    initView(homePageResult);
                }
            });
        }

        @Override
        public void onFailure(int reason, String msg, RequestParams params) {
            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only when nothing is on screen does a failure switch to the empty view with
                    // a reload button. Otherwise the failure has no visible effect.
                    if (MainFragment.this.result == null) {
                        emptyView.showEmpty();
                        emptyView.setEmptyLayoutInstructionText("无法获取数据");
                        emptyView.setEmptyLayoutButtonText("重新加载");
                        emptyView.setOnButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry reuses the same listener, so its success or failure is
                                // handled exactly like the first request.
                                CommonApi.getHomePage(homePageListener);
                                emptyView.showProgress();
                            }
                        });
                    }
                }
            });
        }
    };

    private HttpListener updateListener = new HttpListener() {
        @Override
        public void onSucceed(final HttpResponse result, RequestParams params) {
            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VersionModel vm = result.getResult(VersionModel.class);
                    serverV = vm.android_version;
                    String localV = AppConfig.APP_VERSION_NAME;

                    // The prompt appears only when the server version is newer than the installed
                    // one. If the user earlier saved a version not to be reminded about, the
                    // server version must also be newer than that one. Example: server 2.10, local
                    // 2.9 and stored 2.10 give true and then false, so no dialog is shown.
                    if (compareStr(serverV, localV)) {
                        String spV = AppContext.getInstance().commonSetting.getUpdate();
                        if (spV != null) {
                            if (compareStr(serverV, spV)) {
                                showDialog(vm.android_message);
                            }
                        } else {
                            showDialog(vm.android_message);
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(int reason, String msg, RequestParams params) {
        }
    };

    /**
     * Returns true only when major is a strictly newer dotted version than minor. Each segment is
     * compared as an integer, so 2.10 beats 2.9, and an empty or null argument gives false.
     * Example: 1.2 against 1.2.1 matches on both shared segments and then returns false, because
     * major has fewer parts.
     */
    public boolean compareStr(String major, String minor) {
        if (TextUtils.isEmpty(major) || TextUtils.isEmpty(minor)) {
            return false;
        }
        String[] majorStr = major.split("\\.");
        String[] minorStr = minor.split("\\.");
        int majorLength = majorStr.length;
        int minorLength = minorStr.length;
        for (int i = 0; i < majorLength && i < minorLength; i++) {
            if (Integer.parseInt(majorStr[i]) > Integer.parseInt(minorStr[i])) {
                return true;
            }
            if (Integer.parseInt(majorStr[i]) < Integer.parseInt(minorStr[i])) {
                return false;
            }
        }
        // equal common prefix: the longer version counts as newer
        return majorLength > minorLength;
    }

    public void showDialog(String message) {
        // With no server message, a default prompt is used and the dialog has no title. A server
        // message gets the update-reminder title.
        String title = null;
        if (TextUtils.isEmpty(message)) {
            message = "发现新版本,是否更新?";
        } else {
            title = "更新提醒";
        }
        AlertDialog dialog = new AlertDialog(getActivity(), 0);
        dialog.setTitleText(title);
        dialog.setContentGravity(Gravity.LEFT);
        dialog.setContentText(message);
        dialog.setCancelable(true);
        dialog.setCancelText(getString(R.string.common_cancel));
        dialog.setConfirmText("更新");
        // This shows the don't-remind checkbox. If it is checked, either button saves serverV, and
        // the next update check compares against that saved value.
        dialog.showNoTip(true);
        dialog.setCanceledOnTouchOutsidePanel(true);
        dialog.setConfirmClickListener(new AlertDialog.OnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                if (alertDialog.isNoTipChecked()) {
                    AppContext.getInstance().commonSetting.setUpdate(serverV);
                }
                // Opening the download page through ACTION_VIEW throws if no app can handle it,
                // and the catch turns that into a toast.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://app.example/download/app");
                    intent.setData(content_url);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showShortToast(getActivity(), "手机未安装浏览器");
                }
            }
        });
        dialog.setCancelClickListener(new AlertDialog.OnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                if (alertDialog.isNoTipChecked()) {
                    AppContext.getInstance().commonSetting.setUpdate(serverV);
                }
            }
        });
        dialog.show();
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Each banner view carries its model under banner_view_tag_data, and the model's link
            // is handed to ActionUtil for navigation.
            CustomerBannerView.BaseBannerModel data = (CustomerBannerView.BaseBannerModel) view.getTag(R.id.banner_view_tag_data);
            ActionUtil.sendToTarget(getActivity(), data.getLink());
            MobclickAgent.onEvent(getActivity(), "HomePageTab_BannerClick");
        }
    };


    public void startTurning() {
        // Stopping first keeps repeated onResume calls from starting a second turning cycle. It
        // also leaves the indicator hidden when there is one image or fewer.
        stopTurning();

        List imageList = mBanner.getImageList();
        if (imageList != null && imageList.size() > 1) {
            mBanner.setIndicatorVisible(true);
            mBanner.startTurning(BANNER_TURNING_TIME);
        }
    }

    public void stopTurning() {
        mBanner.setIndicatorVisible(false);
        mBanner.stopTurning();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);

        filter.addAction("ACTION_ADD_FOLLOW");
        filter.addAction("ACTION_DELETE_FOLLOW");
    }

    @Override
    public void onReceive(String action, int actionType, Bundle extras) {
        super.onReceive(action, actionType, extras);

        // After a successful follow or unfollow, the whole home page is fetched again and redrawn
        // through homePageListener.
        if ("ACTION_ADD_FOLLOW".equals(action) || "ACTION_DELETE_FOLLOW".equals(action)) {
            if (INotifyType.SUCCESS == actionType) {
                CommonApi.getHomePage(homePageListener);
            }
        }
    }
}
