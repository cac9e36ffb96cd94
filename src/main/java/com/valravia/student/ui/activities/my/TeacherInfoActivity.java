/*
 * Loads one teacher's detail and lets the user follow or unfollow them. Every request goes out
 * with a ResultListener, which does not touch the views but sends a broadcast carrying the teacher
 * number. onReceive is registered for the same actions; it drops broadcasts for other teachers,
 * then binds the detail, shows a retry view, or reloads the detail after a follow change. mNumber,
 * read from the intent, and mFocused, set by bind, are the state that the request side and the
 * result side share.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.TeacherApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.model.TeacherDetailModel;
import com.valravia.student.model.TeacherFocusModel;
import com.valravia.student.model.TeacherModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 老师详情（TeacherApi.getTeacherDetail → ACTION_TEACHER_INFO），可关注或取消关注。
 * 关注结果以 ACTION_ADD_FOLLOW / ACTION_DELETE_FOLLOW 发出，Bundle 带老师编号 "number"，
 * 失败时另带 "message"。
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Teacher number from the intent; it is both the request key and the tag compared in
     * onReceive.
     */
    private String mNumber;
    /**
     * Chooses between unfollow and follow on a tap. It stays false until the first detail is
     * bound, so a tap before then sends a follow request.
     */
    private boolean mFocused;

    private NetworkImageView mAvatar;
    private TextView mName;
    private TextView mFocusCount;
    private TextView mIntroduce;
    private Button mFollow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_info;
    }

    @Override
    protected void initBundleExtra() {
        mNumber = getIntent().getStringExtra(ActivityJumper.EXTRA_NUMBER);
    }

    @Override
    protected void findViewById() {
        mAvatar = (NetworkImageView) findViewById(R.id.activity_teacher_info_avatar);
        mName = (TextView) findViewById(R.id.activity_teacher_info_name);
        mFocusCount = (TextView) findViewById(R.id.activity_teacher_info_focus_count);
        mIntroduce = (TextView) findViewById(R.id.activity_teacher_info_introduce);
        mFollow = (Button) findViewById(R.id.activity_teacher_info_follow);
        mFollow.setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.teacher_info_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgressLayout();
        loadDetail();
    }

    private void loadDetail() {
        // Success puts the parsed model into the bundle; failure uses ResultListener's onFailure,
        // which sends FAILURE with "message" and no model.
        TeacherApi.getTeacherDetail(mNumber, new ResultListener("ACTION_TEACHER_INFO") {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                Bundle bundle = bundle();
                bundle.putSerializable("model", result.getResult(TeacherDetailModel.class));
                AppContext.getBroadcast().sendBroadcast(action, INotifyType.SUCCESS, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog stays up until onReceive gets the matching follow or unfollow broadcast.
        showProgressDialog(true);
        if (mFocused) {
            TeacherApi.unFollowTeacher(mNumber, new ResultListener("ACTION_DELETE_FOLLOW"));
        } else {
            TeacherApi.followTeacher(mNumber, new ResultListener("ACTION_ADD_FOLLOW"));
        }
    }

    private void bind(TeacherDetailModel model) {
        TeacherModel teacher = model.getTeacher();
        TeacherFocusModel focus = model.getFocus();
        // A missing focus block counts as not followed, with a count of 0.
        mFocused = focus != null && focus.is_focus;
        // Without a teacher object, the name, avatar and introduction keep their previous values,
        // while the count and the button are still updated.
        if (teacher != null) {
            mAvatar.setImageUrl(teacher.avatar);
            mName.setText(teacher.name);
            mIntroduce.setText(teacher.introduce);
        }
        mFocusCount.setText(getString(R.string.teacher_info_focus_count, focus == null ? 0 : focus.focus_count));
        mFollow.setText(mFocused ? R.string.teacher_info_unfollow : R.string.teacher_info_follow);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_TEACHER_INFO");
        filter.addAction("ACTION_ADD_FOLLOW");
        filter.addAction("ACTION_DELETE_FOLLOW");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // 只处理本页老师的结果
        if (bundle == null || !TextUtils.equals(mNumber, bundle.getString("number"))) {
            return;
        }
        if ("ACTION_TEACHER_INFO".equals(action)) {
            TeacherDetailModel model = (TeacherDetailModel) bundle.getSerializable("model");
            // A SUCCESS whose model is null is treated like a failure and shows the retry view.
            if (type == INotifyType.SUCCESS && model != null) {
                hideProgressLayout();
                bind(model);
            } else {
                // Tapping the empty view shows the progress layout again and repeats the detail
                // request.
                showEmptyView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressLayout();
                        loadDetail();
                    }
                });
            }
        } else if ("ACTION_ADD_FOLLOW".equals(action) || "ACTION_DELETE_FOLLOW".equals(action)) {
            // The dialog opened in onClick is closed for both outcomes.
            dismissProgressDialog();
            if (type == INotifyType.SUCCESS) {
                // 重新读取关注状态与关注人数
                loadDetail();
            } else {
                // A failed request leaves mFocused and the button as they were.
                ToastUtils.showShortToast(this, bundle.getString("message"));
            }
        }
    }

    /**
     * 把请求结果转成广播：成功 SUCCESS，失败 FAILURE 并带 "message"，都带老师编号 "number"
     */
    private class ResultListener implements HttpListener {
        /**
         * The action this listener reports under; the subclass in loadDetail reuses it in its own
         * onSucceed.
         */
        final String action;

        ResultListener(String action) {
            this.action = action;
        }

        /**
         * Builds a fresh bundle for each broadcast, so the message added on failure never leaks
         * into another result.
         */
        Bundle bundle() {
            Bundle bundle = new Bundle();
            bundle.putString("number", mNumber);
            return bundle;
        }

        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            AppContext.getBroadcast().sendBroadcast(action, INotifyType.SUCCESS, bundle());
        }

        @Override
        public void onFailure(int code, String msg, RequestParams params) {
            Bundle bundle = bundle();
            bundle.putString("message", msg);
            AppContext.getBroadcast().sendBroadcast(action, INotifyType.FAILURE, bundle);
        }
    }
}
