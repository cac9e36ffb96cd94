package com.common.lib.navigation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.nav_bar.R;

/**
 * Title bar of a screen: a back button on the left, the title in the middle and a menu of
 * tappable items on the right. {@link #resetLayout()} clears all three so another page can set
 * its own; it leaves the bar's visibility alone.
 */
public class NavBarLayout extends FrameLayout {
    private TextView mBackView;
    private TextView mTitleView;
    private LinearLayout mMenuLayout;
    private OnNavBarMenuListener mMenuListener;

    public NavBarLayout(Context context) {
        super(context);
        init();
    }

    public NavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.nav_bar_layout, this);
        setBackgroundColor(getResources().getColor(R.color.nav_bar_background));
        mBackView = (TextView) findViewById(R.id.nav_bar_back);
        mTitleView = (TextView) findViewById(R.id.nav_bar_title);
        mMenuLayout = (LinearLayout) findViewById(R.id.nav_bar_menu_layout);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Clears the title, the back button and the menu.
     */
    public void resetLayout() {
        mTitleView.setText(null);
        mBackView.setOnClickListener(null);
        mBackView.setVisibility(View.GONE);
        mMenuListener = null;
        mMenuLayout.removeAllViews();
    }

    /**
     * Shows the back button; a tap finishes the activity.
     */
    public void setHomeAsUp(final Activity activity) {
        setHomeBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Shows the back button with the given tap handler.
     */
    public void setHomeBackListener(OnClickListener listener) {
        mBackView.setOnClickListener(listener);
        mBackView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    /**
     * Builds the menu from the listener at once and sends item taps to it; null removes the menu.
     */
    public void setNavBarMenuListener(OnNavBarMenuListener listener) {
        mMenuListener = listener;
        mMenuLayout.removeAllViews();
        if (listener == null) {
            return;
        }
        NavBarMenu menu = listener.onCreateOptionsMenu();
        if (menu == null) {
            return;
        }
        listener.onPrepareOptionsMenu(menu);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final NavBarMenuItem item : menu.items) {
            View itemView = inflater.inflate(R.layout.nav_bar_menu_item, mMenuLayout, false);
            TextView title = (TextView) itemView.findViewById(R.id.nav_bar_menu_item_title);
            TextView badge = (TextView) itemView.findViewById(R.id.nav_bar_menu_item_badge);
            title.setText(item.title);
            if (item.icon > 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            }
            if (TextUtils.isEmpty(item.badge)) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setText(item.badge);
            }
            itemView.setEnabled(item.enabled);
            itemView.setAlpha(item.enabled ? 1f : 0.4f);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuListener != null) {
                        mMenuListener.onOptionsItemSelected(item);
                    }
                }
            });
            mMenuLayout.addView(itemView);
        }
    }
}
