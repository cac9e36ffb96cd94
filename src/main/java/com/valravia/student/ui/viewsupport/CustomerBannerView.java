/*
 * Shows a looping strip of image pages over a ViewPager, with a row of dots at the bottom centre.
 * init(style, list, listener) copies the models, sets a fresh adapter and rebuilds one dot per
 * page. The page-change listener then keeps the selected dot in step. startTurning posts a
 * self-reposting runnable that advances one page per interval until stopTurning is called or fewer
 * than two pages remain.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valravia.student.graduate.R;
import com.common.lib.utils.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of image pages with a dot indicator and timed turning. Each page view carries its model
 * under R.id.banner_view_tag_data and hands taps to the listener given to init.
 */
public class CustomerBannerView extends FrameLayout {

    /**
     * A banner page: the image to show and the link a tap opens.
     */
    public interface BaseBannerModel {
        String getLink();

        String getImageUrl();
    }

    private BannerViewPager mBanner;
    private LinearLayout mIndicatorLayout;
    /**
     * This list holds the page models; getImageList exposes this same list, so outside changes
     * alter what the adapter reads.
     */
    private final List<BaseBannerModel> mImageList = new ArrayList<BaseBannerModel>();
    private OnClickListener mClickListener;
    private long mTurningTime;
    /**
     * The runnable reads this flag on each tick, so clearing it ends the chain even if a post is
     * already queued.
     */
    private boolean mTurning;

    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTurning && mImageList.size() > 1) {
                // Wraps at the end: with 3 pages, from page 2 it moves to (2+1)%3 = 0.
                mBanner.setCurrentItem((mBanner.getCurrentItem() + 1) % mImageList.size(), true);
                // Reposts itself only after a turn, so with 0 or 1 pages the chain ends and needs
                // startTurning again.
                postDelayed(this, mTurningTime);
            }
        }
    };

    public CustomerBannerView(Context context) {
        super(context);
        init();
    }

    public CustomerBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBanner = new BannerViewPager(getContext());
        addView(mBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorLayout = new LinearLayout(getContext());
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = DipPixUtil.dip2px(getContext(), 8);
        addView(mIndicatorLayout, params);

        // Added once on construction, so it stays in place for each new adapter set in init.
        mBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator(position);
            }
        });
    }

    /**
     * Sets the pages. style names the banner style; the home page uses 1, the only one.
     */
    public void init(int style, List<? extends BaseBannerModel> list, OnClickListener listener) {
        mClickListener = listener;
        mImageList.clear();
        if (list != null) {
            mImageList.addAll(list);
        }
        mBanner.setAdapter(new BannerAdapter());

        mIndicatorLayout.removeAllViews();
        int size = DipPixUtil.dip2px(getContext(), 6);
        for (int i = 0; i < mImageList.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the dot size on each side gives a full dot's gap between neighbours: 6dp dots
            // sit 3+3dp apart.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            mIndicatorLayout.addView(dot, params);
        }
        // Highlights the first dot directly, so the row is right before any page change; with no
        // pages the loop does nothing.
        refreshIndicator(0);
    }

    public BannerViewPager getBanner() {
        return mBanner;
    }

    public List<BaseBannerModel> getImageList() {
        return mImageList;
    }

    public void setIndicatorVisible(boolean visible) {
        mIndicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void startTurning(long turningTime) {
        // Removing any pending post first keeps a single chain running however often this is
        // called.
        stopTurning();
        mTurningTime = turningTime;
        mTurning = true;
        postDelayed(mTurnRunnable, turningTime);
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurnRunnable);
    }

    private void refreshIndicator(int position) {
        // Dots are matched to pages by index, which holds because init adds one dot per page in
        // order.
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            mIndicatorLayout.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.shape_banner_dot_selected : R.drawable.shape_banner_dot_normal);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so comparing by identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseBannerModel model = mImageList.get(position);
            NetworkImageView imageView = new NetworkImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The shared click listener finds the tapped page's model through this tag.
            imageView.setTag(R.id.banner_view_tag_data, model);
            imageView.setOnClickListener(mClickListener);
            imageView.setImageUrl(model.getImageUrl());
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed as the pager drops them and rebuilt, image load included, when
            // they come back.
            container.removeView((View) object);
        }
    }

    /**
     * The banner's pager. When manual paging is off, swipes are ignored and only the timer turns
     * the pages.
     */
    public static class BannerViewPager extends ViewPager {

        private boolean mManualPageable = true;

        public BannerViewPager(Context context) {
            super(context);
        }

        public void setManualPageable(boolean manualPageable) {
            mManualPageable = manualPageable;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false when paging is off lets touches reach the page views, so taps still
            // work while swipes are ignored.
            return mManualPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mManualPageable && super.onTouchEvent(ev);
        }
    }
}
