/*
 * Shows the signed-in user's nickname, avatar and mobile number from AppContext. It also routes
 * taps on the info, exam, order, follow, collection, offline-cache, exchange and settings rows to
 * their screens. createView registers this fragment as the click listener for all eight rows and
 * finds the three profile views, which init then fills. A user-info update broadcast that reports
 * success refills the same views.
 */
package com.valravia.student.ui.activities.tab;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ActivityHelper;
import com.valravia.student.graduate.R;
import com.valravia.student.model.UserAccount;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.activities.my.ExchangeCodeActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.navigation.NavBarLayout;
import com.umeng.analytics.MobclickAgent;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The three profile views are assigned in createView and read by refreshUserInfo, so that
     * method must not run before createView.
     */
    private NetworkImageView mPortrait;
    private TextView mNickname;
    private TextView mMobile;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        // Every row shares this listener, and onClick tells them apart by view id.
        parentView.findViewById(R.id.fragment_my_info_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_exam_info_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_order_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_concern_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_collect_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_offline_cache).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_exchange_layout).setOnClickListener(this);
        parentView.findViewById(R.id.fragment_my_setting_layout).setOnClickListener(this);

        mPortrait = (NetworkImageView) parentView.findViewById(R.id.fragment_my_portrait);
        mMobile = (TextView) parentView.findViewById(R.id.fragment_my_mobile);
        mNickname = (TextView) parentView.findViewById(R.id.fragment_my_nickname);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        refreshUserInfo();
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setTitle(getString(R.string.common_my));
        navBarLayout.setNavBarMenuListener(new MainMenuListener(getActivity()));
    }

    @Override
    public boolean needInitTitle() {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Most rows start their screen inside the switch; only the exchange row leaves an Intent
        // for the code after it. The exam-info row is the one case that logs no analytics event.
        switch (v.getId()) {
            case R.id.fragment_my_info_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_PersonalDataClick");
                ActivityJumper.intoPersonalInfo(getActivity());
                break;
            case R.id.fragment_my_exam_info_layout:
                ActivityJumper.intoExamInfo(getActivity());
                break;
            case R.id.fragment_my_order_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_MyOrderClick");
                ActivityJumper.intoOrderList(getActivity());
                break;
            case R.id.fragment_my_concern_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_MyFollowClick");
                getActivity().startActivity(ActivityHelper.getFollowIntent(getActivity()));
                break;
            case R.id.fragment_my_collect_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_MyCollectClick");
                getActivity().startActivity(ActivityHelper.getCollectionIntent(getActivity()));
                break;
            case R.id.fragment_my_offline_cache:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_LessonDownload");
                ActivityJumper.intoOfflineCourse(getContext());
                break;
            case R.id.fragment_my_exchange_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_ExchangeCollectClick");
                intent = new Intent(getActivity(), ExchangeCodeActivity.class);
                break;
            case R.id.fragment_my_setting_layout:
                MobclickAgent.onEvent(getActivity(), "PageMineTab_SettingsClick");
                ActivityJumper.intoSetting(getActivity());
                break;
        }
        // intent is null for every id except the exchange row, so other rows start nothing here.
        if (intent != null) {
            getActivity().startActivity(intent);
        }
    }


    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Registers the user-info update action that onReceive reacts to.
        filter.addAction("ACTION_USER_UPDATE_INFO");
    }

    @Override
    public void onReceive(String action, int actionType, Bundle extras) {
        if ("ACTION_USER_UPDATE_INFO".equals(action)) {
            // Refreshes only on a successful update; other action types leave the shown data
            // unchanged.
            if (INotifyType.SUCCESS == actionType) {
                refreshUserInfo();
            }
        }
    }

    /**
     * Reads the current account from AppContext each time, so a successful update broadcast shows
     * the new values.
     */
    private void refreshUserInfo() {
        UserAccount user = AppContext.getInstance().userAccount;
        mNickname.setText(user.nickname);
        mPortrait.setImageUrl(user.avatar);
        mMobile.setText(user.mobileNumber);
    }
}
