package com.valravia.student.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.navigation.NavBarLayout;
import com.valravia.student.graduate.R;
import com.valravia.student.ui.viewsupport.EmptyView;

/**
 * Base screen: a nav bar above (or, with {@link #setNavBarOverlay()}, over) the content from
 * {@link #getLayoutId()}, a progress dialog, a loading/empty cover for the content and the
 * DataBroadcast actions named in {@link #setBroadcastFilter(IntentFilter)}.
 * <p>
 * onCreate runs initBundleExtra, builds the views, then findViewById, initTitle, registers the
 * broadcast receiver and last initData.
 */
public abstract class BaseActivity extends FragmentActivity
        implements DataBroadcast.DataBroadcasterListener {

    protected NavBarLayout navBarLayout;
    /** The view given to setContentView: nav bar and content. */
    protected View rootView;
    private FrameLayout mContentLayout;
    private EmptyView mEmptyView;
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mReceiver;

    /**
     * @return the content layout, or 0 for none
     */
    protected abstract int getLayoutId();

    protected abstract void initBundleExtra();

    protected abstract void findViewById();

    protected abstract void initTitle(NavBarLayout navBarLayout);

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * @return true to lay the nav bar over the content instead of above it
     */
    protected boolean setNavBarOverlay() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBundleExtra();

        navBarLayout = new NavBarLayout(this);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
        mContentLayout = new FrameLayout(this);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(this).inflate(layoutId, mContentLayout, true);
        }
        ViewGroup root;
        if (setNavBarOverlay()) {
            root = new FrameLayout(this);
            root.addView(mContentLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(navBarLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        } else {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(navBarLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
            column.addView(mContentLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root = column;
        }
        rootView = root;
        setContentView(rootView);

        findViewById();
        initTitle(navBarLayout);

        IntentFilter filter = new IntentFilter();
        setBroadcastFilter(filter);
        if (filter.countActions() > 0) {
            mReceiver = IAppContext.getBroadcast().getReceiver(this);
            IAppContext.getBroadcast().registerReceiver(mReceiver, filter);
        }

        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            IAppContext.getBroadcast().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Adds the actions this screen receives through {@link #onReceive(String, int, Bundle)}.
     */
    public void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
    }

    protected View getViewById(int id) {
        return findViewById(id);
    }

    protected void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Shows the progress dialog; may be called from any thread.
     */
    public void showProgressDialog(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    mProgressDialog.setMessage(getString(R.string.progress_loading));
                }
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Dismisses the progress dialog; may be called from any thread.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Covers the content with a progress wheel.
     */
    protected void showProgressLayout() {
        getEmptyView().showProgress();
    }

    protected void hideProgressLayout() {
        if (mEmptyView != null) {
            mEmptyView.hide();
        }
    }

    /**
     * Covers the content with the empty view; its button calls retry.
     */
    protected void showEmptyView(View.OnClickListener retry) {
        EmptyView emptyView = getEmptyView();
        emptyView.setOnButtonClickListener(retry);
        emptyView.showEmpty();
    }

    private EmptyView getEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = new EmptyView(this);
            mContentLayout.addView(mEmptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyView.bringToFront();
        return mEmptyView;
    }
}
