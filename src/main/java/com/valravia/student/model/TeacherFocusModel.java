/*
 * Holds the follow flag and the follower count as plain values that callers update together.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

/**
 * 当前用户对老师的关注状态与老师的关注人数
 */
public class TeacherFocusModel implements BaseModel, Serializable {
    public boolean is_focus;
    public int focus_count;
}
