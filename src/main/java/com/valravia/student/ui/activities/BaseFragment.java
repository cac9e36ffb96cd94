package com.valravia.student.ui.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.appcompat.IAppContext;
import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.navigation.NavBarLayout;

/**
 * Base page: onCreateView inflates {@link #getLayoutId()}, registers the DataBroadcast actions
 * named in {@link #setBroadcastFilter(IntentFilter)} until the view is destroyed, then runs
 * createView and init and sets the host's nav bar through initTitle when
 * {@link #needInitTitle()} says so.
 */
public abstract class BaseFragment extends Fragment
        implements DataBroadcast.DataBroadcasterListener {

    private BroadcastReceiver mReceiver;

    public abstract int getLayoutId();

    public abstract void createView(LayoutInflater inflater, ViewGroup container,
            View parentView, Bundle savedInstanceState);

    public abstract void init(Bundle savedInstanceState);

    /**
     * Sets the host's nav bar for this page; the base does nothing.
     */
    public void initTitle(NavBarLayout navBarLayout) {
    }

    /**
     * @return true (the default) to call initTitle once the view exists; pages whose host sets
     *         the title itself return false
     */
    public boolean needInitTitle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Registered before init sends its requests, so that no answer comes before it; answers
        // are delivered on the main thread, after this method.
        IntentFilter filter = new IntentFilter();
        setBroadcastFilter(filter);
        if (filter.countActions() > 0) {
            mReceiver = IAppContext.getBroadcast().getReceiver(this);
            IAppContext.getBroadcast().registerReceiver(mReceiver, filter);
        }
        createView(inflater, container, view, savedInstanceState);
        init(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (needInitTitle() && activity instanceof BaseActivity) {
            initTitle(((BaseActivity) activity).navBarLayout);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mReceiver != null) {
            IAppContext.getBroadcast().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Adds the actions this page receives through {@link #onReceive(String, int, Bundle)}.
     */
    public void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
    }

    /**
     * Shows the host's progress dialog; may be called from any thread.
     */
    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog(true);
        }
    }

    public void dismissLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissProgressDialog();
        }
    }
}
