/*
 * Home-page news block: the outer object carries the section title and its more-link, and each
 * DynamicItem carries one entry's title, link and time string.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 首页动态：板块名称、"更多"链接与动态列表
 */
public class DynamicModel implements BaseModel {

    public String title;
    public String url;
    public List<DynamicItem> list;

    public static class DynamicItem implements BaseModel {
        public String title;
        public String url;
        public String time;
    }
}
