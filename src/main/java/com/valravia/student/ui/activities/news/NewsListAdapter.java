/*
 * Binds one news row; with the read cache off, every title uses the unread color.
 */
package com.valravia.student.ui.activities.news;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.valravia.student.model.NewsListModel;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.appcompat.AbstractAdapter;

import java.util.List;

/**
 * 文章列表的一行：图片、标题与时间。enable_read_cache 为 true 时已读文章的标题置灰。
 */
public class NewsListAdapter extends AbstractAdapter<NewsListModel> {

    /**
     * When false, initView never consults userSetting, and NewsListFragment records no reads.
     */
    private boolean enable_read_cache = true;

    public NewsListAdapter(Context context) {
        super(context);
    }

    public boolean isEnable_read_cache() {
        return enable_read_cache;
    }

    public void setEnable_read_cache(boolean enable_read_cache) {
        this.enable_read_cache = enable_read_cache;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_news_list;
    }

    @Override
    public void initView(int position, View convertView, NewsListModel item) {
        TextView title = (TextView) convertView.findViewById(R.id.item_news_list_title);
        ((NetworkImageView) convertView.findViewById(R.id.item_news_list_image)).setImageUrl(item.pic_url);
        title.setText(item.title);
        ((TextView) convertView.findViewById(R.id.item_news_list_time)).setText(item.create_time);

        // The read list is fetched on each bind, so a number added by NewsListFragment shows after
        // notifyDataSetChanged; e.g. with read ids [101, 205], item 205 turns gray and item 300
        // stays dark.
        List<Long> read = enable_read_cache ? AppContext.getInstance().userSetting.getNewsRead() : null;
        boolean isRead = read != null && read.contains(item.number);
        // The color is set in both cases because recycled rows would otherwise keep the previous
        // item's color.
        title.setTextColor(mContext.getResources().getColor(isRead ? R.color.gray : R.color.dark3));
    }
}
