/*
 * Hosts the order list: it sets the title and, on a fresh start only, puts an OrderListFragment
 * into its container.
 */
package com.valravia.student.ui.activities.my;

import android.os.Bundle;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.navigation.NavBarLayout;

/**
 * 我的订单：承载 OrderListFragment。OrderListAdapter 把它的 Context 当作本页面使用。
 */
public class OrderListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.my_order);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 重建时由 FragmentManager 恢复原有的 fragment
        if (savedInstanceState == null) {
            // Adding it again after recreation would place a second fragment over the restored
            // one.
            addFragment(R.id.activity_order_list_container, new OrderListFragment());
        }
    }
}
