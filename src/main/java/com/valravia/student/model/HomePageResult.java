/*
 * Each section is filled from the JSON key matching its field name: banners, head news,
 * categories, teacher blocks and dynamics.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.util.List;

/**
 * 主页：首页返回数据
 */
public class HomePageResult implements BaseModel {

    public List<BannerItem>         banner_list;
    public NewsModel                head_news;
    public List<SubjectItem>        category;
    public List<SubjectModel> teacher_block;
    public DynamicModel dynamics;

}
