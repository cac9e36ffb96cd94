/*
 * Shows the user's order list in a paging list view. A ListDataManager loads the pages from
 * GET_ORDER_LIST and reports each refresh or next page through its listener, which pushes the full
 * list into OrderListAdapter. The list is reloaded when the fragment starts, on every resume, and
 * when an ACTION_ORDER_LIST broadcast reports success. The manager is created in init and released
 * in onDestroyView.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.lib.common.INotifyType;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.OrderModel;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

public class OrderListFragment extends BaseFragment {

    private ListDataManager<OrderModel> mListManager;
    private ListView listView;
    private PagingListView pagingListView;
    private OrderListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView,
            Bundle savedInstanceState) {
        pagingListView = (PagingListView) parentView.findViewById(R.id.fragment_order_listview);
        listView = pagingListView.getListView();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The order matters: initListView reads mListManager's list, and the listener uses the
        // adapter, so both must exist before refresh() can deliver results.
        initListManager();
        initListView();
        mListManager.refresh();
    }

    private void initListManager() {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.GET_ORDER_LIST);
        // Loading starts at page 1. The same key "page" is given to the manager below as
        // requestPageTag.
        params.put("page", "1");

        mListManager = new ListDataManager<OrderModel>(params, "orderlist", OrderModel.class,
                CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(pagingListView, "「我的订单」空空如也\n快去购买感兴趣的课程吧");
        mListManager.setListTag("orders");
        mListManager.nextPageTag = "next_page";
        mListManager.requestPageTag = "page";
        mListManager.setListener(new IDataListener<OrderModel>() {

            @Override
            public void onEvent(int what, String message, ListDataManager<OrderModel> manager,
                    HttpResponse result, Bundle bundle) {
                // Results that arrive after the fragment is detached are dropped, so the adapter
                // and resources aren't touched when no activity is attached.
                if (!isAdded())
                    return;
                // EVENT_REFRESHED and EVENT_MORE both rebind the full list. Every other code is
                // ignored.
                switch (what) {
                case EVENT_REFRESHED:
                    adapter.setData(manager.getList());
                    adapter.notifyDataSetChanged();
                    break;
                case EVENT_MORE:
                    adapter.setData(manager.getList());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        });
    }

    private void initListView() {
        adapter = new OrderListAdapter(getActivity());
        adapter.setData(mListManager.getList());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the manager created in init, so each view lifecycle creates and frees its own
        // manager.
        mListManager.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so orders paid or canceled on other screens show up when the
        // user comes back.
        refreshData();
    }
    
    public void refreshData() {
        mListManager.refresh();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Registers the one action that onReceive handles; other actions never reach this
        // fragment.
        filter.addAction("ACTION_ORDER_LIST");
    }

    @Override
    public void onReceive(String action, int status, Bundle bundle) {
        if ("ACTION_ORDER_LIST".equals(action)) {
            // Only status SUCCESS reloads the list, after a success toast. FAILURE only shows the
            // failure toast, and other statuses do nothing.
            if (status == INotifyType.SUCCESS) {
                ToastUtils.showShortToast(getContext(), getResources().getString(R.string.pay_success));
                refreshData();
            } else if (status == INotifyType.FAILURE) {
                ToastUtils.showLongToast(getContext(), getResources().getString(R.string.pay_failed));
            }
        }
    }
}
