/*
 * Shows a course's section list in a ListView and forwards taps on its rows to the host activity.
 * On attach it reads the course id from the host's intent and picks the course type from the
 * host's class name, and that type then chooses the layout. For live courses, init asks
 * CourseManager for the sections, and the result arrives as an "ACTION_LIVE_COURSE_SECTION"
 * broadcast that fills a LiveSectionAdapter. Video sections are pushed in through setVideoSection
 * instead, and the video accessors below cast mAdapter to VideoSectionAdapter, so they depend on
 * that call having happened first.
 */
package com.valravia.student.ui.activities.detail;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.lib.common.INotifyType;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.CourseManager;
import com.valravia.student.model.LiveSection;
import com.valravia.student.model.VideoSection;
import com.valravia.student.ui.activities.BaseFragment;
import com.common.lib.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CourseCatalogFragment extends BaseFragment {
    /**
     * Stays 0 unless the host is one of the two detail activities; 0 matches neither type, so it
     * selects the non-video layout and starts no fetch.
     */
    private int mType;
    /**
     * Course id from the intent extra "id", or 0 when absent; init treats any non-positive value
     * as invalid.
     */
    private long mNumber;

    private ListView mListView;
    /**
     * Holds whichever adapter was installed last (live or video); it is null until sections arrive
     * or setVideoSection runs.
     */
    private BaseAdapter mAdapter;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The host activity must implement this fragment's OnItemClickListener, otherwise this
            // cast throws on the first tap.
            OnItemClickListener listener =
                    (OnItemClickListener) getActivity();
            listener.onItemClick(position, mAdapter.getItem(position));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mNumber = activity.getIntent().getLongExtra("id", 0);

        // Hosts are matched by simple class name; for example, a LiveCourseDetailActivity host
        // gives COURSE_TYPE_LIVE.
        String activityName = activity.getClass().getSimpleName();
        if (LiveCourseDetailActivity.class.getSimpleName().equals(activityName)) {
            mType = CourseDetailActivity.COURSE_TYPE_LIVE;
        } else if(VideoCourseDetailActivity.class.getSimpleName().equals(activityName)){
            mType = CourseDetailActivity.COURSE_TYPE_VIDEO;
        }
    }

    @Override
    public int getLayoutId() {
        // Depends on mType, which onAttach sets.
        return mType == CourseDetailActivity.COURSE_TYPE_VIDEO ? R.layout.fragment_course_catalog_video : R.layout.fragment_course_catalog;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        // Both layouts must contain this list id, because the same lookup serves both course
        // types.
        mListView = (ListView) parentView.findViewById(R.id.fragment_course_catalog_list);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (mNumber > 0) {
            // Only live courses start a fetch here; video sections come from the host through
            // setVideoSection.
            switch (mType) {
                case CourseDetailActivity.COURSE_TYPE_LIVE:
                    CourseManager.getInstance().fetchLiveCourseSection(mNumber);
                    break;
            }
        } else {
            Logger.e("CourseCatalog", "Invalid number");
        }
        // The click listener is attached even when the id is invalid.
        mListView.setOnItemClickListener(mItemClickListener);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_LIVE_COURSE_SECTION");
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        if ("ACTION_LIVE_COURSE_SECTION".equals(action)) {
            long number = bundle.getLong("number");
            // Ignores broadcasts about other courses: with mNumber 42, only a bundle whose
            // "number" is 42 is used.
            if (number == mNumber) {
                switch (type) {
                    case INotifyType.SUCCESS:
                        ArrayList<LiveSection> sections =
                                (ArrayList<LiveSection>) bundle.getSerializable("list");
                        // Each success builds a fresh adapter and replaces whatever the list
                        // showed before.
                        LiveSectionAdapter adapter = new LiveSectionAdapter(getActivity());
                        adapter.setData(sections);
                        mAdapter = adapter;
                        mListView.setAdapter(mAdapter);
                        break;
                }
            }
        }
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setVideoSection(List<VideoSection> sections, List<String> list) {
        VideoSectionAdapter adapter = new VideoSectionAdapter(getActivity());
        // The downloaded list is set with notify false, because the adapter is not attached to the
        // list yet.
        adapter.setDownloadedList(list, false);
        adapter.setData(sections);
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }


    public void setDownloadedList(List<String> list, boolean notify) {
        // Does nothing until an adapter exists.
        if (null != mAdapter) {
            ((VideoSectionAdapter) mAdapter).setDownloadedList(list, notify);
        }
    }

    public Object getItemByIndex(String itemPosition) {
        VideoSection section = null;
        try {
            // The position arrives as text; for example, "3" becomes index 3, while a non-numeric
            // string is caught below and null is returned.
            int index = Integer.valueOf(itemPosition);
            section = ((VideoSectionAdapter) mAdapter).getItemByIndex(index);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return section;
    }

    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    public void setCurrentPosition(int position) {
        ((VideoSectionAdapter) mAdapter).setCurrentPosition(position);
        // Redraws the list so that the new current position shows.
        mAdapter.notifyDataSetChanged();
    }
    public int getCurrentPosition(){
        return ((VideoSectionAdapter) mAdapter).getCurrentPosition();
    }


    class LiveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    layout.addView(mAdapter.getView(i, null, null));
                }
                convertView = layout;
            }
            return convertView;
        }
    }

    /**
     * The callback that the host activity implements to receive the tapped position and its
     * adapter item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Object o);
    }
}
