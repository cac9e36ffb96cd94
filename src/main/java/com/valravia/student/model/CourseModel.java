/*
 * Carries a course's data and fits it to the DBDataModel contract for TeacherCourseTable, with the
 * course number doubling as the sequence id. Public snake_case fields are set directly, while the
 * private fields are reached only through setters and getters; timeSummary and scheduleCount take
 * their JSON keys from annotations.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valravia.student.common.store.db.base.DBDataModel;
import com.valravia.student.common.store.db.table.TeacherCourseTable;

public class CourseModel implements DBDataModel<TeacherCourseTable> {
    public int  course_type;
    public String   course_type_str;
    public String   student_count_str;


    public String   teacher_name;
    public String   detail_url;

    public String getStudent_count_str() {
        return student_count_str;
    }

    public void setStudent_count_str(String student_count_str) {
        this.student_count_str = student_count_str;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTimeSummary(String timeSummary) {
        this.timeSummary = timeSummary;
    }

    public void setScheduleCount(String scheduleCount) {
        this.scheduleCount = scheduleCount;
    }

    private String  cover;
    private long    number;
    private String  name;
    private String  price;
    @JSONField(name = "time_summary")
    private String  timeSummary;
    @JSONField(name = "schedule_count")
    private String  scheduleCount;

    public String getCover() {
        return cover;
    }

    public long getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTimeSummary() {
        return timeSummary;
    }

    public String getScheduleCount() {
        return scheduleCount;
    }

    @Override
    public String getSeqId() {
        // Converts the long number to text, so number 1024 yields "1024" and an unset number
        // yields "0".
        return String.valueOf(number);
    }

    @Override
    public Class getDataClass() {
        return CourseModel.class;
    }

    @Override
    public TeacherCourseTable convertToDBEntity() {
        // Builds a fresh TeacherCourseTable with no arguments, so none of this model's values are
        // passed into it.
        return new TeacherCourseTable();
    }

    @Override
    public Class getDBClass() {
        // Names the same table type that the generic parameter declares and convertToDBEntity
        // builds.
        return TeacherCourseTable.class;
    }
}
