/*
 * Builds a ListView with a loading footer and a centred empty text stacked on top of it, all in
 * code. onScroll calls onLoadMore when the last position, footer included, is on screen, more
 * pages are flagged, no load is flagged and a listener is set. onLoadMore changes neither flag.
 * The caller's setLoading and setHasMore calls are what gate further requests, and without
 * setLoading(true) each qualifying scroll callback asks again. showEmpty and setEmptyText control
 * the overlay on their own, separate from the list contents.
 */
package com.valravia.student.ui.viewsupport.paginglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.common.lib.utils.DipPixUtil;

/**
 * ListView that asks for the next page when scrolled to its end, with a "loading" footer and a
 * text shown when the list is empty. ListDataManager drives it.
 */
public class PagingListView extends FrameLayout implements AbsListView.OnScrollListener {

    /**
     * Called when the last row comes into view while more pages exist.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private ListView mListView;
    private TextView mEmptyView;
    private TextView mFooterText;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * This stays false until setHasMore(true), so no page is requested before then.
     */
    private boolean mHasMore;
    private boolean mLoading;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A 12 dp padding, converted to pixels, is used for the footer and the empty text.
        int padding = DipPixUtil.dip2px(getContext(), 12);
        mListView = new ListView(getContext());
        FrameLayout footer = new FrameLayout(getContext());
        mFooterText = new TextView(getContext());
        mFooterText.setText(R.string.paging_list_loading);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setVisibility(GONE);
        footer.addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The footer is not selectable, but it counts in totalItemCount. Adding it before any
        // caller sets an adapter through getListView suits older platform versions, which reject
        // footers added after setAdapter.
        mListView.addFooterView(footer, null, false);
        mListView.setOnScrollListener(this);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = new TextView(getContext());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setPadding(padding, padding, padding, padding);
        mEmptyView.setTextColor(getResources().getColor(R.color.gray));
        mEmptyView.setVisibility(GONE);
        // Added after the list, so it is drawn over it and covers it when visible.
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setEmptyText(String text) {
        mEmptyView.setText(text);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Shows or hides the footer while a further page loads.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        mFooterText.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void showEmpty(boolean empty) {
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer alone is one item, so > 1 keeps a list with no rows from loading. With 20
        // rows plus the footer, total is 21. First visible 15 with 6 visible gives 21 ≥ 21, which
        // triggers the load.
        if (mHasMore && !mLoading && mLoadMoreListener != null && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mLoadMoreListener.onLoadMore();
        }
    }
}
