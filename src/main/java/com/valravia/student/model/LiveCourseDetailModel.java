/*
 * Holds a live course's fields read from JSON, with annotated fields taking snake_case keys;
 * LiveCourseDetailResult reads them through its course field.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LiveCourseDetailModel implements Serializable {
    @JSONField(name = "student_count_str")
    public String   studentCountStr;
    @JSONField(name = "subject_id")
    public int subjectId;
    public String   name;
    public float    price;
    public String   introduction;
    /**
     * An array of covers, not the single cover string used by the other course models.
     */
    public String[] covers;
    public long number;
    public String information;
    public String arrangement;
    @JSONField(name = "total_pay")
    public String  totalPay;
    @JSONField(name = "has_pay")
    public boolean hasPay;
}
