/*
 * Sets two exam fields, target subject and year, each picked from a ListDialog, and shows the
 * values held in AppContext's user account. Network results go through UserManager.ResultListener
 * subclasses built with the action names that onReceive filters on. onReceive dismisses the dialog
 * and branches by action. The subject list is fetched on the first tap only and kept in mSubjects.
 * A chosen subject or year goes to save(), which writes it into the account on success before
 * calling ResultListener's own onSucceed, and refreshExamInfo redraws from the account when
 * ACTION_EXAM_UPDATE_INFO succeeds.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.UserApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.UserManager.ResultListener;
import com.valravia.student.model.SubjectOption;
import com.valravia.student.model.SubjectOptionListModel;
import com.valravia.student.model.UserAccount;
import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.dialog.ListDialog;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 考研信息：目标科目与考研年份，显示自账户的 exam_information。
 * 科目列表来自 UserApi.fetchSubjectList（ACTION_SUBJECT_LIST），选择后由 UserApi.updateExamInfo
 * 保存，成功后更新并保存账户，发出 ACTION_EXAM_UPDATE_INFO。
 */
public class ExamInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSubject;
    private TextView mYear;
    /**
     * Null until the first successful fetch; whether it is set decides if a tap fetches the list
     * or opens the dialog directly.
     */
    private ArrayList<SubjectOption> mSubjects;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exam_info;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.activity_exam_info_subject_layout).setOnClickListener(this);
        findViewById(R.id.activity_exam_info_year_layout).setOnClickListener(this);
        mSubject = (TextView) findViewById(R.id.activity_exam_info_subject);
        mYear = (TextView) findViewById(R.id.activity_exam_info_year);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.my_exam_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshExamInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_exam_info_subject_layout:
            if (mSubjects == null) {
                showProgressDialog(true);
                UserApi.fetchSubjectList(new ResultListener("ACTION_SUBJECT_LIST") {
                    @Override
                    public void onSucceed(HttpResponse result, RequestParams params) {
                        // A missing body or list becomes an empty list, so the receiver always
                        // gets a non-null ArrayList.
                        SubjectOptionListModel model = result.getResult(SubjectOptionListModel.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", model == null || model.list == null
                                ? new ArrayList<SubjectOption>() : model.list);
                        // The action field inherited from ResultListener names the broadcast, so
                        // onReceive sees ACTION_SUBJECT_LIST.
                        AppContext.getBroadcast().sendBroadcast(action, INotifyType.SUCCESS, bundle);
                    }
                });
            } else {
                // Later taps reuse the cached list without a request.
                showSubjectDialog();
            }
            break;
        case R.id.activity_exam_info_year_layout:
            showYearDialog();
            break;
        }
    }

    private void showSubjectDialog() {
        ArrayList<String> names = new ArrayList<String>();
        // Dialog rows follow mSubjects order, so the index which maps straight back to the same
        // SubjectOption.
        for (SubjectOption option : mSubjects) {
            names.add(option.name);
        }
        new ListDialog(this, 0).setList(names).setConfirmClickListener(new ListDialog.OnClickListener() {
            @Override
            public void onClick(ListDialog dialog, int which) {
                SubjectOption option = mSubjects.get(which);
                save("subject_id", option.id, option.name);
            }
        }).show();
    }

    /**
     * 可选今年起的三年
     */
    private void showYearDialog() {
        final ArrayList<String> years = new ArrayList<String>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 3; i++) {
            // years is final so that the click listener maps which onto the same strings the
            // dialog shows.
            years.add(String.valueOf(year + i));
        }
        new ListDialog(this, 0).setList(years).setConfirmClickListener(new ListDialog.OnClickListener() {
            @Override
            public void onClick(ListDialog dialog, int which) {
                // name is null for the year; save uses it only for the subject.
                save("year", years.get(which), null);
            }
        }).show();
    }

    /**
     * 保存一项考研信息，成功后写入账户
     */
    private void save(final String key, final String value, final String name) {
        showProgressDialog(true);
        UserApi.updateExamInfo(key, value, new ResultListener("ACTION_EXAM_UPDATE_INFO") {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                AppContext context = AppContext.getInstance();
                UserAccount account = context.userAccount;
                // The account may have no exam info yet, so one is created before the first field
                // is written.
                if (account.examInfo == null) {
                    account.examInfo = new UserAccount.ExamInfo();
                }
                // Any key other than "year" is treated as the subject; both values go through
                // Integer.parseInt, so the year strings and option ids must be numeric.
                if ("year".equals(key)) {
                    account.examInfo.year = Integer.parseInt(value);
                } else {
                    account.examInfo.subjectId = Integer.parseInt(value);
                    account.examInfo.subjectName = name;
                }
                // The account is saved before ResultListener's onSucceed runs, so the later
                // refresh reads the new values.
                context.commonSetting.setUserAccount(account);
                super.onSucceed(result, params);
            }
        });
    }

    private void refreshExamInfo() {
        UserAccount.ExamInfo info = AppContext.getInstance().userAccount.examInfo;
        String none = getString(R.string.exam_info_not_set);
        // An empty subject name or a year of 0 or less shows the not-set text.
        mSubject.setText(info == null || TextUtils.isEmpty(info.subjectName) ? none : info.subjectName);
        mYear.setText(info == null || info.year <= 0 ? none : String.valueOf(info.year));
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_SUBJECT_LIST");
        filter.addAction("ACTION_EXAM_UPDATE_INFO");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Other actions also arrive here and are ignored before the dialog is touched.
        if (!"ACTION_SUBJECT_LIST".equals(action) && !"ACTION_EXAM_UPDATE_INFO".equals(action)) {
            return;
        }
        dismissProgressDialog();
        if (type != INotifyType.SUCCESS) {
            // A failure for either action shows the bundle's "message" text.
            ToastUtils.showShortToast(this, bundle.getString("message"));
        } else if ("ACTION_SUBJECT_LIST".equals(action)) {
            mSubjects = (ArrayList<SubjectOption>) bundle.getSerializable("list");
            showSubjectDialog();
        } else {
            refreshExamInfo();
        }
    }
}
