/*
 * Wraps a teacher detail response of three private parts: the teacher, the focus data and share
 * info. Each part is exposed through a getter and setter pair.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class TeacherDetailModel implements BaseModel, Serializable {
    /**
     * TeacherModel here is the package-level class, not the type nested in LiveCourseDetailResult.
     */
    private TeacherModel     teacher;
    private TeacherFocusModel focus;
    private ShareInfoModel share_info;

    public TeacherModel getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public TeacherFocusModel getFocus() {
        return focus;
    }

    public void setFocus(TeacherFocusModel focus) {
        this.focus = focus;
    }

    public ShareInfoModel getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoModel share_info) {
        this.share_info = share_info;
    }


}
