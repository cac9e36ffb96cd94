/*
 * Wraps a live course response and adapts it to ICourseDetail. Course getters read the nested
 * course object and teacher getters read the nested TeacherModel, so both must be non-null before
 * those getters run, or a NullPointerException follows. The original price is always an empty
 * string, and the price is formatted with the same 10 sp and 15 sp sizes as the other course
 * results.
 */
package com.valravia.student.model;

import com.valravia.student.application.AppContext;
import com.valravia.student.ui.activities.detail.ICourseDetail;
import com.valravia.student.ui.utils.StringUtil;
import com.common.lib.model.BaseModel;
import com.common.lib.utils.DipPixUtil;

import java.io.Serializable;

public class LiveCourseDetailResult implements BaseModel, Serializable, ICourseDetail {
    public LiveCourseDetailModel  course;
    public TeacherModel teacher;
    public boolean         favorite;
    public ButtonModel     button;
    public ShareInfoModel  share_info;

    public void setShare_info(ShareInfoModel share_info) {
        this.share_info = share_info;
    }

    public ShareInfoModel getShare_info() {
        return share_info;
    }

    @Override
    public int getSubjectId() {
        // subjectId is an int, so a subject_id key missing from the JSON leaves 0.
        return course.subjectId;
    }

    @Override
    public String getDate() {
        return course.arrangement;
    }

    @Override
    public String getPropel() {
        return course.studentCountStr;
    }

    @Override
    public String getCourseTitle() {
        return course.name;
    }

    @Override
    public CharSequence getCoursePrice() {
        return StringUtil.priceFormat(course.price, DipPixUtil.sp2px(AppContext.getInstance(), 10), DipPixUtil.sp2px(AppContext.getInstance(), 15));
    }

    @Override
    public String getCourseOriginalPrice() {
        return "";
    }

    @Override
    public String getCourseIntroduce() {
        return course.information;
    }

    @Override
    public String getTeacherName() {
        return teacher.name;
    }

    @Override
    public String getTeacherIntroduce() {
        return teacher.introduce;
    }

    @Override
    public String getTeacherPortrait() {
        return teacher.avatar;
    }

    @Override
    public String getTeacherNumber() {
        // Turns the long teacher number into text, so 57 becomes "57".
        return String.valueOf(teacher.number);
    }

    @Override
    public String getHtmlIntroduce() {
        return course.introduction;
    }

    @Override
    public boolean isFavourite() {
        return favorite;
    }

    /**
     * Inside this class the name TeacherModel means this nested type, not the package-level
     * TeacherModel that TeacherDetailModel uses.
     */
    public static class TeacherModel implements Serializable {
        public long   number;
        public String name;
        public String introduce;
        public String avatar;
    }
}
