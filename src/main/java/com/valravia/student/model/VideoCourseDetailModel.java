/*
 * Holds a video course's fields read from JSON, including its teacher and the video sections under
 * video_items; VideoCourseDetailResult reads them through its detail field.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class VideoCourseDetailModel implements Serializable {
    @JSONField(name = "subject_id")
    public int        subjectId;
    public boolean available;
    public boolean favorite;
    public String  name;
    public long    number;
    @JSONField(name = "label_ids")
    public String label;
    public String  detail;
    public float    price;
    public String  portrait;
    public String introduce;
    public Teacher teacher;
    @JSONField(name = "current_index")
    public int               currentIndex;
    @JSONField(name = "video_items")
    public List<VideoSection> videos;
    @JSONField(name = "student_count_str")
    public String  studentCountStr;
    @JSONField(name = "student_count")
    public int     studentCount;
    @JSONField(name = "expire_desc")
    public String  expireDesc;
    @JSONField(name = "expire_hours")
    public String  expireHours;

    /**
     * Teacher nested in the course; VideoCourseDetailResult's teacher getters read its name,
     * introduce, avatar and number.
     */
    public static class Teacher implements Serializable {
        public String avatar;
        public String name;
        public String introduce;
        public long   number;
        public int  sex;
        public int  vip;
    }
}
