/*
 * initData builds one row per entry of TYPES and keeps each row's action label in mActionViews at
 * the same index. mBound holds the socialite_type strings that are currently bound, and
 * refreshRows redraws every label from it. The server load, a bind and an unbind each update
 * mBound first and then call refreshRows, so the set is the only source of row state. Tapping a
 * row chooses the unbind confirmation or the social authorization depending on whether its type is
 * in the set.
 */
package com.valravia.student.ui.activities.logon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.social.signin.SocialSignIn;
import com.valravia.student.api.BindApi;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.http.HttpResponse;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 绑定社交账号：BindApi.getBoundInfo 返回已绑定的账号（result.list，每项含 socialite_type），每一行可绑定
 * （社交登录授权后 BindApi.bindSns）或解除绑定（BindApi.unBindSns）。
 */
public class BindSocialActivity extends BaseActivity {

    /**
     * socialite_type 与显示名称，顺序即行的顺序
     */
    private static final String[] TYPES = {"weixin", "qq", "weibo"};
    /**
     * Must match TYPES in length and order, since index i of both arrays describes the same row.
     */
    private static final String[] NAMES = {"微信", "QQ", "新浪微博"};

    private String mTitle;
    private ViewGroup mContainer;
    /**
     * Sized from TYPES and filled in initData; refreshRows relies on every slot having been set.
     */
    private TextView[] mActionViews = new TextView[TYPES.length];
    /**
     * Holds socialite_type strings; membership decides whether a row offers bind or unbind.
     */
    private final Set<String> mBound = new HashSet<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_social;
    }

    @Override
    protected void initBundleExtra() {
        mTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.common_bind_social);
        }
    }

    @Override
    protected void findViewById() {
        mContainer = (ViewGroup) findViewById(R.id.activity_bind_social_container);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(mTitle);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TYPES.length; i++) {
            View row = inflater.inflate(R.layout.item_bind_social, mContainer, false);
            ((TextView) row.findViewById(R.id.item_bind_social_name)).setText(NAMES[i]);
            mActionViews[i] = (TextView) row.findViewById(R.id.item_bind_social_action);
            // A final copy of the loop index, for the anonymous listener.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(index);
                }
            });
            mContainer.addView(row);
        }
        // First drawn with an empty set, so every row shows bind until the server answers.
        refreshRows();
        showProgressDialog(true);
        BindApi.getBoundInfo(new UiListener(BindSocialActivity.this) {
            @Override
            void onSucceed(HttpResponse result) {
                // Replaces the local state with the server's list rather than merging with it.
                mBound.clear();
                JSONObject json = result.getResultJSONObject();
                // A missing result object or list leaves the set empty, so every row shows bind.
                JSONArray list = json == null ? null : json.getJSONArray("list");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Types outside TYPES are still added, but no row displays them.
                        mBound.add(list.getJSONObject(i).getString("socialite_type"));
                    }
                }
                refreshRows();
            }
        });
    }

    private void refreshRows() {
        for (int i = 0; i < TYPES.length; i++) {
            boolean bound = mBound.contains(TYPES[i]);
            mActionViews[i].setText(bound ? R.string.bind_social_unbind : R.string.bind_social_bind);
            mActionViews[i].setTextColor(getResources().getColor(bound ? R.color.gray : R.color.ns_blue));
        }
    }

    private void onRowClick(int index) {
        final String type = TYPES[index];
        if (mBound.contains(type)) {
            new AlertDialog(this, 0)
                    .setContentText("确定解除" + NAMES[index] + "绑定吗？")
                    .setCancelText(getString(R.string.dialog_cancel))
                    .setConfirmText(getString(R.string.dialog_ok))
                    .setConfirmClickListener(new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(AlertDialog alertDialog) {
                            showProgressDialog(true);
                            BindApi.unBindSns(new UiListener(BindSocialActivity.this) {
                                @Override
                                void onSucceed(HttpResponse result) {
                                    // Only the local set changes; the bound list is not reloaded.
                                    mBound.remove(type);
                                    refreshRows();
                                    ToastUtils.showShortToast(BindSocialActivity.this, "已解除绑定");
                                }
                            }, type);
                        }
                    }).show();
        } else {
            SocialSignIn.authorize(this, type, new SocialSignIn.Callback() {
                @Override
                public void onComplete(String type, String openId, String accessToken) {
                    // Inside this callback, type refers to the callback's parameter, which shadows
                    // the row's type. Both bindSns and mBound.add use the value reported by the
                    // sign-in.
                    showProgressDialog(true);
                    BindApi.bindSns(new UiListener(BindSocialActivity.this) {
                        @Override
                        void onSucceed(HttpResponse result) {
                            mBound.add(type);
                            refreshRows();
                            ToastUtils.showShortToast(BindSocialActivity.this, "绑定成功");
                        }
                    }, openId, accessToken, type);
                }
            });
        }
    }
}
