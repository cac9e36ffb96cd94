package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 快讯列表返回数据：轮播图、文章列表与下一页游标
 */
public class NewsListResult implements BaseModel {

    public List<BannerItem> banner_list;
    public List<NewsListModel> list;
    public String next_cursor;
}
