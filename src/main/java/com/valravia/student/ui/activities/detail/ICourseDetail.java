package com.valravia.student.ui.activities.detail;

/**
 * What the describe tab shows of a course, whatever its kind (video, live or package).
 */
public interface ICourseDetail {
    int getSubjectId();

    /**
     * 有效期或上课时间
     */
    String getDate();

    /**
     * 学习人数
     */
    String getPropel();

    String getCourseTitle();

    CharSequence getCoursePrice();

    /**
     * 原价, empty or null when there is none.
     */
    CharSequence getCourseOriginalPrice();

    String getCourseIntroduce();

    String getTeacherName();

    String getTeacherIntroduce();

    String getTeacherPortrait();

    String getTeacherNumber();

    String getHtmlIntroduce();

    boolean isFavourite();
}
