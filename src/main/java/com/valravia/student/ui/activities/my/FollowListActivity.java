/*
 * Shows the teachers the user follows and opens a teacher's detail page on tap. initData sets up
 * the adapter and shows a progress dialog, then loadData asks TeacherApi for the follow list. The
 * success callback turns the "list" array into TeacherModel objects and hands them to the adapter
 * on the UI thread. The activity listens for the follow and unfollow broadcasts, and each
 * successful one runs loadData again, so the list keeps up with changes made on the teacher page.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.common.INotifyType;
import com.valravia.student.api.TeacherApi;
import com.valravia.student.common.ActivityHelper;
import com.valravia.student.graduate.R;
import com.valravia.student.model.TeacherModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注：关注的老师列表（TeacherApi.getFollowList，结果 {list:[TeacherModel]}），点击进入老师详情。
 * 关注或取消关注成功后重新加载。
 */
public class FollowListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private TextView mEmpty;
    /**
     * Holds the rows; each load passes the new list to setData.
     */
    private TeacherAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_list;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mListView = (ListView) findViewById(R.id.activity_follow_list_listview);
        mEmpty = (TextView) findViewById(R.id.activity_follow_list_empty);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.my_concern);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAdapter = new TeacherAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The progress dialog is shown only for this first load; reloads started by broadcasts run
        // without it.
        showProgressDialog(true);
        loadData();
    }

    private void loadData() {
        TeacherApi.getFollowList(new HttpListener() {
            @Override
            public void onSucceed(HttpResponse result, RequestParams params) {
                JSONObject json = result.getResultJSONObject();
                // A missing result object and a missing "list" key both fall through to an empty
                // list, so the adapter never receives null and the empty view appears instead.
                JSONArray array = json == null ? null : json.getJSONArray("list");
                final List<TeacherModel> list = array == null ? new ArrayList<TeacherModel>()
                        : array.toJavaList(TeacherModel.class);
                // Adapter and view changes go through runOnUiThread, so they run on the UI thread
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        mAdapter.setData(list);
                        mAdapter.notifyDataSetChanged();
                        // 加载完成后才显示“暂无关注”
                        mListView.setEmptyView(mEmpty);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, RequestParams params) {
                dismissProgressDialog();
                // The server message is shown as a toast, and the list keeps whatever it held
                // before.
                ToastUtils.showShortToast(FollowListActivity.this, msg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherModel teacher = mAdapter.getItem(position);
        // The numeric teacher number is turned into a string for the detail intent, e.g. 1024
        // becomes "1024".
        startActivity(ActivityHelper.getTeacherInfoIntent(this, String.valueOf(teacher.number)));
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // These are the actions TeacherInfoActivity sends after a follow or unfollow request.
        filter.addAction("ACTION_ADD_FOLLOW");
        filter.addAction("ACTION_DELETE_FOLLOW");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        // Failed requests change nothing, so only SUCCESS results trigger a reload; the teacher
        // number in the bundle is not checked, because a follow change for any teacher alters this
        // list.
        if (("ACTION_ADD_FOLLOW".equals(action) || "ACTION_DELETE_FOLLOW".equals(action))
                && type == INotifyType.SUCCESS) {
            loadData();
        }
    }

    private class TeacherAdapter extends AbstractAdapter<TeacherModel> {

        TeacherAdapter() {
            super(FollowListActivity.this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_follow_list;
        }

        @Override
        public void initView(int position, View convertView, TeacherModel item) {
            ((NetworkImageView) convertView.findViewById(R.id.item_follow_list_avatar)).setImageUrl(item.avatar);
            ((TextView) convertView.findViewById(R.id.item_follow_list_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.item_follow_list_introduce)).setText(item.introduce);
        }
    }
}
