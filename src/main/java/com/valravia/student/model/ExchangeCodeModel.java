/*
 * A plain record of one redeemed code; every field is kept as a string.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 兑换记录：兑换码、兑换到的课程与兑换时间
 */
public class ExchangeCodeModel implements BaseModel {
    public String code;
    public String course_name;
    public String create_time;
}
