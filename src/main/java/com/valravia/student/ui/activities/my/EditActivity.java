/*
 * Edits a single value in one of two modes, chosen by whether EXTRA_LIST is present. Without it, a
 * text field prefilled with EXTRA_VALUE is saved through a nav-bar Save item; with it, tapping an
 * option both ticks it and submits it. Both paths end in submit(value, name), which branches on
 * EditCategory. Only the personal branch waits on the network: the page stays open with a progress
 * dialog until ACTION_USER_UPDATE_INFO reaches onReceive.
 */
package com.valravia.student.ui.activities.my;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.student.application.AppContext;
import com.valravia.student.common.Const;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.UserManager;
import com.valravia.student.model.SpinnerModel;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.utils.ActivityJumper;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 编辑一项值：传入文字时编辑文字并由导航栏“保存”提交，传入 SpinnerModel 列表时点选一项即提交。
 * 提交方式由 EditCategory 决定：
 * personal 修改个人信息（UserManager.updateUserInfo，成功后关闭）；
 * definition 保存缓存清晰度并发出 ACTION_SETTING_UPDATE_DEFINITION；
 * recommend 以 ACTION_CLASS_RECOMMEND_SELECTED_SUBJECT 带回所选科目的 "id"、"name"。
 */
public class EditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Read from EXTRA_CATEGORY; each constant selects one branch of submit.
     */
    public enum EditCategory {
        personal, definition, recommend
    }

    private String mTitle;
    /**
     * Field name sent to updateUserInfo in the personal case; the other categories do not use it.
     */
    private String mKey;
    /**
     * Initial text; saveText compares the trimmed input with it to skip submitting an unchanged
     * value.
     */
    private String mValue;
    /**
     * Null means text mode and non-null means list mode; initTitle and initData both branch on it.
     */
    private ArrayList<SpinnerModel> mList;
    private EditCategory mCategory;

    private EditText mInput;
    private ListView mListView;
    private SpinnerListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initBundleExtra() {
        mTitle = getIntent().getStringExtra(ActivityJumper.EXTRA_TITLE);
        mKey = getIntent().getStringExtra(ActivityJumper.EXTRA_KEY);
        mValue = getIntent().getStringExtra(ActivityJumper.EXTRA_VALUE);
        // The unchecked casts assume the caller stored an ArrayList of SpinnerModel and an
        // EditCategory under these keys.
        mList = (ArrayList<SpinnerModel>) getIntent().getSerializableExtra(ActivityJumper.EXTRA_LIST);
        mCategory = (EditCategory) getIntent().getSerializableExtra(ActivityJumper.EXTRA_CATEGORY);
    }

    @Override
    protected void findViewById() {
        mInput = (EditText) findViewById(R.id.activity_edit_input);
        mListView = (ListView) findViewById(R.id.activity_edit_listview);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(mTitle);
        // 只有文字编辑需要“保存”，列表点选即提交
        if (mList == null) {
            navBarLayout.setNavBarMenuListener(new OnNavBarMenuListener() {
                @Override
                public NavBarMenu onCreateOptionsMenu() {
                    NavBarMenu menu = new NavBarMenu();
                    // This item id is matched in onOptionsItemSelected; any other id returns
                    // false.
                    menu.addItem(Const.ID.EDIT_BUTTON_ID, -1, getString(R.string.edit_save), 1, true);
                    return menu;
                }

                @Override
                public void onPrepareOptionsMenu(NavBarMenu menu) {
                }

                @Override
                public boolean onOptionsItemSelected(NavBarMenuItem item) {
                    if (item.getItemId() == Const.ID.EDIT_BUTTON_ID) {
                        saveText();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (mList == null) {
            mListView.setVisibility(View.GONE);
            mInput.setText(mValue);
            // Cursor after the prefilled text.
            mInput.setSelection(mInput.getText().length());
        } else {
            mInput.setVisibility(View.GONE);
            mAdapter = new SpinnerListAdapter();
            mAdapter.setData(mList);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    private void saveText() {
        // Trimmed, so text made only of spaces counts as empty and is rejected.
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShortToast(this, R.string.edit_empty);
            return;
        }
        // 未修改时不提交
        if (text.equals(mValue)) {
            finish();
            return;
        }
        // Free text serves as both value and display name; the name only matters for recommend.
        submit(text, text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SpinnerModel model = mAdapter.getItem(position);
        // Only the tapped option is marked, because the match is by reference; every other option
        // is cleared.
        for (SpinnerModel m : mList) {
            m.isSelected = (m == model);
        }
        mAdapter.notifyDataSetChanged();
        // value is what gets stored or sent, and name is the label, which only recommend uses.
        submit(model.value, model.name);
    }

    /**
     * 按类别提交所选的值
     */
    private void submit(String value, String name) {
        switch (mCategory) {
        case personal:
            // 结果由 ACTION_USER_UPDATE_INFO 返回
            showProgressDialog(true);
            UserManager.getInstance().updateUserInfo(mKey, value);
            break;
        case definition:
            // For definition the value must be an integer string; it is stored and announced, and
            // the page closes without waiting.
            AppContext.getInstance().commonSetting.setOfflineDownloadDefinition(Integer.parseInt(value));
            AppContext.getBroadcast().sendBroadcast("ACTION_SETTING_UPDATE_DEFINITION", INotifyType.SUCCESS);
            finish();
            break;
        case recommend:
            // The subject's id and name are broadcast to listeners; nothing is stored here.
            Bundle bundle = new Bundle();
            bundle.putString("id", value);
            bundle.putString("name", name);
            AppContext.getBroadcast().sendBroadcast("ACTION_CLASS_RECOMMEND_SELECTED_SUBJECT", INotifyType.SUCCESS, bundle);
            finish();
            break;
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Only personal submits lead to this action; definition and recommend finish at once.
        filter.addAction("ACTION_USER_UPDATE_INFO");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if ("ACTION_USER_UPDATE_INFO".equals(action)) {
            dismissProgressDialog();
            if (type == INotifyType.SUCCESS) {
                finish();
            } else {
                // The failure text comes from the bundle's "message" key; a null bundle or an
                // empty message falls back to edit_failed.
                String message = bundle == null ? null : bundle.getString("message");
                ToastUtils.showShortToast(this, TextUtils.isEmpty(message) ? getString(R.string.edit_failed) : message);
            }
        }
    }

    /**
     * 选项列表，选中项后显示对勾
     */
    private class SpinnerListAdapter extends AbstractAdapter<SpinnerModel> {

        SpinnerListAdapter() {
            super(EditActivity.this);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_edit_list;
        }

        @Override
        public void initView(int position, View convertView, SpinnerModel item) {
            ((TextView) convertView.findViewById(R.id.item_edit_list_name)).setText(item.name);
            // INVISIBLE rather than GONE keeps the tick's space, so selected and unselected rows
            // keep the same layout.
            convertView.findViewById(R.id.item_edit_list_check)
                    .setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
