/*
 * Gives an Android list its rows from a list or array of items. getView inflates the layout from
 * getLayoutId only when no recycled view is passed in, then hands the row and its item to the
 * subclass's initView. setData only swaps the stored list, so the caller must ask the list to
 * refresh.
 */
package com.common.lib.appcompat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * List adapter over one item layout. Each row view carries its item as its tag, and
 * {@link #initView} fills the row.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;

    public AbstractAdapter(Context context) {
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void initView(int position, View convertView, T item);

    public void setData(List<T> data) {
        mData = data;
    }

    public void setData(T[] data) {
        // Arrays.asList wraps the array itself, so later writes to the array show up in the rows,
        // and the list has a fixed size.
        mData = data == null ? null : Arrays.asList(data);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view skips inflation, so initView must set every field it uses, or values
            // from an earlier item stay on screen.
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        }
        T item = getItem(position);
        convertView.setTag(item);
        initView(position, convertView, item);
        return convertView;
    }
}
