/*
 * Draws video sections in a list. The row at mCurrentPosition is coloured blue and the others
 * grey. The tag comes from the downloaded-id list first, then from payStatus. The caller owns both
 * the current position and the downloaded list; setCurrentPosition does not redraw, and
 * setDownloadedList redraws only when notify is true.
 */
package com.valravia.student.ui.activities.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.model.VideoSection;
import com.common.lib.appcompat.AbstractAdapter;

import java.util.List;

/**
 * 视频课目录. The current row is drawn in blue; trial, charged and downloaded sections are marked.
 */
public class VideoSectionAdapter extends AbstractAdapter<VideoSection> {
    /**
     * payStatus values that get a tag; any other value, such as 1, shows no tag unless the section
     * is downloaded.
     */
    private static final int PAY_STATUS_CHARGE = 2;
    private static final int PAY_STATUS_TRY = 3;

    private List<String> mDownloadedList;
    /**
     * A row position in the adapter, not the section's own index field. It starts at 0, so the
     * first row is blue until it is set.
     */
    private int mCurrentPosition;

    public VideoSectionAdapter(Context context) {
        super(context);
    }

    /**
     * @param list section ids of the downloaded sections, as strings
     */
    public void setDownloadedList(List<String> list, boolean notify) {
        mDownloadedList = list;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * The section whose own index is the given one, or null.
     */
    public VideoSection getItemByIndex(int index) {
        // Linear scan that returns the first row whose index field matches.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).index == index) {
                return getItem(i);
            }
        }
        return null;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_section_item;
    }

    @Override
    public void initView(int position, View convertView, VideoSection item) {
        TextView title = (TextView) convertView.findViewById(R.id.layout_video_section_item_title);
        TextView tag = (TextView) convertView.findViewById(R.id.layout_video_section_item_tag);
        title.setText(item.title);
        title.setTextColor(mContext.getResources().getColor(
                position == mCurrentPosition ? R.color.blue_700 : R.color.gray3));
        // Ids are compared as strings, so sectionId is converted with String.valueOf. Downloaded
        // outranks trial, and trial outranks charged; for example, a downloaded trial section
        // shows only the downloaded tag.
        if (mDownloadedList != null && mDownloadedList.contains(String.valueOf(item.sectionId))) {
            tag.setText(R.string.course_section_downloaded);
        } else if (item.payStatus == PAY_STATUS_TRY) {
            tag.setText(R.string.course_section_try);
        } else if (item.payStatus == PAY_STATUS_CHARGE) {
            tag.setText(R.string.course_section_charge);
        } else {
            // Clears the tag, so a row drawn earlier for another section shows none.
            tag.setText("");
        }
    }
}
