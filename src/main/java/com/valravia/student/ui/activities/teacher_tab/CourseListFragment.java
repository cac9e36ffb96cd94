/*
 * Shows a paging list of courses whose data source a subclass supplies in initListManager.
 * createView builds the adapter. init then asks the subclass for the manager, hands the manager's
 * list to the adapter, wires taps and starts a refresh behind a loading dialog. onDestroyView
 * releases the manager. A tap sends the course's detail_url to ActionUtil.
 */
package com.valravia.student.ui.activities.teacher_tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.CourseModel;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;

/**
 * 课程列表：子类在 initListManager 中给出数据来源，本类显示加载框并加载，点击课程打开它的详情。
 */
public abstract class CourseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected ListDataManager<CourseModel> mListManager;
    protected PagingListView mPagingListView;
    protected CourseListAdapter mAdapter;
    /**
     * 列表为“我的收藏”时为 true
     */
    protected boolean isFromCollection;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_list;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView,
            Bundle savedInstanceState) {
        mPagingListView = (PagingListView) parentView.findViewById(R.id.fragment_course_list_listview);
        // 先于 initListManager 创建：缓存数据可能在 refresh() 中立即送达
        mAdapter = new CourseListAdapter(getActivity());
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initListManager();
        // initListManager must have set mListManager by this point, or this line throws; the
        // adapter is bound to the manager's list before any refresh.
        mAdapter.setData(mListManager.getList());
        ListView listView = mPagingListView.getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // 子类的监听在每个事件后关闭加载框
        showLoadingDialog();
        mListManager.refresh();
    }

    /**
     * 创建 mListManager，不必开始加载
     */
    protected abstract void initListManager();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourseModel item = (CourseModel) parent.getItemAtPosition(position);
        // Positions with no course behind them yield null and are ignored.
        if (item != null) {
            ActionUtil.sendToTarget(getActivity(), item.detail_url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the refresh in init; the manager is released when the view it fed goes away.
        mListManager.release();
    }
}
