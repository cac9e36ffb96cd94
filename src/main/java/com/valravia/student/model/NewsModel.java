/*
 * Headline block: one picture for the whole block plus a list of title-and-link items that scroll
 * past.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 首页头条：图片与滚动的标题列表
 */
public class NewsModel implements BaseModel {

    public String pic_url;
    public List<NewsItem> list;

    public static class NewsItem implements BaseModel {
        public String title;
        public String url;
    }
}
