/*
 * Shows one kind of the user's courses as a paged list. Subclasses supply the endpoint, cache key
 * and empty text; init builds a GET request from them and hands paging, caching and the empty
 * state to ListDataManager. Manager events either show a toast or redraw the list. Successful
 * course-add or code-redeem broadcasts reload from the start, and the manager is released along
 * with the view.
 */
package com.valravia.student.ui.activities.course;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.CourseModel;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.ToastUtils;

/**
 * The user's courses of one kind, paged by next_cursor; a tap opens the course's detail_url.
 * Reloads when a course is added or a course code is redeemed.
 */
public abstract class MyCourseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PagingListView mPagingListView;
    private ListDataManager<CourseModel> mListManager;
    private CourseAdapter mAdapter;

    protected abstract String getUrl();

    protected abstract String getCacheKey();

    protected abstract String getEmptyText();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_course;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        mPagingListView = (PagingListView) parentView.findViewById(R.id.fragment_my_course_listview);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        params.setUrl(getUrl());
        // Caches under getCacheKey() in the user database, so each subclass's key picks out its
        // own stored pages.
        mListManager = new ListDataManager<CourseModel>(params, getCacheKey(), CourseModel.class,
                CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(mPagingListView, getEmptyText());
        mListManager.setListTag("list");
        // The cursor is read from "next_cursor" in each answer and sent back under the same name
        // to fetch the following page.
        mListManager.nextPageTag = "next_cursor";
        mListManager.requestPageTag = "next_cursor";
        mListManager.setListener(new IDataListener<CourseModel>() {
            @Override
            public void onEvent(int tag, String message, ListDataManager<CourseModel> manager,
                                HttpResponse response, Bundle bundle) {
                // An answer can arrive after the page is detached, when getActivity would be null,
                // so such events are dropped.
                if (!isAdded()) {
                    return;
                }
                if (tag == EVENT_MESSAGE) {
                    ToastUtils.showShortToast(getActivity(), message);
                } else {
                    // Any other event means the manager's list changed, so the adapter is told to
                    // redraw.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mAdapter = new CourseAdapter(getActivity());
        // Set up before refresh is called, so the first page has an adapter ready to show in.
        mAdapter.setData(mListManager.getList());
        ListView listView = mPagingListView.getListView();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mListManager.refresh();
    }

    @Override
    public boolean needInitTitle() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the model from the row's tag rather than from the position; a row without a tag
        // does nothing.
        CourseModel model = (CourseModel) view.getTag();
        if (model != null) {
            ActionUtil.sendToTarget(getActivity(), model.detail_url);
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_COURSE_ADD");
        filter.addAction("ACTION_EXCHANGE_COURSE_CODE");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        // Only successful adds or redemptions reload; failures leave the list unchanged.
        if (category == INotifyType.SUCCESS) {
            mListManager.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        // The base runs first and unregisters the receiver, so no broadcast can call refresh on
        // the manager after it is released.
        super.onDestroyView();
        mListManager.release();
    }

    private static class CourseAdapter extends AbstractAdapter<CourseModel> {

        CourseAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_course;
        }

        /**
         * Binds one row: the teacher name is a raw field, while cover, name and time come from
         * CourseModel getters.
         */
        @Override
        public void initView(int position, View convertView, CourseModel item) {
            ((ResourceImageView) convertView.findViewById(R.id.item_my_course_cover)).setImageUrl(item.getCover());
            ((TextView) convertView.findViewById(R.id.item_my_course_name)).setText(item.getName());
            ((TextView) convertView.findViewById(R.id.item_my_course_teacher)).setText(item.teacher_name);
            ((TextView) convertView.findViewById(R.id.item_my_course_time)).setText(item.getTimeSummary());
        }
    }
}
