/*
 * Hosts a course detail screen whose description and catalog fragments sit in two containers,
 * switched by a tab strip and an optional mirrored top strip. View lookup records the tab strip's
 * child ids in order, so a tab index is a position in that list. Data setup adds both fragments
 * and selects index 0. Taps on either strip map a view id to an index and go to tabChange, which
 * restyles both strips together and toggles the containers. The share button logs an analytics
 * event and opens a share sheet filled per platform from shareModel, with an extra copy-link
 * entry.
 */
package com.valravia.student.ui.activities.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.valravia.student.graduate.R;
import com.valravia.student.model.ShareInfoModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.DetailTitleLayout;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values sent as course_type in the share analytics event: the share handler sends 3 for a
     * video subclass, 2 for a live subclass and 0 otherwise.
     */
    public static final int COURSE_TYPE_GROUP = 10;
    public static final int COURSE_TYPE_LIVE = 2;
    public static final int COURSE_TYPE_VIDEO = 3;

    protected DetailTitleLayout mTitleBar;
    protected View mCatalogFragmentLayout;
    protected View mDescribeFragmentLayout;
    protected LinearLayout mTopTabLayout;
    private View mCatalogTabText;
    private View mDescribeTabText;
    private View mCatalogTabLine;
    private View mDescribeTabLine;
    private View mTopCatalogTabText;
    private View mTopDescribeTabText;
    private View mTopCatalogTabLine;
    private View mTopDescribeTabLine;

    protected CourseDescribeFragment mDescribeFragment;
    protected CourseCatalogFragment mCatalogFragment;
    /**
     * Starts at -1 so that the first tabChange(0) in initData never equals the current index and
     * always applies the styling.
     */
    protected int mCurrentTabIndex = -1;
    /**
     * Course id read from the intent extra "id", and sent as course_number in the share event.
     */
    protected long mNumber;
    /**
     * View ids of the lower strip's children in layout order. A tab index is a position in this
     * list, and the top strip resolves through the same list because its tabs carry the same ids.
     */
    protected List<Integer> mTabList = new ArrayList<>();
    /**
     * Set in initData; the copy-link entry of the share sheet writes to it.
     */
    protected ClipboardManager clipboardManager;
    /**
     * Share content. When null, the share button only shows a toast. Its per-platform sub-objects
     * take precedence over the generic title, url, img and content.
     */
    protected ShareInfoModel shareModel;
    /**
     * The empty view's retry after a failed live or package detail: asks for it again behind the
     * progress wheel.
     */
    protected final View.OnClickListener mDetailRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressLayout();
            // The describe fragment performs the reload. It is non-null only after initData, so
            // this listener must not fire before then.
            mDescribeFragment.refreshData();
        }
    };

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean setNavBarOverlay() {
        return true;
    }

    @Override
    protected void initBundleExtra() {
        // Falls back to 0 when the intent has no "id" extra.
        mNumber = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected void findViewById() {
        mCatalogFragmentLayout = findViewById(R.id.activity_course_detail_catalog_fragment_layout);
        mDescribeFragmentLayout = findViewById(R.id.activity_course_detail_describe_fragment_layout);
        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.activity_course_detail_tab_layout);
        mTopTabLayout = (LinearLayout) findViewById(R.id.activity_course_detail_top_tab_layout);

        tabLayout.findViewById(R.id.layout_course_detail_tab_describe_layout).setOnClickListener(this);
        tabLayout.findViewById(R.id.layout_course_detail_tab_catalog_layout).setOnClickListener(this);
        // The top strip is optional in the layout. Every use of it and of the four mTop views is
        // guarded by this null check.
        if(mTopTabLayout != null) {
            mTopTabLayout.findViewById(R.id.layout_course_detail_tab_describe_layout).setOnClickListener(this);
            mTopTabLayout.findViewById(R.id.layout_course_detail_tab_catalog_layout).setOnClickListener(this);
            // INVISIBLE rather than GONE, so the strip keeps its layout space while hidden.
            mTopTabLayout.setVisibility(View.INVISIBLE);
        }

        mDescribeTabLine = tabLayout.findViewById(R.id.layout_course_detail_tab_describe_line);
        mDescribeTabText = tabLayout.findViewById(R.id.layout_course_detail_tab_describe_text);
        mCatalogTabLine = tabLayout.findViewById(R.id.layout_course_detail_tab_catalog_line);
        mCatalogTabText = tabLayout.findViewById(R.id.layout_course_detail_tab_catalog_text);
        if(mTopTabLayout != null) {
            mTopDescribeTabLine = mTopTabLayout.findViewById(R.id.layout_course_detail_tab_describe_line);
            mTopDescribeTabText = mTopTabLayout.findViewById(R.id.layout_course_detail_tab_describe_text);
            mTopCatalogTabLine = mTopTabLayout.findViewById(R.id.layout_course_detail_tab_catalog_line);
            mTopCatalogTabText = mTopTabLayout.findViewById(R.id.layout_course_detail_tab_catalog_text);
        }

        mTitleBar = (DetailTitleLayout) findViewById(R.id.activity_course_detail_title_bar);

        // Each direct child of the strip is taken as a tab container whose id must match the ids
        // handled in onClick and tabChange. For example, children [describe, catalog] give
        // describe index 0 and catalog index 1, so initData's tabChange(0) opens the description.
        int childCount = tabLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View childView = tabLayout.getChildAt(i);
            mTabList.add(childView.getId());
        }

        // 添加分享
        mTitleBar.showShare();
        // Share and collect taps are forwarded to overridable hooks, so subclasses change the
        // behaviour without registering a new listener.
        mTitleBar.setOnTitleClickListener(new DetailTitleLayout.OnTitleClickListener() {
            @Override
            public boolean onBackClick() {
                return false;
            }

            @Override
            public void onShareClick() {
                onTitleBarShareClick();
            }

            @Override
            public void onCollectClick() {
                onTitleBarCollectClick();
            }
        });
    }

    /**
     * A no-op here, so collect taps do nothing unless a subclass overrides it.
     */
    protected void onTitleBarCollectClick() { }

    protected void onTitleBarShareClick() {
        // 友盟监听事件
        int type = 0;
        // The type comes from the runtime subclass: a VideoCourseDetailActivity reports 3, a
        // LiveCourseDetailActivity reports 2, and any other instance reports 0.
        if (this instanceof VideoCourseDetailActivity) {
            type = COURSE_TYPE_VIDEO;
        } else if (this instanceof LiveCourseDetailActivity){
            type = COURSE_TYPE_LIVE;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("course_number", String.valueOf(mNumber));
        // getCourseName returns null in this class, so the event carries a null name unless a
        // subclass overrides it.
        map.put("course_name", getCourseName());
        map.put("course_type", String.valueOf(type));
        MobclickAgent.onEvent(this, "LessonDetailPages_ShareIconClick", map);
        // The SDK is initialised on every tap, right before a new OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);

        // Everything below needs shareModel; without it no sheet opens.
        if (shareModel != null) {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Each case tries the platform-specific block first and breaks after it. Only
                    // when that block is null does it fall back to the generic fields. Platform
                    // names not listed here leave the parameters untouched.
                    switch (platform.getName()) {
                        // Both WeChat targets set a webpage share type in either branch.
                        case "WechatMoments": // 微信朋友圈
                            if (shareModel.share_pyq != null) {
                                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                                paramsToShare.setTitle(shareModel.share_pyq.title);
                                paramsToShare.setUrl(shareModel.share_pyq.url);
                                paramsToShare.setImageUrl(shareModel.share_pyq.img);
                                paramsToShare.setText(shareModel.share_pyq.content);
                                break;
                            }
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                            paramsToShare.setTitle(shareModel.title);
                            paramsToShare.setUrl(shareModel.url);
                            paramsToShare.setImageUrl(shareModel.img);
                            paramsToShare.setText(shareModel.content);
                            break;
                        case "Wechat": // 微信好友
                            if (shareModel.share_weixin != null) {
                                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                                paramsToShare.setTitle(shareModel.share_weixin.title);
                                paramsToShare.setUrl(shareModel.share_weixin.url);
                                paramsToShare.setImageUrl(shareModel.share_weixin.img);
                                paramsToShare.setText(shareModel.share_weixin.content);
                                break;
                            }
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                            paramsToShare.setTitle(shareModel.title);
                            paramsToShare.setUrl(shareModel.url);
                            paramsToShare.setImageUrl(shareModel.img);
                            paramsToShare.setText(shareModel.content);
                            break;
                        // Weibo sets no share type, only title, text, image and url.
                        case "SinaWeibo": // 新浪微博
                            if (shareModel.share_weibo != null) {
                                paramsToShare.setTitle(shareModel.share_weibo.title);
                                paramsToShare.setText(shareModel.share_weibo.content);
                                paramsToShare.setImageUrl(shareModel.share_weibo.img);
                                paramsToShare.setUrl(shareModel.share_weibo.url);
                                break;
                            }
                            paramsToShare.setTitle(shareModel.title);
                            paramsToShare.setUrl(shareModel.url);
                            paramsToShare.setImageUrl(shareModel.img);
                            paramsToShare.setText(shareModel.content);
                            break;
                        // The QQ block puts its url into the title URL, not the plain url.
                        case "QQ":
                            if (shareModel.share_qq != null) {
                                paramsToShare.setTitle(shareModel.share_qq.title);
                                paramsToShare.setText(shareModel.share_qq.content);
                                paramsToShare.setTitleUrl(shareModel.share_qq.url);
                                paramsToShare.setImageUrl(shareModel.share_qq.img);
                                break;
                            }
                            paramsToShare.setTitle(shareModel.title);
                            paramsToShare.setUrl(shareModel.url);
                            paramsToShare.setImageUrl(shareModel.img);
                            paramsToShare.setText(shareModel.content);
                            break;
                        case "QZone":
                            // The QZone block uses the same url for both the title link and the
                            // site link.
                            if (shareModel.share_qzone != null) {
                                paramsToShare.setTitle(shareModel.share_qzone.title);
                                paramsToShare.setTitleUrl(shareModel.share_qzone.url);
                                paramsToShare.setText(shareModel.share_qzone.content);
                                paramsToShare.setImageUrl(shareModel.share_qzone.img);
                                paramsToShare.setSiteUrl(shareModel.share_qzone.url);
                                break;
                            }
                            paramsToShare.setTitle(shareModel.title);
                            paramsToShare.setUrl(shareModel.url);
                            paramsToShare.setImageUrl(shareModel.img);
                            paramsToShare.setText(shareModel.content);
                            // The QZone fallback sets both the url and the title url from the
                            // generic url.
                            paramsToShare.setTitleUrl(shareModel.url);
                            break;
                    }
                }
            });
            // The same drawable is decoded twice, once for the enabled icon and once for the
            // disabled icon of the copy-link entry.
            Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ssdk_oks_logo_lianjie);
            Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ssdk_oks_logo_lianjie);
            String label = "复制链接";
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the generic shareModel.url whatever the platform blocks hold.
                    // clipboardManager must already have been set by initData.
                    ClipData clipData = ClipData.newPlainText("link", shareModel.url);
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtils.showShortToast(CourseDetailActivity.this, "链接已复制");
                }
            };
            oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

            // The sheet is shown only when share data exists.
            oks.show(this);
        } else {
            Toast.makeText(this, "无分享数据", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        // The nav bar is hidden because the DetailTitleLayout found in findViewById serves as the
        // title bar.
        navBarLayout.hide();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Obtained here, before any share tap can use it.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mDescribeFragment = new CourseDescribeFragment();
        // Both fragments are added up front. Switching tabs only toggles their containers'
        // visibility, so neither fragment is recreated.
        addFragment(R.id.activity_course_detail_describe_fragment_layout, mDescribeFragment);

        mCatalogFragment = new CourseCatalogFragment();
        addFragment(R.id.activity_course_detail_catalog_fragment_layout, mCatalogFragment);

        // Needs the views found in findViewById. Index 0 is the strip's first child, the
        // description in the order of the example above.
        tabChange(0);
    }

    @Override
    public void onClick(View v) {
        // The tab containers in both strips share these ids, so a tap on either strip resolves to
        // the same index.
        switch (v.getId()) {
            case R.id.layout_course_detail_tab_describe_layout: // 课程简介
            case R.id.layout_course_detail_tab_catalog_layout: // 课程目录
                tabChange(getTabIndexById(v.getId()));
                break;
        }
    }

    protected String getCourseName() {
        return null;
    }

    /**
     * index must be a valid position in mTabList, and repeating the current index does nothing.
     * For the two handled ids, both strips get identical styling, and one container ends VISIBLE
     * while the other ends GONE.
     */
    protected void tabChange(int index) {
        if(mCurrentTabIndex != index) {
            mCurrentTabIndex = index;
            // An id outside the two cases still updates mCurrentTabIndex but changes no view.
            switch (mTabList.get(mCurrentTabIndex)) {
                case R.id.layout_course_detail_tab_describe_layout: //课程简介
                    mDescribeTabLine.setVisibility(View.VISIBLE);
                    mDescribeTabText.setSelected(true);

                    mCatalogTabLine.setVisibility(View.GONE);
                    mCatalogTabText.setSelected(false);

                    if(mTopTabLayout != null) {
                        mTopDescribeTabLine.setVisibility(View.VISIBLE);
                        mTopDescribeTabText.setSelected(true);

                        mTopCatalogTabLine.setVisibility(View.GONE);
                        mTopCatalogTabText.setSelected(false);
                    }
                    mCatalogFragmentLayout.setVisibility(View.GONE);
                    mDescribeFragmentLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.layout_course_detail_tab_catalog_layout: //课程目录
                    mDescribeTabLine.setVisibility(View.GONE);
                    mDescribeTabText.setSelected(false);

                    mCatalogTabLine.setVisibility(View.VISIBLE);
                    mCatalogTabText.setSelected(true);

                    if(mTopTabLayout != null) {
                        mTopDescribeTabLine.setVisibility(View.GONE);
                        mTopDescribeTabText.setSelected(false);

                        mTopCatalogTabLine.setVisibility(View.VISIBLE);
                        mTopCatalogTabText.setSelected(true);
                    }
                    mCatalogFragmentLayout.setVisibility(View.VISIBLE);
                    mDescribeFragmentLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Linear search over mTabList. Each Integer element unboxes to int for ==, so values are
     * compared, not references. Returns -1 when the id is absent.
     */
    protected int getTabIndexById(int id) {
        for(int i = 0; i < mTabList.size(); i++) {
            if(mTabList.get(i) == id) {
                return i;
            }
        }
        return -1;
    }
}
