/*
 * A news category tab: a string id and a display name.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 快讯分类标签
 */
public class TabModel implements BaseModel {

    public String id;
    public String name;
}
