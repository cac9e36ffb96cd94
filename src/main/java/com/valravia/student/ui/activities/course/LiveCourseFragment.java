/*
 * Fills in the live-course endpoint, its own cache key and the empty-list text for the shared
 * my-course list.
 */
package com.valravia.student.ui.activities.course;

import com.valravia.student.common.UrlConstainer;
import com.valravia.student.graduate.R;

/**
 * 我的直播课
 */
public class LiveCourseFragment extends MyCourseListFragment {

    @Override
    protected String getUrl() {
        return UrlConstainer.GET_MY_LIVE_COURSE;
    }

    @Override
    protected String getCacheKey() {
        return "my_live_course";
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.my_course_live_empty);
    }
}
