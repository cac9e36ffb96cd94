/*
 * Supplies the recorded-course variant of the shared course list: the address its data is loaded
 * from, the key its cache is stored under, and the text shown when the list is empty.
 */
package com.valravia.student.ui.activities.course;

import com.valravia.student.common.UrlConstainer;
import com.valravia.student.graduate.R;

/**
 * 我的录播课
 */
public class VideoCourseFragment extends MyCourseListFragment {

    @Override
    protected String getUrl() {
        return UrlConstainer.GET_MY_VIDEO_COURSE;
    }

    @Override
    protected String getCacheKey() {
        return "my_video_course";
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_course_video_empty);
    }
}
