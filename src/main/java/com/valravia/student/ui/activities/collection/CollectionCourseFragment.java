/*
 * Shows the user's favourite courses by reusing the course list fragment with a favourites data
 * source. initListManager configures a cursor-paged GET of the favourites endpoint, cached under
 * favourite_course in the user store. The listener rebinds the adapter with the manager's whole
 * list. Item taps are marked as coming from the collection before the parent handles them, and add
 * or delete broadcasts for favourite courses refresh the list.
 */
package com.valravia.student.ui.activities.collection;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.manager.listdata.IDataListener;
import com.valravia.student.manager.listdata.ListDataManager;
import com.valravia.student.model.CourseModel;
import com.valravia.student.ui.activities.teacher_tab.CourseListFragment;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;

public class CollectionCourseFragment extends CourseListFragment {

    @Override
    protected void initListManager() {
        RequestParams params = new RequestParams();
        params.setUrl(UrlConstainer.FAVORITE_COURSE_LIST);
        params.setHttpMethod(RequestParams.HttpMethod.GET);
        mListManager = new ListDataManager<>(params, "favourite_course", CourseModel.class, CustomerDBUtil.DBType.TYPE_USER);
        mListManager.setListView(mPagingListView, "暂无收藏课程");
        mListManager.setListTag("list");
        // Cursor paging: the next_cursor value from each response is sent back under the same name
        // to request the next page.
        mListManager.nextPageTag = "next_cursor";
        mListManager.requestPageTag = "next_cursor";
        mListManager.setListener(new IDataListener<CourseModel>() {
            @Override
            public void onEvent(int tag, String message, ListDataManager<CourseModel> manager, HttpResponse response, Bundle bundle) {
                // Skips events that arrive after the fragment is detached, before any dialog or
                // adapter is touched.
                if (!CollectionCourseFragment.this.isAdded()) {
                    return;
                }
                // Closed for every event tag that passes the guard, including tags the switch
                // below ignores.
                dismissLoadingDialog();
                // EVENT_REFRESHED and EVENT_MORE both rebind the full list. Unlike the article
                // list, no message is shown for any other tag.
                switch (tag) {
                    case EVENT_REFRESHED:
                        mAdapter.setData(manager.getList());
                        mAdapter.notifyDataSetChanged();
                        break;
                    case EVENT_MORE:
                        mAdapter.setData(manager.getList());
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before super.onItemClick so that the parent's handling of the tap sees
        // it.
        isFromCollection = true;
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_DELETE_FAVOURITE_COURSE");
        filter.addAction("ACTION_ADD_FAVOURITE_COURSE");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if ("ACTION_ADD_FAVOURITE_COURSE".equals(action)
                || "ACTION_DELETE_FAVOURITE_COURSE".equals(action)) {
            // Any add or delete refreshes the whole list instead of editing one row.
            mListManager.refresh();
        }
    }
}
