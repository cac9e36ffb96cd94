/*
 * Hosts the user's favourites as two swipeable tabs, courses first and articles second, with each
 * page being its own fragment. initData builds the pager adapter from the two fragment classes,
 * attaches it to the ViewPager and then hands the pager to the tab strip.
 */
package com.valravia.student.ui.activities.collection;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseActivity;
import com.common.lib.navigation.NavBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class CollectionActivity extends BaseActivity {

    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collection;
    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void findViewById() {
        smartTabLayout = (SmartTabLayout) findViewById(R.id.activity_collection_viewpagertab);
        viewPager = (ViewPager) findViewById(R.id.activity_collection_viewpager);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle("我的收藏");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), FragmentPagerItems
                .with(this)
                .add("课程", CollectionCourseFragment.class)
                .add("快讯", CollectionArticleFragment.class)
                .create());

        // SmartTabLayout builds its tabs from the pager's adapter, so the adapter must be set
        // before setViewPager is called.
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);
    }
}
