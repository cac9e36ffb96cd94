/*
 * Hosts a two-tab pager whose pages are LiveCourseFragment and VideoCourseFragment, with a
 * SmartTabLayout strip bound to the same ViewPager. createView looks up both views, and init,
 * which relies on them already being assigned, builds the adapter, links the strip and attaches a
 * listener that logs an analytics event when a page is selected. The nav bar gets a title and the
 * shared MainMenuListener.
 */
package com.valravia.student.ui.activities.tab;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravia.student.graduate.R;
import com.valravia.student.ui.activities.BaseFragment;
import com.valravia.student.ui.activities.course.LiveCourseFragment;
import com.valravia.student.ui.activities.course.VideoCourseFragment;
import com.common.lib.navigation.NavBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.umeng.analytics.MobclickAgent;

public class CourseFragment extends BaseFragment {
    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        smartTabLayout = (SmartTabLayout) parentView.findViewById(R.id.fragment_course_viewpagertab);
        viewPager = (ViewPager) parentView.findViewById(R.id.fragment_course_viewpager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The adapter uses the activity's fragment manager. The order of the add calls fixes the
        // positions: 0 is the live tab and 1 is the video tab, which is what onPageSelected tests.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getActivity().getSupportFragmentManager(), FragmentPagerItems.with(getActivity())
                .add("直播课", LiveCourseFragment.class)
                .add("录播课", VideoCourseFragment.class)
                .create());
        viewPager.setAdapter(adapter);
        // The strip is bound after setAdapter so it can take its tab titles from the adapter
        // already on the pager.
        smartTabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the live tab, and any other position (here only 1) logs the
                // video-tab event. ViewPager does not call onPageSelected for the page shown
                // first, so only a switch of tabs is counted.
                if (position == 0) {
                    MobclickAgent.onEvent(getActivity(), "LessonTab_MyLiveLessonTabClick");
                } else {
                    MobclickAgent.onEvent(getActivity(), "LessonTab_MyVideoLessonTabClick");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setTitle("课程");
        navBarLayout.setNavBarMenuListener(new MainMenuListener(getActivity()));
    }

    @Override
    public boolean needInitTitle() {
        return false;
    }
}
