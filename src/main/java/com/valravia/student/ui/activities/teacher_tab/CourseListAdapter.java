/*
 * Binds one CourseModel to a row of item_course_list: it loads the cover from the model's URL and
 * fills the name, type, teacher, time summary and price text, looking each view up by id on every
 * bind.
 */
package com.valravia.student.ui.activities.teacher_tab;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.model.CourseModel;
import com.valravia.student.ui.viewsupport.NetworkImageView;
import com.common.lib.appcompat.AbstractAdapter;

/**
 * 课程列表的一行：封面、课程名、类型、老师、课时与价格
 */
public class CourseListAdapter extends AbstractAdapter<CourseModel> {

    public CourseListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_list;
    }

    /**
     * Price and time appear exactly as the model's getters return them; no formatting is applied
     * here.
     */
    @Override
    public void initView(int position, View convertView, CourseModel item) {
        ((NetworkImageView) convertView.findViewById(R.id.item_course_list_cover)).setImageUrl(item.getCover());
        ((TextView) convertView.findViewById(R.id.item_course_list_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.item_course_list_type)).setText(item.course_type_str);
        ((TextView) convertView.findViewById(R.id.item_course_list_teacher)).setText(item.teacher_name);
        ((TextView) convertView.findViewById(R.id.item_course_list_time)).setText(item.getTimeSummary());
        ((TextView) convertView.findViewById(R.id.item_course_list_price)).setText(item.getPrice());
    }
}
