/*
 * Shows a video course's sections in a list, where tapping a section queues its download. setData
 * stores the course detail, loads its videos into the adapter and reads which sections already
 * have files through OfflineVideoManager by course number. Making the panel visible again reads
 * them anew. Two sets of section ids in string form are shared by the tap handler and the adapter.
 * A tapped section that is in neither set goes into mQueued and to VideoDownloadManager. The
 * adapter labels each row downloaded, downloading or blank from the same sets. setData has to run
 * before a tap, since the task is built from mDetail.
 */
package com.valravia.student.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valravia.student.graduate.R;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.manager.VideoDownloadManager;
import com.valravia.student.model.OfflineVideo;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.model.VideoSection;
import com.common.lib.appcompat.AbstractAdapter;
import com.common.lib.utils.ToastUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 离线缓存: the sections of a video course; a tap queues the section's download. Sections already
 * downloaded or queued here are marked and not queued again.
 */
public class OfflineCacheSectionListView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * This file only ever hides this button and gives it no click handler.
     */
    private View mDefinitionButton;
    private SectionAdapter mAdapter;
    private VideoCourseDetailResult mDetail;
    /**
     * Rebuilt from stored files on every refresh.
     */
    private final Set<String> mDownloaded = new HashSet<>();
    /**
     * Nothing in this view clears this set. A section tapped once keeps its downloading mark,
     * unless it shows as downloaded, for the life of the view.
     */
    private final Set<String> mQueued = new HashSet<>();

    public OfflineCacheSectionListView(Context context) {
        super(context);
        init();
    }

    public OfflineCacheSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_offline_cache_section, this);
        mDefinitionButton = findViewById(R.id.layout_offline_cache_section_definition);
        findViewById(R.id.layout_offline_cache_section_close).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.layout_offline_cache_section_list);
        mAdapter = new SectionAdapter(getContext());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    public void hideDefinitionButton() {
        mDefinitionButton.setVisibility(View.GONE);
    }

    public void setData(VideoCourseDetailResult detail) {
        mDetail = detail;
        mAdapter.setData(detail.detail.videos);
        refreshDownloaded();
    }

    /**
     * Each time the list is shown, the downloaded marks are read again.
     */
    @Override
    public void setVisibility(int visibility) {
        // The visibility change happens first in every case. The null check skips the refresh
        // before setData, because refreshDownloaded reads mDetail.detail.number.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && mDetail != null) {
            refreshDownloaded();
        }
    }

    private void refreshDownloaded() {
        // Clearing before refilling means a section whose file is gone loses its mark.
        mDownloaded.clear();
        List<OfflineVideo> videos = OfflineVideoManager.getInstance().getExistFileVideos(mDetail.detail.number);
        // A null answer from the manager counts as nothing downloaded.
        if (videos != null) {
            for (OfflineVideo video : videos) {
                mDownloaded.add(String.valueOf(video.sectionId));
            }
        }
        // Notifying makes the visible rows re-run initView against the new set.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_offline_cache_section_close) {
            // This goes through the overridden setVisibility, and GONE triggers no refresh.
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoSection section = mAdapter.getItem(position);
        String key = String.valueOf(section.sectionId);
        // Tapping the same section twice creates one task. The second tap returns with no toast.
        if (mDownloaded.contains(key) || mQueued.contains(key)) {
            return;
        }
        // Marking the section before the notify below lets its row show the downloading label
        // right away.
        mQueued.add(key);
        VideoDownloadManager.getInstance().addTask(mDetail, section);
        mAdapter.notifyDataSetChanged();
        ToastUtils.showShortToast(getContext(), R.string.course_download_added);
    }

    private class SectionAdapter extends AbstractAdapter<VideoSection> {

        SectionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_video_section_item;
        }

        @Override
        public void initView(int position, View convertView, VideoSection item) {
            ((TextView) convertView.findViewById(R.id.layout_video_section_item_title)).setText(item.title);
            // Downloaded is checked first, so a section in both sets shows as downloaded.
            TextView tag = (TextView) convertView.findViewById(R.id.layout_video_section_item_tag);
            String key = String.valueOf(item.sectionId);
            if (mDownloaded.contains(key)) {
                tag.setText(R.string.course_section_downloaded);
            } else if (mQueued.contains(key)) {
                tag.setText(R.string.course_section_downloading);
            } else {
                // A section in neither set gets an empty label rather than keeping whatever the
                // row view held before.
                tag.setText("");
            }
        }
    }
}
