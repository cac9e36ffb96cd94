/*
 * Lists the user's favourite articles by reusing the news list fragment with its own data source.
 * initListManager sets up a cursor-paged GET of the favourites endpoint, cached under
 * favourite_news in the user store. On each refresh or page, the listener copies the manager's
 * whole list into the adapter. The list reloads whenever an add or delete broadcast for a
 * favourite article reaches this fragment.
 */
package com.valravia.student.ui.activities.collection;

import android.content.IntentFilter;
import android.os.Bundle;

import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.NewsListModel;
import com.valravia.student.ui.activities.news.NewsListFragment;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

public class CollectionArticleFragment extends NewsListFragment {

    @Override
    protected void initListManager() {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(UrlConstainer.FAVORITE_ARTICLE_LIST);
        mListManager = new ListDataManager<>(params, "favourite_news", NewsListModel.class, CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(pagingListView, "暂无收藏文章");
        mListManager.setListTag("list");
        // Paging is cursor-based: the next_cursor value read from a response is sent back under
        // the same name to fetch the following page.
        mListManager.nextPageTag = "next_cursor";
        mListManager.requestPageTag = "next_cursor";
        mListManager.setListener(new IDataListener<NewsListModel>() {
            @Override
            public void onEvent(int tag, String message, ListDataManager<NewsListModel> manager, HttpResponse response, Bundle bundle) {
                // Events can arrive after the fragment is detached, when touching the adapter or
                // calling getActivity would act on a screen that is gone.
                if (!CollectionArticleFragment.this.isAdded()) {
                    return;
                }
                // EVENT_MESSAGE carries a message to show. EVENT_REFRESHED and EVENT_MORE both
                // rebind the adapter to the manager's full list.
                switch (tag) {
                    case EVENT_REFRESHED:
                        adapter.setData(manager.getList());
                        adapter.notifyDataSetChanged();
                        break;

                    case EVENT_MESSAGE:
                        ToastUtils.showLongToast(getActivity(), message);
                        break;

                    case EVENT_MORE:
                        adapter.setData(manager.getList());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // Loads the first page as soon as the manager is configured.
        mListManager.refresh();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Calling super keeps the parent's actions, and the two favourite actions are added on
        // top.
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_DELETE_FAVOURITE_ARTICLE");
        filter.addAction("ACTION_ADD_FAVOURITE_ARTICLE");
    }

    @Override
    protected void initListView() {
        // Set before super.initListView so that the parent's setup runs in collection mode.
        // Afterwards the adapter's read cache is turned off.
        isFromCollect = true;
        super.initListView();
        adapter.setEnable_read_cache(false);
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Either favourite change triggers a full refresh instead of patching one row.
        super.onReceive(action, type, bundle);
        if ("ACTION_ADD_FAVOURITE_ARTICLE".equals(action)
                || "ACTION_DELETE_FAVOURITE_ARTICLE".equals(action)) {
            mListManager.refresh();
        }
    }
}
