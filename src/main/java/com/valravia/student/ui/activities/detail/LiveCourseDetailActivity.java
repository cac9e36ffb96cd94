/*
 * The course detail arrives as an ACTION_LIVE_COURSE_DETAIL broadcast matching mNumber and is
 * stored in mDetail. That model fills the cover, the action button and the collect icon, and it
 * gates replay playback through course.hasPay. Tapping a schedule row either shows a toast or
 * opens LivePlaybackActivity with the course number, the class id and its title. Collect requests
 * go through FavouriteManager with the Live type, and their result broadcasts update the icon. The
 * two static helpers at the end draw and handle the server-described button, and
 * GroupCourseDetailActivity uses them as well.
 */
package com.valravia.student.ui.activities.detail;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.FavouriteManager;
import com.valravia.student.model.ButtonModel;
import com.valravia.student.model.LiveCourseDetailResult;
import com.valravia.student.model.LiveSection;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.common.lib.utils.ToastUtils;

/**
 * 直播课详情: describe and schedule tabs, the course's action button (sign up or buy), collect,
 * share, and the replay of a finished class.
 */
public class LiveCourseDetailActivity extends CourseDetailActivity implements
        CourseCatalogFragment.OnItemClickListener {

    private LiveCourseDetailResult mDetail;
    private ResourceImageView mCover;
    private TextView mButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mCover = (ResourceImageView) findViewById(R.id.activity_course_detail_cover);
        mButton = (TextView) findViewById(R.id.activity_course_detail_button);
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Shows the not-collected icon until the detail reports the real state.
        mTitleBar.setCollectIcon(0, R.drawable.ic_banner_fav);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ignored while mDetail is null, that is, before the detail broadcast has arrived.
        if (v.getId() == R.id.activity_course_detail_button && mDetail != null) {
            onCourseButtonClick(this, mDetail.button);
        }
    }

    @Override
    protected void onTitleBarCollectClick() {
        if (mDetail == null) {
            return;
        }
        // The icon is not touched here; it is updated when the manager's add or delete broadcast
        // reports success.
        if (mDetail.isFavourite()) {
            FavouriteManager.getInstance().deleteFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Live, String.valueOf(mNumber));
        } else {
            FavouriteManager.getInstance().addFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Live, String.valueOf(mNumber));
        }
    }

    @Override
    protected String getCourseName() {
        // Returns null until the detail has loaded.
        return mDetail == null ? null : mDetail.course.name;
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_LIVE_COURSE_DETAIL");
        filter.addAction("ACTION_ADD_FAVOURITE_COURSE");
        filter.addAction("ACTION_DELETE_FAVOURITE_COURSE");
        filter.addAction("ACTION_ORDER_LIST");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle param) {
        super.onReceive(action, resultCode, param);
        // Answers for other course numbers are skipped.
        if ("ACTION_LIVE_COURSE_DETAIL".equals(action) && param.getLong("id") == mNumber) {
            if (resultCode == INotifyType.FAILURE) {
                showEmptyView(mDetailRetryListener);
            } else if (resultCode == INotifyType.SUCCESS) {
                hideProgressLayout();
                mDetail = (LiveCourseDetailResult) param.getSerializable("model");
                shareModel = mDetail.getShare_info();
                // The covers array may be null or empty; only its first entry is shown, and
                // otherwise the cover keeps whatever it already displays.
                if (mDetail.course.covers != null && mDetail.course.covers.length > 0) {
                    mCover.setImageUrl(mDetail.course.covers[0]);
                }
                showCourseButton(mButton, mDetail.button);
                setCollectIcon(mDetail.isFavourite());
            }
        } else if ("ACTION_ADD_FAVOURITE_COURSE".equals(action)
                || "ACTION_DELETE_FAVOURITE_COURSE".equals(action)) {
            // Only favourite results for the Live type and this number are handled here.
            if (FavouriteManager.FavouriteCourseType.Live.name().equals(param.getString("name"))
                    && String.valueOf(mNumber).equals(param.getString("number"))) {
                if (resultCode == INotifyType.SUCCESS && mDetail != null) {
                    // The flag follows the action that succeeded: add means collected, delete
                    // means not.
                    mDetail.favorite = "ACTION_ADD_FAVOURITE_COURSE".equals(action);
                    setCollectIcon(mDetail.favorite);
                }
                ToastUtils.showShortToast(this, param.getString("message"));
            }
        } else if ("ACTION_ORDER_LIST".equals(action)
                && String.valueOf(mNumber).equals(param.getString("number"))) {
            // A paid order changes the button and the replay rights, so the detail is read again.
            if (resultCode == INotifyType.SUCCESS) {
                mDescribeFragment.refreshData();
            } else if (resultCode == INotifyType.FAILURE) {
                ToastUtils.showLongToast(this, getString(R.string.pay_failed));
            }
        }
    }

    /**
     * A class with a replay plays it once the course is bought; other classes only tell their
     * state.
     */
    @Override
    public void onItemClick(int position, Object o) {
        LiveSection section = (LiveSection) o;
        // For example, a class with no replay and an empty statusStr shows the generic no-playback
        // text; one with statusStr set shows that text instead.
        if (!section.hasPlayback) {
            ToastUtils.showShortToast(this, TextUtils.isEmpty(section.statusStr)
                    ? getString(R.string.course_live_no_playback) : section.statusStr);
        } else if (mDetail == null || !mDetail.course.hasPay) {
            ToastUtils.showShortToast(this, R.string.course_live_playback_need_buy);
        } else {
            Intent intent = new Intent(this, LivePlaybackActivity.class);
            // These three extras are the ones LivePlaybackActivity reads in initBundleExtra.
            intent.putExtra("id", mNumber);
            intent.putExtra("schedule_id", section.id);
            intent.putExtra("title", section.name);
            startActivity(intent);
        }
    }

    private void setCollectIcon(boolean isCollect) {
        mTitleBar.setCollectIcon(0, isCollect ? R.drawable.ic_banner_fav_done : R.drawable.ic_banner_fav);
    }

    /**
     * Shows the course's action button as the server describes it. A disabled button stays
     * clickable, so that its toast can tell why.
     */
    static void showCourseButton(TextView view, ButtonModel button) {
        // With no button from the server, the view is hidden entirely.
        if (button == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(button.name);
        // Color.parseColor throws IllegalArgumentException on a string it cannot read. Because
        // both colours share one try block, a bad background colour also skips the text colour.
        // Empty strings leave the layout's colours in place.
        try {
            if (!TextUtils.isEmpty(button.backgroundColor)) {
                view.setBackgroundColor(Color.parseColor(button.backgroundColor));
            }
            if (!TextUtils.isEmpty(button.textColor)) {
                view.setTextColor(Color.parseColor(button.textColor));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A disabled button shows its toast; otherwise its scheme is opened (the sign-up or pay flow).
     */
    static void onCourseButtonClick(CourseDetailActivity activity, ButtonModel button) {
        if (button == null) {
            return;
        }
        // A disabled button with an empty toast does nothing when tapped.
        if (button.disabled) {
            if (!TextUtils.isEmpty(button.toast)) {
                ToastUtils.showShortToast(activity, button.toast);
            }
        } else {
            // The scheme string is handed to ActionUtil.sendToTarget, which opens the matching
            // flow.
            ActionUtil.sendToTarget(activity, button.scheme);
        }
    }
}
