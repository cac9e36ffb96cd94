/*
 * Binds each class of a live course to one schedule row, filling its name and time text and a
 * state label chosen by whether a replay exists.
 */
package com.valravia.student.ui.activities.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.model.LiveSection;
import com.common.lib.appcompat.AbstractAdapter;

/**
 * 直播课课表: name, time and state of each class; finished classes with a replay say so.
 */
public class LiveSectionAdapter extends AbstractAdapter<LiveSection> {

    public LiveSectionAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_live_section_item;
    }

    @Override
    public void initView(int position, View convertView, LiveSection item) {
        ((TextView) convertView.findViewById(R.id.layout_live_section_item_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.layout_live_section_item_time)).setText(item.timeDesc);
        TextView state = (TextView) convertView.findViewById(R.id.layout_live_section_item_state);
        // A class with a replay shows the fixed replay label; any other class shows the server's
        // statusStr, which may be empty.
        if (item.hasPlayback) {
            state.setText(R.string.course_live_playback);
        } else {
            state.setText(item.statusStr);
        }
    }
}
