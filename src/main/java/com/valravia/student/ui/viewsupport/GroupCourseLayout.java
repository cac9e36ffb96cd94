/*
 * Builds a vertical list of course rows from GroupCourseItem entries. setData drops the previous
 * children, inflates one row per item with cover, name, info line and price, and tags the row with
 * its item. onClick reads that tag back and passes the item's detail_url to
 * ActionUtil.sendToTarget. A null list leaves the layout empty.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.model.GroupCourseItem;

import java.util.List;

/**
 * 组合课包含的课程. A tap opens the course through its detail link.
 */
public class GroupCourseLayout extends LinearLayout implements View.OnClickListener {

    public GroupCourseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GroupCourseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<GroupCourseItem> list) {
        removeAllViews();
        if (list == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (GroupCourseItem item : list) {
            View view = inflater.inflate(R.layout.layout_group_course_item, this, false);
            ((ResourceImageView) view.findViewById(R.id.layout_group_course_item_cover)).setImageUrl(item.cover);
            ((TextView) view.findViewById(R.id.layout_group_course_item_name)).setText(item.name);
            // The info line is the course type, then two spaces and the teacher when there is one.
            // trim removes the leading spaces when there is no type. Type "Live" with no teacher
            // gives "Live". No type with teacher "T" gives "  T", which trims to "T".
            String info = item.course_type_str == null ? "" : item.course_type_str;
            if (!TextUtils.isEmpty(item.teacher_name)) {
                info = info + "  " + item.teacher_name;
            }
            ((TextView) view.findViewById(R.id.layout_group_course_item_info)).setText(info.trim());
            ((TextView) view.findViewById(R.id.layout_group_course_item_price)).setText(item.price);
            view.setTag(item);
            view.setOnClickListener(this);
            addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The rows built in setData register this listener, and each carries its GroupCourseItem
        // as tag.
        GroupCourseItem item = (GroupCourseItem) v.getTag();
        ActionUtil.sendToTarget(getContext(), item.detail_url);
    }
}
