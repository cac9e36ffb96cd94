/*
 * Runs a form for recommending a class. On start it requests the subject list and turns each
 * subject into a SpinnerModel option. Tapping the subject row opens the editor with those options,
 * and a local broadcast carrying an id and name sets subjectId, the label and the selection flags.
 * The submit button validates the inputs, posts them through RecommendApi and shows a progress
 * dialog until the reply, closing the screen on success. The picker only has options once the list
 * request has succeeded.
 */
package com.valravia.student.ui.activities.recommend;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.utils.StringUtils;
import com.valravia.student.api.RecommendApi;
import com.valravia.student.graduate.R;
import com.valravia.student.model.SpinnerModel;
import com.valravia.student.model.SubjectOption;
import com.valravia.student.model.SubjectOptionListModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.activities.my.EditActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 推荐班级界面
 * 
 */
public class ClassRecommendActivity extends BaseActivity {

    /**
     * 选择科目
     */
    private RelativeLayout subjectLayout;
    /**
     * 课程
     */
    private TextView subjectTv;
    /**
     * 姓名
     */
    private EditText nameEdit;
    /**
     * 手机号
     */
    private EditText telEdit;
    /**
     * 描述
     */
    private EditText describeEdit;
    /**
     * 提交
     */
    private Button submitBtn;

    /**
     * SpinnerModels
     */
    private ArrayList<SpinnerModel> spinnerModelList = new ArrayList<>();

    /**
     * 所选的subjectId
     */
    private String subjectId;
    /**
     * 默认选择的subjectId值
     */
    private String defaultSubjectId;
    /**
     * 默认的科目名
     */
    private String defaultSubjectName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_recommend;
    }

    /**
     * Nothing is read from the launching intent, so the screen always starts with an empty form.
     */
    @Override
    protected void initBundleExtra() {}

    @Override
    protected void findViewById() {
        subjectLayout = (RelativeLayout) getViewById(R.id.activity_class_recommend_subject_rela);
        subjectTv = (TextView) getViewById(R.id.activity_class_recommend_subject_input_tv);
        nameEdit = (EditText) getViewById(R.id.activity_class_recommend_name_input_edit);
        telEdit = (EditText) getViewById(R.id.activity_class_recommend_tel_input_edit);
        describeEdit = (EditText) getViewById(R.id.activity_class_recommend_describe_detail_edit);
        submitBtn = (Button) getViewById(R.id.activity_class_recommend_submit_bt);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(getString(R.string.activity_class_recommend_title));
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // This action is the only one registered here, so it is the only action onReceive can
        // receive.
        filter.addAction("ACTION_CLASS_RECOMMEND_SELECTED_SUBJECT");
    }

    @Override
    public void onReceive(String action, int tag, Bundle bundle) {
        // 选择科目
        if ("ACTION_CLASS_RECOMMEND_SELECTED_SUBJECT".equals(action)) {
            // An empty or missing id keeps the current subjectId, while the label below is still
            // replaced with the received name.
            subjectId = (TextUtils.isEmpty(bundle.getString("id"))) ? subjectId : bundle.getString("id");
            subjectTv.setText(bundle.getString("name"));
            // Only the option whose value equals subjectId stays selected, so the list passed to
            // the editor next time reflects the latest choice. For example, with options a, b and
            // c and subjectId equal to b, only b ends up selected.
            for (SpinnerModel spinner : spinnerModelList) {
                spinner.isSelected = false;
                if (subjectId.equals(spinner.value)) {
                    spinner.isSelected = true;
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 选择科目
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same spinnerModelList instance is passed each time, so the editor sees the
                // options loaded so far and their current isSelected flags.
                ActivityJumper.intoEdit(ClassRecommendActivity.this, 
                        "选择科目", null, spinnerModelList, EditActivity.EditCategory.recommend);
            }
        });

        // 提交推荐
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String tel = telEdit.getText().toString().trim();
                String desc = describeEdit.getText().toString().trim();
                // subjectId starts null and is set only in onReceive. The first option being
                // marked selected does not count as a choice, so submitting before any pick shows
                // this toast.
                if (TextUtils.isEmpty(subjectId)) {
                    ToastUtils.showShortToast(ClassRecommendActivity.this, "请选择科目");
                }
                else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || tel.length() != 11
                        || !StringUtils.isMobileNumber(tel)) {
                    ToastUtils.showShortToast(ClassRecommendActivity.this, "请输入合法的姓名&手机号");
                }
                else {
                    // The request is sent before the progress dialog appears, and both submit
                    // callbacks dismiss it. Without a dismiss, the dialog would stay up.
                    RecommendApi.recommendSubmit(subjectId, name, tel, desc, mRecommendSubmitListener);
                    showProgressDialog(true);
                }
            }
        });

        // 请求科目数据
        RecommendApi.recommendList(mRecommendListListener);
    }

    /**
     * 获取课程科目数据监听器
     */
    private HttpListener mRecommendListListener = new HttpListener() {
        @Override
        public void onSucceed(HttpResponse result, RequestParams params) {
            // model.list is read directly, so a reply without a list field has no fallback here.
            SubjectOptionListModel model = result.getResult(SubjectOptionListModel.class);
            final ArrayList<SubjectOption> list = model.list;
            // Each subject becomes one option whose name is the subject's name and whose value is
            // its id. Only index 0 is preselected, and its id and name are kept as the defaults.
            // Three subjects therefore give three options with only the first one selected.
            for (int i = 0; i < list.size(); i++) {
                SubjectOption subjectOption = list.get(i);
                SpinnerModel option = new SpinnerModel();
                option.isSelected = false;
                if(i == 0){
                    option.isSelected = true;
                    defaultSubjectId = subjectOption.id;
                    defaultSubjectName = subjectOption.name;
                }
                option.name = subjectOption.name;
                option.value = subjectOption.id;
                // Options are appended to the existing list instead of replacing it.
                spinnerModelList.add(option);
            }
        }

        // On failure the server's message is shown; the list stays empty.
        @Override
        public void onFailure(int statusCode, String msg, RequestParams params) {
            ToastUtils.showShortToast(ClassRecommendActivity.this, msg);
        }
    };

    /**
     * 提交推荐请求监听
     */
    private HttpListener mRecommendSubmitListener = new HttpListener() {
        @Override
        public void onSucceed(final HttpResponse result, RequestParams params) {
            // The dialog and toast are changed inside runOnUiThread, so they run on the main
            // thread whatever thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // The toast text comes from the server's message field, and finish() then
                    // closes the form.
                    ToastUtils.showShortToast(ClassRecommendActivity.this, result.message);
                    finish();
                }
            });
        }

        @Override
        public void onFailure(int statusCode, final String msg, RequestParams params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen stays open on failure, so the filled-in form can be submitted
                    // again.
                    ToastUtils.showShortToast(ClassRecommendActivity.this, msg);
                    dismissProgressDialog();
                }
            });
        }
    };

}
