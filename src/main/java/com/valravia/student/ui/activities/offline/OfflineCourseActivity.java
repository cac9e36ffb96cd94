/*
 * Combines a list of downloaded sections with an inline player. refresh reads the sections whose
 * files exist from OfflineVideoManager, groups them by course number and hands the groups to
 * CourseAdapter. A tapped section builds a playlist from its whole course and plays it; the player
 * then asks mPlayerDataRequest for each item, which answers with the local file path. Back
 * handling, full screen and the lifecycle calls all go through mPlayerView, and they use its
 * visibility to tell whether a section is open.
 */
package com.valravia.student.ui.activities.offline;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valravia.player.sdk.PlayerDataRequest;
import com.valravia.player.sdk.VideoPlayer;
import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.entity.PlayUrl;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.entity.VideoUrlBean;
import com.valravia.player.sdk.entity.VideoUrlResults;
import com.valravia.player.sdk.manager.PlayDataParams;
import com.valravia.player.sdk.manager.datasource.URIPlayItem;
import com.valravia.player.widget.PlayerView;
import com.valravia.player.widget.layout.PlayerControllerClickListener;
import com.valravia.player.widget.model.StemFrom;
import com.valravia.player.widget.model.VodPlayHistory;
import com.valravia.student.application.AppConfig;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.model.OfflineVideo;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.ui.viewsupport.StorageSpaceBar;
import com.valravia.student.utils.PlayerUtil;
import com.common.lib.navigation.NavBarLayout;
import com.common.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存: the downloaded courses with their sections, the running download and the storage
 * left. A tapped section plays from its file in the player above the list, and the course's
 * other downloaded sections follow it.
 */
