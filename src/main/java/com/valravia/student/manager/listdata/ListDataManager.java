package com.valravia.student.manager.listdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.store.db.util.CustomerDBUtil;
import com.valravia.student.ui.viewsupport.paginglistview.PagingListView;
import com.common.lib.http.HttpCall;
import com.common.lib.http.HttpListener;
import com.common.lib.http.HttpResponse;
import com.common.lib.http.RequestParams;
import com.common.lib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a paged list: the array under the list tag of each response's result, with the token
 * for the next page under nextPageTag, sent back as the request parameter requestPageTag. The
 * first page is cached under the cache key and shown before the server answers. Events go to the
 * {@link IDataListener} on the main thread; a {@link PagingListView} gets the empty text and asks
 * for further pages.
 */
public class ListDataManager<T> {

    /** Response key of the next page's token. */
    public String nextPageTag = "next_cursor";
    /** Request parameter carrying that token. */
    public String requestPageTag = "next_cursor";

    private final RequestParams mParams;
    private final String mCacheKey;
    private final Class<T> mClass;
    private final CustomerDBUtil.DBType mDBType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<T> mList = new ArrayList<T>();

    private String mListTag = "list";
    private PagingListView mListView;
    private IDataListener<T> mListener;
    private boolean mFirstPageKnown;
    private String mFirstPageValue;
    private String mNextPage;
    private boolean mCacheRead;
    private boolean mReleased;
    private HttpCall mCall;
    /** Only the answer to the latest request counts. */
    private int mRequestSeq;

    public ListDataManager(RequestParams params, String cacheKey, Class<T> cls, CustomerDBUtil.DBType dbType) {
        mParams = params;
        mCacheKey = cacheKey;
        mClass = cls;
        mDBType = dbType;
    }

    public void setListView(PagingListView listView, String emptyText) {
        mListView = listView;
        listView.setEmptyText(emptyText);
        listView.setOnLoadMoreListener(new PagingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    public void setListTag(String listTag) {
        mListTag = listTag;
    }

    public void setListener(IDataListener<T> listener) {
        mListener = listener;
    }

    /**
     * All items loaded so far; the same list object for the manager's life.
     */
    public List<T> getList() {
        return mList;
    }

    /**
     * Reloads from the first page. The first call shows the cached first page at once.
     */
    public void refresh() {
        mReleased = false;
        if (!mCacheRead) {
            mCacheRead = true;
            readCache();
        }
        if (!mFirstPageKnown) {
            // the first page's parameter as the caller set it, e.g. page=1, or none
            mFirstPageKnown = true;
            mFirstPageValue = mParams.getParamValue(requestPageTag);
        }
        if (mFirstPageValue != null) {
            mParams.put(requestPageTag, mFirstPageValue);
        } else {
            mParams.removeUrlParamKey(requestPageTag);
        }
        request(true);
    }

    /**
     * Loads the next page, if there is one and nothing is loading.
     */
    public void loadMore() {
        if (mCall != null || !hasMore()) {
            return;
        }
        mParams.put(requestPageTag, mNextPage);
        if (mListView != null) {
            mListView.setLoading(true);
        }
        request(false);
    }

    public boolean hasMore() {
        return !TextUtils.isEmpty(mNextPage) && !"0".equals(mNextPage);
    }

    /**
     * Stops delivering events and cancels the running request.
     */
    public void release() {
        mReleased = true;
        mRequestSeq++;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    private void readCache() {
        String json = CustomerDBUtil.getInstance().getCache(mDBType, mCacheKey);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<T> cached = JSON.parseArray(json, mClass);
            if (cached != null && !cached.isEmpty()) {
                mList.clear();
                mList.addAll(cached);
                showEmpty();
                dispatch(IDataListener.EVENT_MORE, null, null);
            }
        } catch (Exception e) {
            Logger.e("ListDataManager", e);
        }
    }

    private void request(final boolean first) {
        if (mCall != null) {
            mCall.cancel();
        }
        final int seq = ++mRequestSeq;
        mCall = ServiceApi.getInstance().doHttpRequest(mParams, new HttpListener() {
            @Override
            public void onSucceed(final HttpResponse result, RequestParams params) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == mRequestSeq) {
                            onPage(first, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg, RequestParams params) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seq == mRequestSeq) {
                            mCall = null;
                            if (mListView != null) {
                                mListView.setLoading(false);
                            }
                            showEmpty();
                            dispatch(IDataListener.EVENT_MESSAGE, msg, null);
                        }
                    }
                });
            }
        });
    }

    private void onPage(boolean first, HttpResponse result) {
        mCall = null;
        JSONObject object = result.getResultJSONObject();
        JSONArray array = object == null ? null : object.getJSONArray(mListTag);
        List<T> page = array == null ? new ArrayList<T>() : JSON.parseArray(array.toJSONString(), mClass);
        mNextPage = page.isEmpty() || object == null ? null : object.getString(nextPageTag);
        if (first) {
            mList.clear();
            CustomerDBUtil.getInstance().saveCache(mDBType, mCacheKey,
                    array == null ? "[]" : array.toJSONString());
        }
        mList.addAll(page);
        if (mListView != null) {
            mListView.setLoading(false);
            mListView.setHasMore(hasMore());
        }
        showEmpty();
        dispatch(first ? IDataListener.EVENT_REFRESHED : IDataListener.EVENT_MORE, null, result);
    }

    private void showEmpty() {
        if (mListView != null) {
            mListView.showEmpty(mList.isEmpty());
        }
    }

    private void dispatch(int tag, String message, HttpResponse response) {
        if (!mReleased && mListener != null) {
            mListener.onEvent(tag, message, this, response, new Bundle());
        }
    }
}
