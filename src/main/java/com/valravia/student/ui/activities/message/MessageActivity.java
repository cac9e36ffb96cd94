/*
 * Lists the user's messages page by page, and after each refresh records the highest message id as
 * read and asks PushManager for the unread count again. A ListDataManager owns the data: it
 * fetches GET_MY_MESSAGE_LIST using next_cursor and reports through IDataListener events. The
 * adapter is bound to the list from getList(), so the listener only calls notifyDataSetChanged.
 * Tapping a row hands its url to ActionUtil.
 */
package com.valravia.student.ui.activities.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.student.application.AppContext;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.PushManager;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.MessageModel;
import com.valravia.student.setting.UserSetting;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

/**
 * 消息列表。列表刷新后，最新消息的 id 记为已读（UserSetting.LAST_MESSAGE_ID），再查询未读数，
 * 角标随之更新。
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PagingListView mPagingListView;
    private ListDataManager<MessageModel> mListManager;
    private MessageAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mPagingListView = (PagingListView) findViewById(R.id.activity_message_listview);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.message_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.GET_MY_MESSAGE_LIST);
        // The manager is released in onDestroy; "message_list" and TYPE_USER are passed along with
        // the model class.
        mListManager = new ListDataManager<MessageModel>(params, "message_list", MessageModel.class,
                CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(mPagingListView, getString(R.string.message_empty));
        mListManager.setListTag("list");
        // The next_cursor value from each response is sent back under the same name to fetch the
        // following page.
        mListManager.nextPageTag = "next_cursor";
        mListManager.requestPageTag = "next_cursor";
        mListManager.setListener(new IDataListener<MessageModel>() {
            @Override
            public void onEvent(int tag, String message, ListDataManager<MessageModel> manager,
                                HttpResponse response, Bundle bundle) {
                // EVENT_MESSAGE carries text to show rather than data, so it returns before
                // redrawing. Every other event redraws the list, but only EVENT_REFRESHED marks
                // messages read, so loading more pages does not.
                if (tag == EVENT_MESSAGE) {
                    ToastUtils.showShortToast(MessageActivity.this, message);
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if (tag == EVENT_REFRESHED) {
                    markRead(manager);
                }
            }
        });

        mAdapter = new MessageAdapter(this);
        // The adapter gets the manager's list once; later events rely on notifyDataSetChanged
        // alone.
        mAdapter.setData(mListManager.getList());
        ListView listView = mPagingListView.getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Called last, so the adapter and listener already exist when the first event arrives.
        mListManager.refresh();
    }

    /**
     * Records the newest id as read, then asks for the unread count again.
     */
    private void markRead(ListDataManager<MessageModel> manager) {
        UserSetting userSetting = AppContext.getInstance().userSetting;
        // A missing or non-numeric stored id becomes 0, so any positive message id counts as
        // newer.
        long lastId = parseId(userSetting.getLastMessageId());
        long newest = lastId;
        // Example: stored 40 and list ids 41, 43 and 39 give newest 43, which is saved; if no id
        // exceeds 40 the setting is left as it is, so the stored id never moves backwards.
        for (MessageModel model : manager.getList()) {
            newest = Math.max(newest, model.id);
        }
        if (newest > lastId) {
            userSetting.setLastMessageId(String.valueOf(newest));
        }
        // The unread count is requested even when the stored id did not change.
        PushManager.getInstance().requestUnReadMsgNum();
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so
     * both return 0.
     */
    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from the clicked view's tag, not from the position; a row with no tag is
        // ignored.
        MessageModel model = (MessageModel) view.getTag();
        if (model != null) {
            ActionUtil.sendToTarget(this, model.url);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(), while the activity is still intact.
        mListManager.release();
        super.onDestroy();
    }

    private static class MessageAdapter extends AbstractAdapter<MessageModel> {

        MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_message;
        }

        @Override
        public void initView(int position, View convertView, MessageModel item) {
            ((TextView) convertView.findViewById(R.id.item_message_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.item_message_content)).setText(item.content);
            ((TextView) convertView.findViewById(R.id.item_message_time)).setText(item.create_time);
        }
    }
}