public class OfflineCourseActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private PlayerView mPlayerView;
    /**
     * The non-player part of the screen, hidden together with the nav bar in full screen.
     */
    private View mContent;
    private StorageSpaceBar mStorageBar;
    private ExpandableListView mListView;
    private View mEmptyText;
    /**
     * Holds the grouped sections; refresh replaces its courses list as a whole.
     */
    private CourseAdapter mAdapter;

    /**
     * Plays the downloaded file of the section whose id is the item id.
     */
    private PlayerDataRequest mPlayerDataRequest = new PlayerDataRequest() {
        @Override
        public VideoInfo fetchPlayDetail(String sectionId) {
            // The section is looked up again at play time, so a file removed after the list was
            // built is caught here.
            OfflineVideo offlineVideo = OfflineVideoManager.getInstance().findVideo(sectionId);
            if (offlineVideo == null) {
                ToastUtils.showShortToast(OfflineCourseActivity.this, R.string.offline_file_missing);
                // A section no longer known to the manager gives a toast and a null result.
                return null;
            }
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.code = 1;
            videoInfo.proxy = 1;
            videoInfo.videoType = 1;
            videoInfo.media = new VideoUrlResults();
            videoInfo.media.low = new VideoUrlBean();
            videoInfo.media.low.play_url = new PlayUrl();
            // The local save path is the only url given, set as the low quality main url.
            videoInfo.media.low.play_url.main_url = offlineVideo.savePath;
            URIPlayItem uriPlayItem = new URIPlayItem(offlineVideo.savePath, "1");
            // The file's own confusion value is passed to the play item together with its path.
            uriPlayItem.setConfusion(offlineVideo.confusion);
            videoInfo.uriPlayItem = uriPlayItem;
            return videoInfo;
        }

        @Override
        public AdInfo fetchPauseAdvert(String sectionId) {
            // No pause advert is offered for offline playback.
            return null;
        }
    };

    private PlayerControllerClickListener mControllerClickListener = new PlayerControllerClickListener() {
        @Override
        public void onBack() {
            // The player's back button goes through onBackPressed, so it leaves full screen or
            // closes the player in the same steps as the system back key.
            onBackPressed();
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onCollect(boolean isCollected) {
        }

        @Override
        public void onClickPlay() {
        }

        @Override
        public void onIndex(int index) {
            // A running item is stopped before the player switches to the chosen index.
            if (mPlayerView.getVideoPlayer().isPlaybackState()) {
                mPlayerView.getVideoPlayer().stop(false);
            }
            mPlayerView.getVideoPlayer().playIndex(index);
        }

        @Override
        public void onPlayHistoryPos(VodPlayHistory vodPlayHistory) {
        }

        @Override
        public void onPlayHistory(int position) {
        }

        @Override
        public void onStatisticsEvent(String event) {
        }

        @Override
        public void onHubbleEvent() {
        }

        @Override
        public void onHubbleClickEvent() {
        }
    };

    /**
     * In full screen the player alone fills the window.
     */
    private PlayerView.OnScreenChangeListener mOnScreenChangeListener = new PlayerView.OnScreenChangeListener() {
        @Override
        public void onScreenChange(boolean isFull) {
            navBarLayout.setVisibility(isFull ? View.GONE : View.VISIBLE);
            mContent.setVisibility(isFull ? View.GONE : View.VISIBLE);
            ViewGroup.LayoutParams params = mPlayerView.getLayoutParams();
            // Leaving full screen restores the fixed offline_player_height rather than any earlier
            // height.
            params.height = isFull ? ViewGroup.LayoutParams.MATCH_PARENT
                    : getResources().getDimensionPixelSize(R.dimen.offline_player_height);
            mPlayerView.setLayoutParams(params);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_course;
    }

    @Override
    protected void initBundleExtra() {
    }

    @Override
    protected void findViewById() {
        mPlayerView = (PlayerView) findViewById(R.id.activity_offline_course_player_view);
        mContent = findViewById(R.id.activity_offline_course_content);
        mStorageBar = (StorageSpaceBar) findViewById(R.id.activity_offline_course_storage);
        mListView = (ExpandableListView) findViewById(R.id.activity_offline_course_list);
        mEmptyText = findViewById(R.id.activity_offline_course_empty);
        mAdapter = new CourseAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(this);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(getString(R.string.offline_title));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initPlayer();
        refresh();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_COMPLETE");
    }

    @Override
    public void onReceive(String action, int category, Bundle bundle) {
        if ("ACTION_OFFLINE_DOWNLOAD_COMPLETE".equals(action)) {
            refresh();
            mStorageBar.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed or stopped only while visible, that is, while a section was opened
        // and not yet closed with back.
        if (mPlayerView.getVisibility() == View.VISIBLE) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayerView.getVisibility() == View.VISIBLE) {
            mPlayerView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens whether or not the player is shown, since initPlayer set it up in every
        // case.
        mPlayerView.onDestroy();
    }

    /**
     * Back leaves full screen first, then closes the player, then the screen.
     */
    @Override
    public void onBackPressed() {
        if (mPlayerView.getVisibility() == View.VISIBLE) {
            if (mPlayerView.isFull()) {
                mPlayerView.setFullScreen(false);
            } else {
                // Playback is stopped before the view is hidden; after this the screen is
                // list-only, and onResume and onStop skip the player.
                mPlayerView.stop(false);
                mPlayerView.setVisibility(View.GONE);
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The whole course becomes the playlist, in the order shown in the list, so the tapped
        // section sits among its neighbours.
        List<OfflineVideo> sections = mAdapter.getGroup(groupPosition);
        ArrayList<PlayItemBuilder> list = new ArrayList<>();
        for (OfflineVideo video : sections) {
            // Each item is keyed by its section id as a string, which is the id mPlayerDataRequest
            // looks up.
            list.add(new PlayItemBuilder(String.valueOf(video.sectionId))
                    .setStartPosition(0)
                    .setTitle(video.title)
                    .setNumber(String.valueOf(video.number))
                    .setSectionId(String.valueOf(video.sectionId))
                    .setIndex(String.valueOf(video.index)));
        }
        // Any playback in progress is stopped before the new list is installed.
        if (mPlayerView.getVideoPlayer().isPlaybackState()) {
            mPlayerView.getVideoPlayer().stop(false);
        }
        mPlayerView.setVisibility(View.VISIBLE);
        // The tapped child's position is both the start index and the first item played: tapping
        // the second of sections A, B and C gives the list [A, B, C] and index 1.
        mPlayerView.getVideoPlayer().setDataSource(list, childPosition);
        mPlayerView.getVideoPlayer().playIndex(childPosition);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    private void initPlayer() {
        // The player is initialised with the auth token, app constants and API host before the
        // view is configured.
        PlayDataParams playDataParams = new PlayDataParams(this, ServiceApi.getInstance().getAuthToken(),
                AppConfig.APP_VERSION_NAME, AppConfig.APP_CHANNEL, AppConfig.APP_CHANNEL_ID, AppConfig.UUID,
                UrlConstainer.getApiHost());
        VideoPlayer.init(this, playDataParams, PlayerUtil.isUsePrivatePlayer(PlayerUtil.getVideoType()));

        // Set on so the player can continue into the next playlist item.
        mPlayerView.autoPlayNextItem(true);
        mPlayerView.hideSmallScreenBack(true);
        mPlayerView.init(this, false, false);
        mPlayerView.setStemFrom(StemFrom.OfflineVideo);
        mPlayerView.setHideCollect(true);
        mPlayerView.setHideShare(true);
        // Connects the player to mPlayerDataRequest, the source of every item's VideoInfo.
        mPlayerView.getVideoPlayer().setPlayerDataRequest(mPlayerDataRequest);
        mPlayerView.setControllerClickListener(mControllerClickListener);
        mPlayerView.setScreenGesture(true);
        mPlayerView.setOnScreenChangeListener(mOnScreenChangeListener);
    }

    /**
     * Reads the downloaded sections again and groups them by course.
     */
    private void refresh() {
        List<List<OfflineVideo>> courses = new ArrayList<>();
        List<OfflineVideo> videos = OfflineVideoManager.getInstance().getExistFileVideos();
        if (videos != null) {
            List<OfflineVideo> course = null;
            for (OfflineVideo video : videos) {
                // Only neighbouring entries are grouped. A new group starts whenever the course
                // number differs from that of the current group's first entry, so numbers 5, 5, 7,
                // 5 give three groups: (5, 5), (7) and (5).
                if (course == null || course.get(0).number != video.number) {
                    course = new ArrayList<>();
                    courses.add(course);
                }
                course.add(video);
            }
        }
        // The adapter gets a new list each time rather than an edited one, and every group has at
        // least one entry, which getGroupId and getGroupView rely on.
        mAdapter.courses = courses;
        mAdapter.notifyDataSetChanged();
        // All groups are expanded after each refresh, so every course shows its sections without a
        // tap.
        for (int i = 0; i < courses.size(); i++) {
            mListView.expandGroup(i);
        }
        // Covers both a null result from the manager and an empty one.
        mEmptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class CourseAdapter extends BaseExpandableListAdapter {
        /**
         * One inner list per course, each non-empty and sharing one course number.
         */
        List<List<OfflineVideo>> courses = new ArrayList<>();

        @Override
        public int getGroupCount() {
            return courses.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return courses.get(groupPosition).size();
        }

        @Override
        public List<OfflineVideo> getGroup(int groupPosition) {
            return courses.get(groupPosition);
        }

        @Override
        public OfflineVideo getChild(int groupPosition, int childPosition) {
            return courses.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are course numbers and child ids are section ids, matching the stable ids
            // declared below.
            return courses.get(groupPosition).get(0).number;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition).sectionId;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to refill.
                convertView = LayoutInflater.from(OfflineCourseActivity.this).inflate(R.layout.item_offline_course, parent, false);
            }
            // Title and count come from the course's first section and the group size; e.g. 3
            // sections give the offline_section_count text for 3.
            List<OfflineVideo> course = getGroup(groupPosition);
            ((TextView) convertView.findViewById(R.id.item_offline_course_title)).setText(course.get(0).courseTitle);
            ((TextView) convertView.findViewById(R.id.item_offline_course_count)).setText(
                    getString(R.string.offline_section_count, course.size()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(OfflineCourseActivity.this).inflate(R.layout.item_offline_section, parent, false);
            }
            // The size shown is the section's full file size, formatted for the device locale.
            OfflineVideo video = getChild(groupPosition, childPosition);
            ((TextView) convertView.findViewById(R.id.item_offline_section_title)).setText(video.title);
            ((TextView) convertView.findViewById(R.id.item_offline_section_size)).setText(
                    Formatter.formatFileSize(OfflineCourseActivity.this, video.fileSize));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to be called.
            return true;
        }
    }
}
