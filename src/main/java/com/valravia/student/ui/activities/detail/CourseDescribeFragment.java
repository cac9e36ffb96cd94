/*
 * Shows a course's detail page (title, prices, due time, viewer count, teacher block and an HTML
 * introduction) and reports one analytics page view per fragment instance. On attach it reads the
 * course id and type from the host activity. init calls refreshData, which asks CourseManager for
 * live or group details, and the results return as broadcasts. Those broadcasts are filtered by
 * matching "id" against mNumber and passed to refreshDetail, while video details are pushed in
 * through setVideoDetail. refreshDetail fills every view from the ICourseDetail and records the
 * teacher number as a tag, which the portrait click handler uses to open the teacher's page.
 */
package com.valravia.student.ui.activities.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppConfig;
import com.valravia.student.common.ActivityHelper;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.CourseManager;
import com.valravia.student.model.GroupCourseDetailModel;
import com.valravia.student.model.LiveCourseDetailResult;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.GroupCourseLayout;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.common.lib.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CourseDescribeFragment extends BaseFragment implements View.OnClickListener {
    private int mType;
    private long mNumber;
    /**
     * False until the first refreshDetail call, which sets it through pvReport.
     */
    private boolean mPvReported;

    /**
     * The teacher section that init hides for group courses.
     */
    View mTeacherLayout;

    /**
     * 直播和有效期放在一起
     */
    private TextView mDueTime;
    private TextView mCourseTitle;
    private TextView mCoursePrice;
    /**
     * 团购课原价
     */
    private TextView mCourseOriginalPrice;
    /**
     * 查看的人数
     */
    private TextView mStudentCount;

    private TextView mCourseIntroduce;
    private TextView mTeacherName;
    private TextView mTeacherIntroduce;
    private ResourceImageView mTeacherPortrait;
    private GroupCourseLayout mGroupCourseLayout;
    private WebView mWebView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Defaults to 0 when the intent has no "id", and refreshData then only logs an error.
        mNumber = activity.getIntent().getLongExtra("id", 0);
        String activityName = activity.getClass().getSimpleName();

        // Same host-to-type mapping as the catalog, plus COURSE_TYPE_GROUP. Any other host
        // leaves mType at 0.
        if (LiveCourseDetailActivity.class.getSimpleName().equals(activityName)) {
            mType = CourseDetailActivity.COURSE_TYPE_LIVE;
        } else if (VideoCourseDetailActivity.class.getSimpleName().equals(activityName)) {
            mType = CourseDetailActivity.COURSE_TYPE_VIDEO;
        } else if (GroupCourseDetailActivity.class.getSimpleName().equals(activityName)) {
            mType = CourseDetailActivity.COURSE_TYPE_GROUP;
        }
    }

    @Override
    public int getLayoutId() {
        // A single layout serves every course type; only view visibility differs by type.
        return R.layout.fragment_course_describe;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mTeacherLayout = parentView.findViewById(R.id.fragment_course_describe_teacher_introduce_layout);
        mDueTime = (TextView) parentView.findViewById(R.id.fragment_course_describe_due_time);
        mStudentCount = (TextView) parentView.findViewById(R.id.fragment_course_describe_propels);
        mCoursePrice = (TextView) parentView.findViewById(R.id.fragment_course_describe_price);
        mCourseOriginalPrice = (TextView) parentView.findViewById(R.id.fragment_course_describe_origina_price);
        mCourseTitle = (TextView) parentView.findViewById(R.id.fragment_course_describe_title);
        mCourseIntroduce = (TextView) parentView.findViewById(R.id.fragment_course_describe_introduce);
        mTeacherName = (TextView) parentView.findViewById(R.id.fragment_course_describe_teacher_name);
        mTeacherIntroduce = (TextView) parentView.findViewById(R.id.fragment_course_describe_teacher_introduce);
        mTeacherPortrait = (ResourceImageView) parentView.findViewById(R.id.fragment_course_describe_teacher_portrait);
        mGroupCourseLayout = (GroupCourseLayout) parentView.findViewById(R.id.fragment_course_describe_group_course);
        mWebView = (WebView) parentView.findViewById(R.id.web);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Setting a plain WebViewClient makes links in the HTML introduction load inside this
        // WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mTeacherPortrait.setOnClickListener(this);

        // A group course swaps the teacher section for the group-course list. This only changes
        // visibility, so the order relative to the fetch does not matter.
        refreshData();
        if (mType == CourseDetailActivity.COURSE_TYPE_GROUP) {
            mGroupCourseLayout.setVisibility(View.VISIBLE);
            mTeacherLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_course_describe_teacher_portrait:
                // The tag is set in refreshDetail, so before any details arrive this reads null
                // and the intent is built with a null teacher number.
                String teacherNumber = (String) mTeacherPortrait.getTag(R.id.fragment_course_describe_teacher_portrait);
                Intent intent = ActivityHelper.getTeacherInfoIntent(getContext(), teacherNumber);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_LIVE_COURSE_DETAIL");
        filter.addAction("ACTION_GROUP_COURSE_DETAIL");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if ("ACTION_LIVE_COURSE_DETAIL".equals(action)) {
            // Both detail actions carry the course number under "id", whereas the catalog's
            // section broadcast uses "number".
            long number = bundle.getLong("id");
            if (number == mNumber) {
                switch (type) {
                    case INotifyType.SUCCESS:
                        LiveCourseDetailResult courseDetailResult =
                                (LiveCourseDetailResult) bundle.getSerializable("model");
                        refreshDetail(courseDetailResult);
                        break;
                }
            }
        } else if ("ACTION_GROUP_COURSE_DETAIL".equals(action)) {
            long number = bundle.getLong("id");
            if (number == mNumber) {
                switch (type) {
                    case INotifyType.SUCCESS:
                        GroupCourseDetailModel courseDetailResult =
                                (GroupCourseDetailModel) bundle.getSerializable("model");
                        refreshDetail(courseDetailResult);
                        // Fills the group-course list from the model's list field, after the
                        // shared fields have been set by refreshDetail.
                        mGroupCourseLayout.setData(courseDetailResult.list);
                        break;
                }
            }
        }
    }

    /**
     * refreshData has no case for video courses, so their details are handed in through this method
     * instead of being fetched.
     */
    public void setVideoDetail(VideoCourseDetailResult videoDetail) {
        // A null detail only triggers the page-view report and leaves the views unchanged.
        refreshDetail(videoDetail);
    }

    /**
     * Only live and group courses start a fetch. The result is expected back through the actions
     * registered in setBroadcastFilter.
     */
    public void refreshData() {
        if (mNumber > 0) {
            switch (mType) {
                case CourseDetailActivity.COURSE_TYPE_LIVE:
                    CourseManager.getInstance().fetchLiveCourseDetail(mNumber);
                    break;
                case CourseDetailActivity.COURSE_TYPE_GROUP:
                    CourseManager.getInstance().fetchGroupCourseDetail(mNumber);
                    break;
            }
        } else {
            Logger.e("CourseDetail", "Invalid number");
        }
    }

    private void refreshDetail(ICourseDetail courseDetail) {
        // The report runs before the null check, so even a null detail uses up the single page
        // view, just without a subject_id.
        pvReport(courseDetail);
        if (courseDetail != null) {
            // Group courses show the original price struck through (only when it is non-empty) and
            // hide the due time; other types hide the original price and put getDate into the
            // due-time view.
            if (mType == CourseDetailActivity.COURSE_TYPE_GROUP) {
                CharSequence original = courseDetail.getCourseOriginalPrice();
                if (TextUtils.isEmpty(original)) {
                    mCourseOriginalPrice.setVisibility(View.GONE);
                } else {
                    mCourseOriginalPrice.setVisibility(View.VISIBLE);
                    mCourseOriginalPrice.setText(courseDetail.getCourseOriginalPrice());
                    // setFlags replaces every paint flag with strike-through, which also clears
                    // anti-aliasing, so the next call turns it back on.
                    mCourseOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                    mCourseOriginalPrice.getPaint().setAntiAlias(true);//抗锯齿
                }
                mDueTime.setVisibility(View.GONE);
            } else {
                mCourseOriginalPrice.setVisibility(View.GONE);
                mDueTime.setText(courseDetail.getDate());
            }
            mStudentCount.setText(courseDetail.getPropel());
            mCourseTitle.setText(courseDetail.getCourseTitle());
            mCoursePrice.setText(courseDetail.getCoursePrice());
            mCourseIntroduce.setText(courseDetail.getCourseIntroduce());
            mTeacherName.setText(courseDetail.getTeacherName());
            mTeacherIntroduce.setText(courseDetail.getTeacherIntroduce());
            mTeacherPortrait.setImageUrl(courseDetail.getTeacherPortrait());
            // Stores the teacher number on the portrait, where onClick reads it back.
            mTeacherPortrait.setTag(R.id.fragment_course_describe_teacher_portrait, courseDetail.getTeacherNumber());

            String htmlContent = courseDetail.getHtmlIntroduce();
            // An empty HTML introduction is skipped, so the WebView keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(htmlContent)) {
                mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "");
            }
        }
    }

    private void pvReport(ICourseDetail detail) {
        // mPvReported limits reporting to one event per fragment instance, however many times the
        // details refresh.
        if (!mPvReported) {
            mPvReported = true;

            HashMap<String, String> map = new HashMap<>();
            // The type is sent as its numeric value in text form, and it is "0" when the host
            // matched no known activity.
            map.put("course_type", String.valueOf(mType));
            map.put("course_number", String.valueOf(mNumber));

            // Group courses and null details send no subject_id.
            if (mType != CourseDetailActivity.COURSE_TYPE_GROUP && detail != null) {
                map.put("subject_id", String.valueOf(detail.getSubjectId()));
            }

            MobclickAgent.onEvent(getActivity(), "LessonDetailPagesClick", map);

            // The debug log line is written only in debug or beta builds.
            if (AppConfig.isDebug || AppConfig.isBeta) {
                Log.e("s_tag", "详情页PV-> Number=" + String.valueOf(mNumber) + " / Type=" + String.valueOf(mType));
            }
        }
    }
}
