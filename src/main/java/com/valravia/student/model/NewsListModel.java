/*
 * One article row of the news list; pic_url is its picture and url the page a tap opens.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 快讯列表的一条文章
 */
public class NewsListModel implements BaseModel {

    /**
     * 文章编号，收藏时作为 article_number
     */
    public long number;
    public String title;
    public String pic_url;
    public String url;
    public String create_time;
}
