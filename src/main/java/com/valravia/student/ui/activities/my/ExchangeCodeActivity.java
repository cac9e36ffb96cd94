/*
 * A code field and a button redeem a course exchange code, and a paged list below shows past
 * redemptions. The redeem listener touches no views: it turns both outcomes into an
 * ACTION_EXCHANGE_COURSE_CODE broadcast, with the server message in the bundle on failure.
 * onReceive then dismisses the progress dialog and either clears the field and reloads the
 * history, or shows the message. The history comes from a ListDataManager over EXCHANGE_CODE_LIST,
 * paged with next_cursor and released in onDestroy.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.api.CourseApi;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.ExchangeCodeModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 兑换课程：输入兑换码兑换课程（CourseApi.exchangeCourseCode → ACTION_EXCHANGE_COURSE_CODE，
 * 失败时显示服务器的提示），下方为分页的兑换记录（EXCHANGE_CODE_LIST）。
 */
public class ExchangeCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText mInput;
    private PagingListView mPagingListView;
    private ListDataManager<ExchangeCodeModel> mListManager;
    private HistoryAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_code;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mInput = (EditText) findViewById(R.id.activity_exchange_code_input);
        mPagingListView = (PagingListView) findViewById(R.id.activity_exchange_code_listview);
        findViewById(R.id.activity_exchange_code_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.my_exchange);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter is created before the listener is set, because the listener calls
        // notifyDataSetChanged on it.
        mAdapter = new HistoryAdapter();
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.EXCHANGE_CODE_LIST);
        mListManager = new ListDataManager<ExchangeCodeModel>(params, "exchange_code",
                ExchangeCodeModel.class, CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(mPagingListView, getString(R.string.exchange_code_empty));
        mListManager.setListTag("list");
        // next_cursor from each response is sent back as the request parameter for the next page.
        mListManager.nextPageTag = "next_cursor";
        mListManager.requestPageTag = "next_cursor";
        mListManager.setListener(new IDataListener<ExchangeCodeModel>() {
            @Override
            public void onEvent(int tag, String message, ListDataManager<ExchangeCodeModel> manager,
                    HttpResponse response, Bundle bundle) {
                // EVENT_MESSAGE carries text to show; every other event redraws the list from the
                // shared list.
                if (tag == IDataListener.EVENT_MESSAGE) {
                    ToastUtils.showShortToast(ExchangeCodeActivity.this, message);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mAdapter.setData(mListManager.getList());
        mPagingListView.getListView().setAdapter(mAdapter);
        // Loads the history as soon as the page opens.
        mListManager.refresh();
    }

    /**
     * The redeem button is the only view registered with this listener, so the clicked view is not
     * checked.
     */
    @Override
    public void onClick(View v) {
        String code = mInput.getText().toString().trim();
        // Trimmed, so a code made only of spaces shows the input hint instead of sending a
        // request.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(this, R.string.exchange_code_input_hint);
            return;
        }
        showProgressDialog(true);
        CourseApi.exchangeCourseCode(code, new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                // Both outcomes go out as broadcasts, so the dialog, toasts and list are updated
                // in onReceive instead of in this listener.
                AppContext.getBroadcast().sendBroadcast("ACTION_EXCHANGE_COURSE_CODE", INotifyType.SUCCESS, new Bundle());
            }

            @Override
            public void onFailure(int code, String msg, RequestParams params) {
                Bundle bundle = new Bundle();
                // Stored under "message", the key onReceive reads on failure.
                bundle.putString("message", msg);
                AppContext.getBroadcast().sendBroadcast("ACTION_EXCHANGE_COURSE_CODE", INotifyType.FAILURE, bundle);
            }
        });
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_EXCHANGE_COURSE_CODE");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if ("ACTION_EXCHANGE_COURSE_CODE".equals(action)) {
            dismissProgressDialog();
            if (type == INotifyType.SUCCESS) {
                ToastUtils.showShortToast(this, R.string.exchange_code_success);
                // After success the field is cleared and the history is reloaded through
                // refresh(), so the new redemption can appear.
                mInput.setText("");
                mListManager.refresh();
            } else {
                ToastUtils.showShortToast(this, bundle.getString("message"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(), as in the other list pages.
        mListManager.release();
        super.onDestroy();
    }

    private class HistoryAdapter extends AbstractAdapter<ExchangeCodeModel> {

        HistoryAdapter() {
            super(ExchangeCodeActivity.this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_exchange_code;
        }

        @Override
        public void initView(int position, View convertView, ExchangeCodeModel item) {
            ((TextView) convertView.findViewById(R.id.item_exchange_code_course)).setText(item.course_name);
            ((TextView) convertView.findViewById(R.id.item_exchange_code_code)).setText(item.code);
            ((TextView) convertView.findViewById(R.id.item_exchange_code_time)).setText(item.create_time);
        }
    }
}
