/*
 * Base for the news lists. createView finds the paging list and builds the adapter; init lets the
 * subclass create mListManager and then wires the adapter to that manager's list; onDestroyView
 * releases the manager. A tap marks the item read when the adapter's read cache is on, then opens
 * its url through ActionUtil.
 */
package com.valravia.student.ui.activities.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.student.application.AppContext;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.NewsListModel;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表：子类在 initListManager 中给出数据来源并开始加载，点击文章打开它的网页。
 * 开启已读记录时，打开过的文章记入 userSetting 并置灰。
 */
public abstract class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Must be set by initListManager, since initListView and onDestroyView both use it.
     */
    protected ListDataManager<NewsListModel> mListManager;
    protected PagingListView pagingListView;
    protected NewsListAdapter adapter;
    /**
     * 列表为“我的收藏”时为 true
     */
    protected boolean isFromCollect;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView,
            Bundle savedInstanceState) {
        pagingListView = (PagingListView) parentView.findViewById(R.id.fragment_news_list_listview);
        // 先于 initListManager 创建：缓存数据可能在 refresh() 中立即送达
        adapter = new NewsListAdapter(getActivity());
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // initListView reads mListManager.getList(), so the manager has to exist first.
        initListManager();
        initListView();
    }

    /**
     * 创建 mListManager 并开始加载
     */
    protected abstract void initListManager();

    protected void initListView() {
        adapter.setData(mListManager.getList());
        ListView listView = pagingListView.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsListModel item = (NewsListModel) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (adapter.isEnable_read_cache()) {
            List<Long> read = AppContext.getInstance().userSetting.getNewsRead();
            if (read == null) {
                read = new ArrayList<Long>();
            }
            // Each number is saved only once; a repeated tap skips both the write and the redraw.
            if (!read.contains(item.number)) {
                read.add(item.number);
                // The whole list is written back, and the adapter is redrawn so the title turns
                // gray.
                AppContext.getInstance().userSetting.setNewsRead(read);
                adapter.notifyDataSetChanged();
            }
        }
        // The url opens whether or not the read cache is enabled.
        ActionUtil.sendToTarget(getActivity(), item.url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListManager.release();
    }
}
