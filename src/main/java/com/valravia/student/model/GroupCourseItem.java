package com.valravia.student.model;

import java.io.Serializable;

/**
 * A course inside a package course. detail_url is the link that opens the course's own detail.
 */
public class GroupCourseItem implements Serializable {
    public long   number;
    public String name;
    public String cover;
    public String course_type_str;
    public String teacher_name;
    public String price;
    public String detail_url;
}
