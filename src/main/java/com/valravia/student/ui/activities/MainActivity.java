/*
 * Home screen with three tabs whose pages are fragments in a ViewPager, plus a shared title bar
 * that each page fills in. The tab views, icon arrays, labels and fragment list run in parallel by
 * index 0 to 2, and refreshTab and onClick rely on that order. The bar is reset and the current
 * page's initTitle is called again whenever the visible page changes, an unread-message broadcast
 * arrives, or a fragment attaches. A url extra from the starting intent or a new intent is
 * dispatched through ActionUtil, and a logoff broadcast replaces the whole task with the logon
 * screen.
 */
package com.valravia.student.ui.activities;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.student.application.AppContext;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.PushManager;
import com.valravia.student.ui.activities.logon.LogonActivity;
import com.valravia.student.ui.activities.tab.CourseFragment;
import com.valravia.student.ui.activities.tab.MainFragment;
import com.valravia.student.ui.activities.tab.MyFragment;
import com.common.lib.navigation.NavBarLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/*
 * 首页/课程/我的 TAB
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View tabView1;
	private View tabView2;
	private View tabView3;
	private ViewPager pager;
	
	private ArrayList<View> tabViewList;

	private int[] defaultResId = {R.drawable.ic_tab_home, R.drawable.ic_tab_class, R.drawable.ic_tab_my};
	private int[] pressedResId = {R.drawable.ic_tab_home_blue, R.drawable.ic_tab_class_blue, R.drawable.ic_tab_my_blue};
	private String[] tagArray = {"首页", "课程","我的"};

	private ArrayList<BaseFragment> list;
	private MyFragmentPagerAdapter adapter;

	/**
	 * Starts the update check whenever the base class asks for the layout id, with full packages
	 * instead of deltas and on any network.
	 */
	@Override
	protected int getLayoutId() {
		//自动更新
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		return R.layout.activity_main;
	}

	@Override
	protected void initBundleExtra() {
	}

	@Override
	protected void findViewById() {
		// The order in which views are added here is the tab index used by refreshTab and by the
		// icon and label arrays.
		tabViewList = new ArrayList<View>();
		tabView1 = findViewById(R.id.layout_tab1);
		tabView2 = findViewById(R.id.layout_tab2);
		tabView3 = findViewById(R.id.layout_tab3);

		tabViewList.add(tabView1);
		tabViewList.add(tabView2);
		tabViewList.add(tabView3);

		pager = (ViewPager) findViewById(R.id.layout_main_viewpager);

		tabView1.setOnClickListener(this);
		tabView2.setOnClickListener(this);
		tabView3.setOnClickListener(this);

		// With a limit of 3, all three pages stay created while the user swipes, so each page
		// keeps its state.
		pager.setOffscreenPageLimit(3);//三个页面缓存
	}

	@Override
	protected void initTitle(NavBarLayout navBarLayout) {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		list = new ArrayList<BaseFragment>();
		MainFragment mainFragment = new MainFragment();//首页
		CourseFragment courseFragment = new CourseFragment();//课程
		MyFragment myFragment = new MyFragment();//我的
		list.add(mainFragment);
		list.add(courseFragment);
		list.add(myFragment);
		// The fragment order must match the tab order: 0 is home, 1 is course, 2 is mine.
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);

		pager.setAdapter(adapter);
		pager.setCurrentItem(0);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				refreshTab(position);
				BaseFragment baseFragment = list.get(position);
				navBarLayout.resetLayout();
				baseFragment.initTitle(navBarLayout);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// The listener above was added after the current item was set, so it only reacts to later
		// changes. This post sets the first page's title after the pager has been laid out.
		pager.post(new Runnable() {

			@Override
			public void run() {
				BaseFragment baseFragment = list.get(pager.getCurrentItem());
				navBarLayout.resetLayout();
				baseFragment.initTitle(navBarLayout);
			}
		});

		// Paints the tab bar for the starting page, index 0.
		refreshTab(pager.getCurrentItem());

		AppContext.getInstance().setupCookies();

		navBarLayout.resetLayout();
		PushManager.getInstance().requestUnReadMsgNum();
		//友盟事件：首页Tab点击量
		MobclickAgent.onEvent(this, "HomePageTab_Enter");
		urlHandler(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		urlHandler(intent);
	}

	/**
	 * Shared by first creation and onNewIntent, so a url that arrives while this screen already
	 * exists is also dispatched. An empty or missing url does nothing.
	 */
	private void urlHandler(Intent intent){
		String url = intent.getStringExtra("url");
		Log.e("s_tag", "MainActivity url=" + url);
		if (!TextUtils.isEmpty(url)) {
			ActionUtil.sendToTarget(this, url);
		}
	}
	
	/**
	 * Each tab view is a LinearLayout whose child 0 is the icon and child 1 is the label. For
	 * index 1, the course tab gets the blue icon and blue text, the other two tabs get default
	 * icons and gray text, and the course click event is logged. Selecting the home tab logs no
	 * event here.
	 */
	private void refreshTab(int index) {
		for (int i = 0; i < tabViewList.size(); i++) {
			View view = tabViewList.get(i);
			ImageView child = (ImageView) ((LinearLayout) view).getChildAt(0);
			TextView childName = (TextView) ((LinearLayout) view).getChildAt(1);
			String tabName = tagArray[i];
			childName.setText(tabName);
			if (i == index) {
				child.setImageResource(pressedResId[i]);
				childName.setTextColor(getResources().getColor(
						R.color.blue_700));

				if ("我的".equals(tabName)) {
					//友盟事件：个人中心Tab点击量
					MobclickAgent.onEvent(this, "PageMineTab_PageMineTabCilck");
				} else if ("课程".equals(tabName)) {
					//友盟事件：课程Tab点击量
					MobclickAgent.onEvent(this, "LessonTab_LessonTabClick");
				}
			} else {
				child.setImageResource(defaultResId[i]);
				childName.setTextColor(getResources().getColor(R.color.gray_400_n));
			}
		}
	}

	/**
	 * Returns the prebuilt fragments by position, and its count is the list size, 3.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<BaseFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
                                      ArrayList<BaseFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			return list.get(position);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Pages restored inside super.onCreate attach before the bar and the page list exist.
		if (list == null) {
			return;
		}
		navBarLayout.resetLayout();
		BaseFragment baseFragment = list.get(pager.getCurrentItem());
		baseFragment.initTitle(navBarLayout);
	}

	@Override
	public void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("ACTION_LOGOFF");
		intentFilter.addAction("ACTION_UNREAD_MSG");
	}

	/**
	 * On logoff, the logon screen opens with NEW_TASK and CLEAR_TASK so every screen of the task
	 * is removed, and then this one finishes. An unread-message update only redraws the current
	 * page's title bar.
	 */
	@Override
	public void onReceive(String action, int category, Bundle extras) {
		super.onReceive(action, category, extras);
		if (action.equals("ACTION_LOGOFF")) {
			Intent intent = new Intent(this, LogonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if(action.equals("ACTION_UNREAD_MSG")) {
			navBarLayout.resetLayout();
			BaseFragment baseFragment = list.get(pager.getCurrentItem());
			baseFragment.initTitle(navBarLayout);
		}
	}

	/**
	 * Tabs map to pages 0, 1 and 2, and a click on the tab already shown changes nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(tabView1)) {
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
			}
		} else if (v.equals(tabView2)) {
			if (pager.getCurrentItem() != 1) {
				pager.setCurrentItem(1);
			}
		} else if (v.equals(tabView3)) {
			if (pager.getCurrentItem() != 2) {
				pager.setCurrentItem(2);
			}
      }
	}
	
}
