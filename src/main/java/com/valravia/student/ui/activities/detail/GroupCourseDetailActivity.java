/*
 * The package detail arrives as an ACTION_GROUP_COURSE_DETAIL broadcast for this screen's number,
 * and it is stored in mDetail. That model then drives the cover, the action button, the share data
 * and the collect icon. Until it arrives, mDetail is null and the button and collect taps do
 * nothing. Collecting goes through FavouriteManager with the Package type. The icon changes only
 * when the manager's add or delete broadcast comes back. The drawing and clicking of the action
 * button reuse the static helpers of LiveCourseDetailActivity, so both screens treat the server's
 * button the same way.
 */
package com.valravia.student.ui.activities.detail;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.FavouriteManager;
import com.valravia.student.model.GroupCourseDetailModel;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.common.lib.utils.ToastUtils;

/**
 * 组合课详情: the describe tab lists the package's courses (each opens its own detail); the
 * action button, collect and share work as on the live course screen. A package has no schedule
 * of its own, so the catalog tab is hidden.
 */
public class GroupCourseDetailActivity extends CourseDetailActivity implements
        CourseCatalogFragment.OnItemClickListener {

    private GroupCourseDetailModel mDetail;
    private ResourceImageView mCover;
    private TextView mButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        findViewById(R.id.layout_course_detail_tab_catalog_layout).setVisibility(View.GONE);
        mCover = (ResourceImageView) findViewById(R.id.activity_course_detail_cover);
        mButton = (TextView) findViewById(R.id.activity_course_detail_button);
        // The base onClick runs first, and the override below then handles this button.
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Starts with the not-collected icon; the real state is set once the detail is received.
        mTitleBar.setCollectIcon(0, R.drawable.ic_banner_fav);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps that come before the detail has loaded are ignored, because mDetail is still null.
        if (v.getId() == R.id.activity_course_detail_button && mDetail != null) {
            LiveCourseDetailActivity.onCourseButtonClick(this, mDetail.button);
        }
    }

    @Override
    protected void onTitleBarCollectClick() {
        if (mDetail == null) {
            return;
        }
        // Only sends the request here. The icon and mDetail.favorite change later, in onReceive,
        // once the add or delete broadcast reports success.
        if (mDetail.isFavourite()) {
            FavouriteManager.getInstance().deleteFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Package, String.valueOf(mNumber));
        } else {
            FavouriteManager.getInstance().addFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Package, String.valueOf(mNumber));
        }
    }

    @Override
    protected String getCourseName() {
        // Stays null until the detail broadcast has been handled.
        return mDetail == null ? null : mDetail.name;
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_GROUP_COURSE_DETAIL");
        filter.addAction("ACTION_ADD_FAVOURITE_COURSE");
        filter.addAction("ACTION_DELETE_FAVOURITE_COURSE");
        filter.addAction("ACTION_ORDER_LIST");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle param) {
        super.onReceive(action, resultCode, param);
        // Only answers whose "id" equals this screen's number are taken, so details loaded for
        // other course numbers are ignored.
        if ("ACTION_GROUP_COURSE_DETAIL".equals(action) && param.getLong("id") == mNumber) {
            if (resultCode == INotifyType.FAILURE) {
                showEmptyView(mDetailRetryListener);
            } else if (resultCode == INotifyType.SUCCESS) {
                hideProgressLayout();
                mDetail = (GroupCourseDetailModel) param.getSerializable("model");
                // Stores the share data in the base class's shareModel.
                shareModel = mDetail.getShare_info();
                mCover.setImageUrl(mDetail.cover);
                LiveCourseDetailActivity.showCourseButton(mButton, mDetail.button);
                setCollectIcon(mDetail.isFavourite());
            }
        } else if ("ACTION_ADD_FAVOURITE_COURSE".equals(action)
                || "ACTION_DELETE_FAVOURITE_COURSE".equals(action)) {
            // The favourite actions also carry other course types, such as Live, so both the type
            // name and the number must match before this screen reacts.
            if (FavouriteManager.FavouriteCourseType.Package.name().equals(param.getString("name"))
                    && String.valueOf(mNumber).equals(param.getString("number"))) {
                if (resultCode == INotifyType.SUCCESS && mDetail != null) {
                    // The new state is taken from the action's name rather than reloaded from the
                    // server. The toast below is shown whether the request worked or not.
                    mDetail.favorite = "ACTION_ADD_FAVOURITE_COURSE".equals(action);
                    setCollectIcon(mDetail.favorite);
                }
                ToastUtils.showShortToast(this, param.getString("message"));
            }
        } else if ("ACTION_ORDER_LIST".equals(action)
                && String.valueOf(mNumber).equals(param.getString("number"))) {
            if (resultCode == INotifyType.SUCCESS) {
                // After a successful order the describe tab loads its data again; a failed one
                // only shows the pay-failed toast.
                mDescribeFragment.refreshData();
            } else if (resultCode == INotifyType.FAILURE) {
                ToastUtils.showLongToast(this, getString(R.string.pay_failed));
            }
        }
    }

    /**
     * The catalog of a package stays empty (its tab is hidden), so there is no row to open.
     */
    @Override
    public void onItemClick(int position, Object o) {
    }

    private void setCollectIcon(boolean isCollect) {
        mTitleBar.setCollectIcon(0, isCollect ? R.drawable.ic_banner_fav_done : R.drawable.ic_banner_fav);
    }
}
