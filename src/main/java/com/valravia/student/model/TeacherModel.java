/*
 * Teacher profile: a numeric number plus string name, avatar and introduction.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

/**
 * 老师信息
 */
public class TeacherModel implements BaseModel, Serializable {
    public long number;
    public String name;
    public String avatar;
    public String introduce;
}
