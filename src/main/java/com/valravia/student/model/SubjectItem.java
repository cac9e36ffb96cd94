/*
 * Home-page subject tile; subject_id is a number while the other fields are strings.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 首页分类：科目图标、名称与链接
 */
public class SubjectItem implements BaseModel {

    public String title;
    public String pic_url;
    public String url;
    public int subject_id;
}
