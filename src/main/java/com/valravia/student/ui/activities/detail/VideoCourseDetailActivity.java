/*
 * Shows a video course's detail page: it requests the course detail, and when the
 * ACTION_VIDEO_COURSE_DETAIL broadcast answers it fills the description, catalog, offline-cache
 * list and the player's playlist, resuming from saved play history. The player pulls each
 * section's play info through mPlayerDataRequest: a downloaded section plays from its local file,
 * otherwise the calling thread waits on mLock until the ACTION_VIDEO_INFO broadcast, or onDestroy,
 * calls releaseLock. needBuy is checked by the catalog tap, the player's index picker, the cover
 * play button and auto-advance, so a charged section not bought within expiry shows the buy
 * layout. Player callbacks keep mCurrentPlayPosition and the catalog highlight in step, save
 * history and send analytics events.
 */
package com.valravia.student.ui.activities.detail;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.common.INotifyType;
import com.valravia.player.sdk.LoadFailure;
import com.valravia.player.sdk.PlayerDataRequest;
import com.valravia.player.sdk.PlayerError;
import com.valravia.player.sdk.PlayerMonitor;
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
import com.valravia.student.application.AppContext;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.common.action.ActionUtil;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.CourseManager;
import com.valravia.student.manager.FavouriteManager;
import com.valravia.student.manager.OfflineVideoManager;
import com.valravia.student.manager.PlayHistoryManager;
import com.valravia.student.model.OfflineVideo;
import com.valravia.student.model.PlayHistory;
import com.valravia.student.model.VideoCourseDetailResult;
import com.valravia.student.model.VideoInfoResult;
import com.valravia.student.model.VideoSection;
import com.valravia.student.ui.viewsupport.OfflineCacheSectionListView;
import com.valravia.student.ui.viewsupport.ResourceImageView;
import com.valravia.student.ui.viewsupport.ScrollViewContainer;
import com.valravia.student.utils.PlayerUtil;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCourseDetailActivity extends CourseDetailActivity implements
        CourseCatalogFragment.OnItemClickListener {
    /**
     * payStatus value of a section that must be paid for; needBuy compares each section's
     * payStatus against it.
     */
    private static final int LESSON_PAY_STATUS_CHARGE = 2;
    /**
     * payStatus value of a trial section; setPlayerVideos shows mTryIcon as soon as any section
     * has it.
     */
    private static final int LESSON_PAY_STATUS_TRY = 3;
    // UI
    private PlayerView mPlayerView;
    private View mCoverLayout;
    private View mTryIcon;
    private View mBuyLayout;
    private View mBottomBar;
    private ResourceImageView mCover;
    private ImageView mCollection;
    private ImageView mShare;
    private WebView mWebView;
    private TextView mDragTip;
    private TextView mAddBtn;
    private OfflineCacheSectionListView mSectionListView;

    // player
    private PlayerError mPlayerError;
    /**
     * Detail model from the last successful ACTION_VIDEO_COURSE_DETAIL answer, null until then;
     * needBuy, getCourseName and most click handlers read it directly, so they expect the detail
     * to have arrived.
     */
    private VideoCourseDetailResult mVideoCourseDetailResult;
    /**
     * Monitor for the video-info handshake: fetchPlayDetail waits on it and releaseLock notifies
     * it, and it also guards mVideoInfoAnswered.
     */
    private Object mLock = new Object();
    /** Set by releaseLock under mLock: the answer (or onDestroy) the waiting fetch waits for. */
    private boolean mVideoInfoAnswered;
    /**
     * Filled by onReceive only on a successful ACTION_VIDEO_INFO, then read and cleared by
     * fetchPlayDetail, so one answer is used for exactly one fetch.
     */
    private VideoInfoResult mVideoInfoResult;
    /**
     * Video id of the last section fetched online, sent as video_id in getParamMap; a section
     * played from a local file leaves the previous value in place.
     */
    private String mVideoId;
    /**
     * Index of the current section; the player's playlist, the catalog and detail.videos all use
     * the same index order, built in setPlayerVideos.
     */
    private int mCurrentPlayPosition;
    /**
     * Duration of the playing item as the player reports it, set in onPrepared; divided by 1000
     * when saved into a PlayHistory.
     */
    private int mDuration;
    /**
     * Section ids, as strings, that have a local file for this course; built once in initData,
     * appended on each finished download and handed to both the player and the catalog.
     */
    private List<String> mDownloadedList;

    /**
     * Supplies the player with play info for each item it is about to play, and counts a video
     * view for analytics.
     */
    private PlayerDataRequest mPlayerDataRequest = new PlayerDataRequest() {
        @Override
        public VideoInfo fetchPlayDetail(String vid) {
            VideoInfo videoInfo = null;
            // The player's current item carries the section's index string (set in
            // setPlayerVideos), which the catalog resolves back to its VideoSection.
            String index = mPlayerView.getVideoPlayer().getCurrentItem().getIndex();
            VideoSection videoSection = (VideoSection)
                    mCatalogFragment.getItemByIndex(index);
            // An index the catalog does not know yields no play info.
            if (videoSection == null) {
                return null;
            }
            // 若本地有缓存，则直接播放本地缓存
            OfflineVideo offlineVideo = OfflineVideoManager.getInstance().findVideo(String.valueOf(videoSection.sectionId));
            if (null != offlineVideo){
                // createVideoInfo points the URL at savePath, and the URIPlayItem carries the same
                // path plus the stored confusion setting for the player.
                videoInfo = createVideoInfo(offlineVideo);
                URIPlayItem uriPlayItem = new URIPlayItem(offlineVideo.savePath, "1");
                uriPlayItem.setConfusion(offlineVideo.confusion);
                videoInfo.uriPlayItem = uriPlayItem;
            }else {
                // The request is answered by an ACTION_VIDEO_INFO broadcast, and onReceive stores
                // the model in mVideoInfoResult before calling releaseLock. It is sent while the
                // lock is held, so the answer cannot wake the lock before this thread waits on it;
                // after onDestroy no answer comes, so nothing is asked.
                // 等待视频信息广播返回后由releaseLock唤醒
                try {
                    synchronized (mLock) {
                        // Checked under the lock: after onDestroy has run, a request would never
                        // be answered.
                        if (isDestroyed()) {
                            return null;
                        }
                        // Cleared before the request so a releaseLock from an earlier answer
                        // cannot end this wait.
                        mVideoInfoAnswered = false;
                        CourseManager.getInstance().fetchVideoInfo(mNumber, videoSection.sectionId,
                                PlayerUtil.getVideoType());
                        // A wake-up without an answer waits on.
                        while (!mVideoInfoAnswered) {
                            // wait gives up mLock, which lets releaseLock in onReceive enter and
                            // set the flag.
                            mLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the null check below then decides the
                    // result.
                    e.printStackTrace();
                }
                // Null when the broadcast reported failure, when onDestroy woke the wait, or after
                // an interrupt with no answer yet.
                if (mVideoInfoResult == null) {
                    return null;
                }
                videoInfo = mVideoInfoResult.toVideoInfo();
                // Kept for the analytics maps built by getParamMap.
                mVideoId = mVideoInfoResult.videoDetail.videoId;
                // Cleared so the next online fetch cannot pick up this answer.
                mVideoInfoResult = null;
            }
            if (videoInfo == null) {
                return null;
            }
            // Each fetch counts a view and stamps mVVTime for the buffer time that onPlay reports,
            // except the first fetch after returning from onStop, which only clears
            // isActivityResume.
            if (!isActivityResume) {
                isNeedSendRealVV = true;
                mVVTime = System.currentTimeMillis();
                MobclickAgent.onEvent(VideoCourseDetailActivity.this, "VideoPlayer_VideoView",
                        getParamMap());
            } else {
                isActivityResume = false;
            }
            return videoInfo;
        }

        @Override
        public AdInfo fetchPauseAdvert(String vid) {
            // No pause advert is ever supplied.
            return null;
        }
    };

    /**
     * Marks the pending request answered and wakes every waiter; onReceive calls it for any
     * ACTION_VIDEO_INFO result about this course, and onDestroy calls it so a waiting fetch does
     * not stay blocked.
     */
    private void releaseLock() {
        synchronized (mLock) {
            mVideoInfoAnswered = true;
            mLock.notifyAll();
        }
    }

    /**
     * Set when fetchPlayDetail counts a view and cleared by the next onPlay, so each counted view
     * sends one RealVideoView event.
     */
    private boolean isNeedSendRealVV;
    /**
     * Time in milliseconds at which that view was counted.
     */
    private long mVVTime;
    private PlayerMonitor mPlayerMonitor = new PlayerMonitor() {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared() {
            // Skipped during an advert so mDuration holds the video's length; a zero from
            // getDuration falls back to the current item's duration.
            if (!mPlayerView.getVideoPlayer().isAdvertInPlayback()) {
                mDuration = mPlayerView.getVideoPlayer().getDuration();
                if (mDuration == 0) {
                    mDuration = mPlayerView.getVideoPlayer().getDurationByCurrentItem();
                }
            }
        }

        @Override
        public void onLoadSuccess() {
        }

        @Override
        public void onLoadFail(LoadFailure failure, int code, String message) {
        }

        @Override
        public void onProgressUpdated(int progress, int duration) {
        }

        @Override
        public void onBuffering(int type, boolean isSystemPlayer, int percent) {
        }

        @Override
        public void onBufferingSize(int speed) {
        }

        @Override
        public void onComplete() {
            // Resets to the first section: the player and catalog point at index 0 without
            // playing, and the cover comes back so its play button starts there.
            mCurrentPlayPosition = 0;
            mPlayerView.getVideoPlayer().setCurrentIndex(mCurrentPlayPosition);
            mCatalogFragment.setCurrentPosition(mCurrentPlayPosition);
            mCoverLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPausedAdvertShown() {
        }

        @Override
        public void onPlayItemChanged(PlayItemBuilder current, int index) {
            // The catalog highlights the section that plays, however it was started.
            mCurrentPlayPosition = index;
            mCatalogFragment.setCurrentPosition(index);
        }

        @Override
        public void onPlay() {
            if (isNeedSendRealVV) {
                isNeedSendRealVV = false;
                // Whole seconds between the counted fetch and the start of play, e.g. 10000 ms and
                // 12500 ms give 2.
                int bufferTime = (int) ((System.currentTimeMillis() - mVVTime) / 1000);
                HashMap<String, String> map = getParamMap();
                map.put("buffer_time", String.valueOf(bufferTime));
                MobclickAgent.onEvent(
                        VideoCourseDetailActivity.this, "VideoPlayer_RealVideoView", map);
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            // Sent on every stop with the course number and last video id.
            MobclickAgent.onEvent(
                    VideoCourseDetailActivity.this, "VideoPlayer_PlayEnded", getParamMap());
        }

        @Override
        public void onError(PlayerError playerError) {
            // Remembered so onResume can turn auto play back on after an UNKNOWN error.
            mPlayerError = playerError;
            MobclickAgent.onEvent(
                    VideoCourseDetailActivity.this, "VideoPlayer_Error", getParamMap());
        }

        @Override
        public void onStartLoading() {
        }

        @Override
        public void onVideoClick() {
        }

        @Override
        public void onSkipHeader() {
        }

        @Override
        public void onSkipTail() {
        }

        @Override
        public void onPlayOver(PlayItemBuilder playItemBuilder) {
            // initData turns the player's own auto-advance off, so moving on happens here: a
            // section that needs buying is only highlighted and the buy layout shown, any other
            // plays.
            mCurrentPlayPosition += 1;
            if (needBuy(mCurrentPlayPosition)) {
                mCatalogFragment.setCurrentPosition(mCurrentPlayPosition);
                mBuyLayout.setVisibility(View.VISIBLE);
            } else {
                mPlayerView.getVideoPlayer().playIndex(mCurrentPlayPosition);
            }
        }

        @Override
        public void onShowPauseAdvert() {
        }

        @Override
        public void onDismissPauseAdvert() {
        }

        @Override
        public void onDecodeChanged(boolean isHardware, int result, int errorCode) {

        }

        @Override
        public void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext) {

        }

        @Override
        public void onDefinitionChanged() {

        }
    };

    private PlayerControllerClickListener mPlayerControllerClickListener =
            new PlayerControllerClickListener() {
                @Override
                public void onBack() {
                    // Only an active playback is stopped before the activity finishes.
                    if (mPlayerView.getVideoPlayer().isPlaybackState()) {
                        mPlayerView.stop(false);
                    }
                    finish();
                }

                @Override
                public void onShare() {
                    onTitleBarShareClick();
                }

                @Override
                public void onCollect(boolean isCollected) {
                    onTitleBarCollectClick();
                }

                @Override
                public void onClickPlay() {

                }

                @Override
                public void onIndex(int i) {
                    // A charged section the user may not watch goes through the catalog's buy check.
                    if (needBuy(i)) {
                        onItemClick(i, null);
                        return;
                    }
                    // Stops the current playback before another index starts.
                    if (mPlayerView.getVideoPlayer().isPlaybackState()) {
                        mPlayerView.getVideoPlayer().stop(false);
                    }
                    mCurrentPlayPosition = i;
                    mPlayerView.getVideoPlayer().playIndex(mCurrentPlayPosition);
                }

                @Override
                public void onPlayHistoryPos(VodPlayHistory vodPlayHistory) {
                    // Play position in seconds; a history position that does not parse falls back
                    // to the player's current position divided by 1000.
                    int playPos = 0;
                    try {
                        playPos = Integer.valueOf(vodPlayHistory.getPlayPos());
                    } catch (Exception e) {
                        playPos = mPlayerView.getVideoPlayer().getCurrentPosition() / 1000;
                    }
                    // Only positions past 5 seconds are saved, e.g. 4 saves nothing and 6 saves a
                    // record.
                    if (playPos > 5) {
                        int index = 0;
                        try {
                            // An index that does not parse is logged and left at 0.
                            index = Integer.valueOf(vodPlayHistory.index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PlayHistory playHistory = new PlayHistory();
                        playHistory.index = index;
                        playHistory.position = playPos;
                        // Seconds, like position; setPlayerVideos treats equal position and
                        // duration as a finished section.
                        playHistory.duration = mDuration / 1000;
                        playHistory.sectionId = Long.parseLong(vodPlayHistory.section_id);
                        playHistory.courseNumber = mNumber;
                        PlayHistoryManager.getInstance().save(playHistory);
                    }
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

    PlayerView.OnScreenChangeListener mOnScreenChangeListener = new PlayerView.OnScreenChangeListener() {
        @Override
        public void onScreenChange(boolean isFull) {
            // Full screen hides the title bar; leaving it shows the bar again.
            mTitleBar.setVisibility(isFull ? View.GONE : View.VISIBLE);
        }
    };

    private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry from the empty view re-requests the course detail.
            refreshData();
        }
    };

    @Override
    protected void findViewById() {
        super.findViewById();
        mTryIcon = findViewById(R.id.layout_course_detail_tab_catalog_try);
        mBuyLayout = findViewById(R.id.activity_course_detail_buy_layout);
        mBottomBar = findViewById(R.id.activity_video_course_detail_bottom_bar);
        mCoverLayout = findViewById(R.id.activity_video_course_detail_cover_layout);
        mPlayerView = (PlayerView) findViewById(R.id.activity_course_detail_player_view);
        // Field of the base class; initData casts it to ScrollViewContainer, so the layout must
        // use that view here.
        mDescribeFragmentLayout = findViewById(R.id.activity_course_detail_describe_scroll);
        mWebView = (WebView) findViewById(R.id.activity_video_course_detail_web);
        mDragTip = (TextView) findViewById(R.id.activity_video_course_detail_drag_tip);
        mAddBtn = (TextView) findViewById(R.id.activity_video_course_detail_add_course);
        mCover = (ResourceImageView) findViewById(
                R.id.activity_video_course_detail_cover);
        mSectionListView = (OfflineCacheSectionListView) findViewById(
                R.id.activity_video_course_detail_section_list);
        // These clicks, and mAddBtn's, are handled by onClick below.
        findViewById(R.id.activity_course_detail_buy_back_img).setOnClickListener(this);
        findViewById(R.id.activity_course_detail_buy_btn).setOnClickListener(this);
        findViewById(R.id.activity_video_course_detail_play).setOnClickListener(this);
        findViewById(R.id.activity_video_course_detail_download_btn).setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mSectionListView.hideDefinitionButton();

        mCollection = (ImageView) findViewById(R.id.activity_course_detail_buy_back_collect);
        mCollection.setOnClickListener(this);
        mCollection.setVisibility(View.VISIBLE);
        mShare = (ImageView) findViewById(R.id.activity_course_detail_buy_back_share);
        mShare.setOnClickListener(this);
        mShare.setVisibility(View.VISIBLE);
        // Alpha 255 draws the share icon fully opaque.
        mShare.getDrawable().setAlpha(255);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_course_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // VideoPlayer.init is given the auth token, app identifiers and API host before the player
        // view is configured.
        initPlayer();

        // Off so that onPlayOver can apply the buy check before the next section plays.
        mPlayerView.autoPlayNextItem(false);
        mPlayerView.hideSmallScreenBack(true);
        mPlayerView.init(this, false, false);
        mPlayerView.setCollectIconSelected(R.drawable.ic_detail_collect_blue_n);
        mPlayerView.setStemFrom(StemFrom.VideoCourse);
        // 播放器的请求
        mPlayerView.getVideoPlayer().setPlayerDataRequest(mPlayerDataRequest);
        // mPlayerMonitor receives playback state callbacks and mPlayerControllerClickListener the
        // controller's buttons.
        mPlayerView.setPlayerStateListener(mPlayerMonitor);
        mPlayerView.setControllerClickListener(mPlayerControllerClickListener);
        mPlayerView.setScreenGesture(true);
        mPlayerView.setHideShare(false);
        mPlayerView.setSelectedSectionTextColor(getResources().getColor(R.color.blue_700));
        mPlayerView.setOnScreenChangeListener(mOnScreenChangeListener);

        mWebView.setWebViewClient(new WebViewClient());
        ((ScrollViewContainer) mDescribeFragmentLayout).setBottomShowListener(mBottomShowListener);
        // Built before refreshData so the detail answer can hand the list to the catalog and
        // player.
        mDownloadedList = createDownloadedList();
        refreshData();

        // If either guide has not been shown, the overlay shows the missing ones, and both flags
        // are marked shown at once, before the overlay is dismissed.
        if(!AppContext.getInstance().commonSetting.isFavouriteInstructionShown() || !AppContext.getInstance().commonSetting.isDownloadInstructionShown()){
            addInstruction();
            AppContext.getInstance().commonSetting.setDownloadInstruction(true);
            AppContext.getInstance().commonSetting.setFavouriteInstruction(true);
        }
    }

    /**
     * True from the first onResume after an onStop until fetchPlayDetail consumes it to skip one
     * view count.
     */
    private boolean isActivityResume;
    private boolean isActivityStop;

    @Override
    protected void onResume() {
        super.onResume();
        // After an UNKNOWN error, auto play is turned back on once and the error cleared.
        if (mPlayerError == PlayerError.UNKNOWN) {
            mPlayerError = null;
            mPlayerView.setAutoPlay(true);
        }
        mPlayerView.onResume();
        if (isActivityStop) {
            isActivityStop = false;
            isActivityResume = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
        isActivityStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wakes a fetch still waiting on mLock before the player is destroyed; it then returns
        // null unless an answer was stored.
        releaseLock();
        mPlayerView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks registered in findViewById; the base class handles its own first.
        switch (v.getId()) {
            case R.id.activity_video_course_detail_play:
                // The cover's play button stops on the buy layout like a catalog tap.
                if (mVideoCourseDetailResult != null && needBuy(mCurrentPlayPosition)) {
                    onItemClick(mCurrentPlayPosition, null);
                    break;
                }
                // Plays the section chosen by setPlayerVideos or reset by onComplete, and hides
                // the cover.
                mPlayerView.getVideoPlayer().playIndex(mCurrentPlayPosition);
                mCoverLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_course_detail_buy_back_img:
                finish();
                break;
            case R.id.activity_course_detail_buy_back_collect:
                onTitleBarCollectClick();
                break;
            case R.id.activity_course_detail_buy_back_share:
                onTitleBarShareClick();
                break;
            case R.id.activity_course_detail_buy_btn:
                // Opens the course's purchase scheme.
                ActionUtil.sendToTarget(this, mVideoCourseDetailResult.scheme);
                break;
            case R.id.activity_video_course_detail_download_btn:
                // The offline list opens only for a course bought and still within expiry;
                // otherwise the add-course tip is shown.
                if (mVideoCourseDetailResult.hasBuy) {
                    if (mVideoCourseDetailResult.withinExpire){
                        MobclickAgent.onEvent(this,"LessonDetailPages_VideoDownloadIcon",getMobclickMap());
                        mSectionListView.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtils.showShortToast(this, R.string.course_add_course_tip);
                    }
                } else {
                    ToastUtils.showShortToast(this, R.string.course_add_course_tip);
                }
                break;
            case R.id.activity_video_course_detail_add_course:
                // A priced course goes to purchase; a free one is added directly, and the progress
                // dialog stays until ACTION_COURSE_ADD answers.
                if (mVideoCourseDetailResult.detail.price > 0) {
                    ActionUtil.sendToTarget(this, mVideoCourseDetailResult.scheme);
                } else {
                    showProgressDialog(true);
                    CourseManager.getInstance().addCourse(mNumber);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onTitleBarCollectClick() {
        // Only sends the request; the favourite broadcast that answers it flips detail.favorite
        // and the icons.
        if (mVideoCourseDetailResult.isFavourite()) {
            FavouriteManager.getInstance().deleteFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Video, String.valueOf(mNumber));
        } else {
            // 课程收藏友盟统计
            HashMap<String,String> paramMap = new HashMap<>();
            paramMap.put("course_name",mVideoCourseDetailResult.detail.name);
            paramMap.put("course_ID",String.valueOf(mNumber));
            MobclickAgent.onEvent(this,"LessonDetailPages_CollectIconClick",paramMap);
            FavouriteManager.getInstance().addFavouriteCourse(
                    FavouriteManager.FavouriteCourseType.Video, String.valueOf(mNumber));
        }
    }

    @Override
    protected String getCourseName() {
        return mVideoCourseDetailResult.detail.name;
    }

    @Override
    protected void onTitleBarShareClick() {
        // Adds nothing to the base class's share handling.
        super.onTitleBarShareClick();
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Actions handled in onReceive; each branch there ignores answers whose number does not
        // match mNumber.
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_VIDEO_COURSE_DETAIL");
        filter.addAction("ACTION_VIDEO_INFO");
        filter.addAction("ACTION_ORDER_LIST");
        filter.addAction("ACTION_ADD_FAVOURITE_COURSE");
        filter.addAction("ACTION_DELETE_FAVOURITE_COURSE");
        filter.addAction("ACTION_COURSE_ADD");
        filter.addAction("ACTION_OFFLINE_DOWNLOAD_COMPLETE");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle param) {
        super.onReceive(action, resultCode, param);
        if ("ACTION_VIDEO_COURSE_DETAIL".equals(action)) {
            long number = param.getLong("number");
            // Details for another course are ignored.
            if (number != mNumber) {
                return;
            }
            switch (resultCode) {
                case INotifyType.SUCCESS:
                    mVideoCourseDetailResult = (VideoCourseDetailResult) param.getSerializable("model");
                    shareModel = mVideoCourseDetailResult.getShare_info();
                    mDescribeFragment.setVideoDetail(mVideoCourseDetailResult);
                    // The downloaded list reaches the catalog before its sections; setPlayerVideos
                    // then builds the playlist and may start playback from history.
                    mCatalogFragment.setDownloadedList(mDownloadedList, false);
                    mCatalogFragment.setVideoSection(mVideoCourseDetailResult.detail.videos,
                            mDownloadedList);
                    mSectionListView.setData(mVideoCourseDetailResult);
                    setPlayerVideos();
                    hideProgressLayout();
                    mCover.setImageUrl(mVideoCourseDetailResult.detail.portrait);
                    updateAddCourseButton();
                    String html = mVideoCourseDetailResult.detail.detail;
                    if (!TextUtils.isEmpty(html)) {
                        // Loads the course's HTML description with empty base and history URLs.
                        mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                    }
                    setCollectStatus(mVideoCourseDetailResult.isFavourite());
                    break;
                case INotifyType.FAILURE:
                    showEmptyView(mEmptyClickListener);
                    break;
                default:
                    break;
            }
        } else if ("ACTION_VIDEO_INFO".equals(action)) {
            // This broadcast carries the course number under "id", compared against mNumber.
            long number = param.getLong("id");
            if (number != mNumber) {
                return;
            }
            switch (resultCode) {
                case INotifyType.SUCCESS:
                    mVideoInfoResult = (VideoInfoResult) param.getSerializable("model");
                    break;
                default:
                    break;
            }
            // Released for success and failure alike; on failure mVideoInfoResult stays null and
            // fetchPlayDetail returns null.
            releaseLock();
        } else if ("ACTION_ORDER_LIST".equals(action)) {
            // This broadcast carries the number as a string.
            String number = param.getString("number");
            if (!String.valueOf(mNumber).equals(number)) {
                return;
            }
            if (resultCode == INotifyType.SUCCESS) {
                // A paid order reloads the detail so hasBuy and the buttons come from the server,
                // and closes the buy layout.
                refreshData();
                hideBuyLayout();
            } else if (resultCode == INotifyType.FAILURE) {
                ToastUtils.showLongToast(this, getString(R.string.pay_failed));
            }
        } else if ("ACTION_ADD_FAVOURITE_COURSE".equals(action) ||
                "ACTION_DELETE_FAVOURITE_COURSE".equals(action)) {
            // Only a successful answer for this course's video favourite flips the local flag; the
            // message toast shows for every favourite broadcast.
            if (FavouriteManager.FavouriteCourseType.Video.name().equals(param.getString("name"))
                    && String.valueOf(mNumber).equals(param.getString("number"))
                    && resultCode == INotifyType.SUCCESS) {
                mVideoCourseDetailResult.detail.favorite = !mVideoCourseDetailResult.isFavourite();
                setCollectStatus(mVideoCourseDetailResult.isFavourite());
            }
            ToastUtils.showShortToast(this, param.getString("message"));
        } else if ("ACTION_COURSE_ADD".equals(action)) {
            long number = param.getLong("number");
            if (number != mNumber) {
                return;
            }
            switch (resultCode) {
                case INotifyType.SUCCESS:
                    // A successful add marks the course bought and in date locally without
                    // refetching.
                    mVideoCourseDetailResult.withinExpire = true;
                    mVideoCourseDetailResult.hasBuy = true;
                    updateAddCourseButton();
                    break;
                case INotifyType.FAILURE:
                    String message = param.getString("message");
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.showShortToast(this, R.string.course_add_course_failed);
                    } else {
                        ToastUtils.showShortToast(this, message);
                    }
                    break;
                default:
                    break;
            }
            // Dismisses the dialog opened in onClick whatever the result.
            dismissProgressDialog();
        } else if ("ACTION_OFFLINE_DOWNLOAD_COMPLETE".equals(action)) {
            long number = param.getLong("number");
            if (number != mNumber) {
                return;
            }
            long id = param.getLong("id");
            // Adds the finished section and refreshes the download marks in the player and the
            // catalog.
            mDownloadedList.add(String.valueOf(id));
            mPlayerView.setDownloadedList(mDownloadedList, true);
            mCatalogFragment.setDownloadedList(mDownloadedList, true);
        }
    }

    @Override
    public void onItemClick(int position, Object o) {
        // A section that needs buying is selected but not played: the player stops, its index and
        // the catalog highlight move there, and the buy layout shows.
        mCoverLayout.setVisibility(View.GONE);
        if (needBuy(position)) {
            showBuyLayout();
            mCurrentPlayPosition = position;
            if (mPlayerView.getVideoPlayer().isPlaybackState()) {
                mPlayerView.stop(false);
            }
            mPlayerView.getVideoPlayer().setCurrentIndex(mCurrentPlayPosition);
            mCatalogFragment.setCurrentPosition(mCurrentPlayPosition);
        } else {
            // While playing, tapping the section already playing does nothing; another section
            // stops the current one and starts.
            if (mPlayerView.getVideoPlayer().isPlaybackState()) {
                if (position != mCurrentPlayPosition) {
                    mPlayerView.stop(false);
                    mPlayerView.getVideoPlayer().playIndex(position);
                    mCurrentPlayPosition = position;
                    hideBuyLayout();
                }
            } else {
                mPlayerView.getVideoPlayer().playIndex(position);
                mCurrentPlayPosition = position;
                hideBuyLayout();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout.LayoutParams layoutParams;
        // Landscape fills the screen and hides the bottom bar; portrait uses width × 9 / 16, e.g.
        // 1080 px wide gives a 607 px tall player.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mBottomBar.setVisibility(View.GONE);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth() * 9 / 16);
            mBottomBar.setVisibility(View.VISIBLE);
        }
        mPlayerView.setLayoutParams(layoutParams);
        // The screen percent is always given the portrait 16:9 size.
        mPlayerView.getVideoPlayer().setPlayerScreenPercent(getScreenWidth()
                , getScreenWidth() * 9 / 16);
    }

    private int getScreenWidth() {
        // Width of the default display in pixels, which changes with rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private void initPlayer() {
        // Parameters handed to the player SDK for its own requests.
        String token = ServiceApi.getInstance().getAuthToken();
        String ver = AppConfig.APP_VERSION_NAME;
        String channel = AppConfig.APP_CHANNEL;
        String cid = AppConfig.APP_CHANNEL_ID;
        String uuid = AppConfig.UUID;
        PlayDataParams playDataParams = new PlayDataParams(this, token, ver, channel, cid, uuid,
                UrlConstainer.getApiHost());
        VideoPlayer.init(this, playDataParams, PlayerUtil.isUsePrivatePlayer(
                PlayerUtil.getVideoType()));
    }

    private void refreshData() {
        // The progress layout is hidden by a successful detail answer; a failure replaces it with
        // the empty view.
        showProgressLayout();
        CourseManager.getInstance().fetchVideoCourseDetail(mNumber);
    }

    private void setCollectStatus(boolean isCollect) {
        // Keeps the player, title bar and buy-layout collect icons in step.
        mPlayerView.setCollect(isCollect);
        if (isCollect) {
            mTitleBar.setCollectIcon(0, R.drawable.ic_banner_fav_done);
            mCollection.setImageResource(R.drawable.ic_banner_fav_done);
        } else {
            mTitleBar.setCollectIcon(0, R.drawable.ic_banner_fav);
            mCollection.setImageResource(R.drawable.ic_banner_fav);
        }
        // Fully opaque, as for the share icon.
        mCollection.getDrawable().setAlpha(255);
    }

    private void showBuyLayout() {
        // Visibility changes only when it differs.
        if (mBuyLayout.getVisibility() != View.VISIBLE) {
            mBuyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideBuyLayout() {
        if (mBuyLayout.getVisibility() == View.VISIBLE) {
            mBuyLayout.setVisibility(View.GONE);
        }
    }

    private ScrollViewContainer.OnBottomShowListener mBottomShowListener = new ScrollViewContainer.OnBottomShowListener() {
        @Override
        public void onShow(boolean bottomShown) {
            // The drag tip text follows whether the bottom part of the scroll container is shown.
            if (bottomShown) {
                mDragTip.setText(R.string.course_drag_down_tip);
            } else {
                mDragTip.setText(R.string.course_drag_up_tip);
            }
        }
    };

    private void updateAddCourseButton() {
        // Only a course bought and still within expiry shows the disabled "added" text; otherwise
        // the enabled add text shows.
        if (mVideoCourseDetailResult.hasBuy) {
            if (mVideoCourseDetailResult.withinExpire) {
                mAddBtn.setText(getString(R.string.course_added_course));
                mAddBtn.setEnabled(false);
            } else {
                mAddBtn.setText(getString(R.string.course_add_course));
                mAddBtn.setEnabled(true);
            }
        } else {
            mAddBtn.setText(getString(R.string.course_add_course));
            mAddBtn.setEnabled(true);
        }
    }

    private List<String> createDownloadedList() {
        List<OfflineVideo> offlineVideos = OfflineVideoManager.getInstance().getExistFileVideos(mNumber);
        List<String> downloadedList = new ArrayList<>();
        if (offlineVideos != null) {
            for (OfflineVideo offlineVideo : offlineVideos) {
                // Section ids as strings, matching the ids appended on download completion.
                downloadedList.add(String.valueOf(offlineVideo.sectionId));
            }
        }
        return downloadedList;
    }

    private void setPlayerVideos() {
        if (mVideoCourseDetailResult != null) {
            mPlayerView.setDownloadedList(mDownloadedList, false);
            PlayHistory playHistory = PlayHistoryManager.getInstance().find(mNumber);
            int sectionId = -1;
            int historyPosition = 0;
            List<VideoSection> videoSectionList = mVideoCourseDetailResult.detail.videos;
            // Builds one playlist item per section, in the order of detail.videos.
            int size = videoSectionList.size();
            ArrayList<PlayItemBuilder> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                VideoSection videoSection = videoSectionList.get(i);
                // Item key is number_sectionId; the index string is what fetchPlayDetail resolves
                // through the catalog.
                PlayItemBuilder builder = new PlayItemBuilder(videoSection.number + "_" + videoSection.sectionId)
                        .setStartPosition(0)
                        .setTitle(videoSection.title)
                        .setNumber(String.valueOf(videoSection.number))
                        .setSectionId(String.valueOf(videoSection.sectionId))
                        .setPayStatus(String.valueOf(videoSection.payStatus))
                        .setIndex(String.valueOf(videoSection.index));
                list.add(builder);

                // A history record on a finished section moves on: with 5 sections, 300 of 300
                // seconds on index 2 gives index 3 at position 0, and on index 4 gives -1, so
                // nothing autoplays.
                if (playHistory != null && playHistory.sectionId == videoSection.sectionId) {
                    sectionId = i;
                    historyPosition = playHistory.position;
                    if (playHistory.duration - playHistory.position == 0) {
                        historyPosition = 0;
                        // 若记录到最后，从下一集开始
                        if (sectionId < size - 1) {
                            sectionId += 1;
                        } else {
                            // 若当前是最后一集，从第一集开始
                            sectionId = -1;
                        }
                    }
                }
                if (videoSection.payStatus == LESSON_PAY_STATUS_TRY && mTryIcon.getVisibility() != View.VISIBLE) {
                    mTryIcon.setVisibility(View.VISIBLE);
                }
            }
            // No usable history starts at the first section.
            mCurrentPlayPosition = sectionId != -1 ? sectionId : 0;
            mPlayerView.getVideoPlayer().setDataSource(list, mCurrentPlayPosition);
            mCatalogFragment.setCurrentPosition(mCurrentPlayPosition);
            // A section needing purchase shows the buy layout; otherwise a history match plays at
            // once from its saved position, switches to the catalog tab and hides the cover.
            if (needBuy(mCurrentPlayPosition)) {
                showBuyLayout();
            } else if (playHistory != null && sectionId != -1) {
                mPlayerView.getVideoPlayer().setHistoryPosition(historyPosition);
                mPlayerView.getVideoPlayer().playIndex(mCurrentPlayPosition);
                tabChange(getTabIndexById(R.id.layout_course_detail_tab_catalog_layout));
                mCoverLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean needBuy(int index) {
        // True only for an index inside the list whose section is charged, when the course is not
        // bought or its access has expired; e.g. a charged section with hasBuy true and
        // withinExpire false needs buying.
        return index >= 0 && index < mVideoCourseDetailResult.detail.videos.size()
                && mVideoCourseDetailResult.detail.videos.get(index).payStatus == LESSON_PAY_STATUS_CHARGE
                && (!mVideoCourseDetailResult.hasBuy || !mVideoCourseDetailResult.
                withinExpire);
    }

    private HashMap<String, String> getParamMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("course_number", String.valueOf(mNumber));
        // Null until a section has been fetched online.
        map.put("video_id", mVideoId);
        return map;
    }

    private HashMap<String, String> getMobclickMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("course_number", String.valueOf(mNumber));
        map.put("course_name", mVideoCourseDetailResult.getCourseTitle());
        return map;
    }

    public VideoInfo createVideoInfo(OfflineVideo offlineVideo){
        // Builds the play info for a local file: the low-definition main URL is the saved path and
        // the advert begin URL is empty.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.code = 1;
        videoInfo.proxy = 1;
        videoInfo.videoType = 1;
        videoInfo.media = new VideoUrlResults();
        videoInfo.media.low = new VideoUrlBean();
        videoInfo.media.low.play_url = new PlayUrl();
        videoInfo.media.low.play_url.main_url = offlineVideo.savePath;
        videoInfo.ads = new AdInfo();
        videoInfo.ads.begin_url = "";
        return videoInfo;
    }

    /**
     * Guide overlay added by addInstruction; kept so back can dismiss it.
     */
    private FrameLayout flInstructionContainer;
    private boolean isInstructionShowing = false;

    @Override
    public void onBackPressed() {
        // Back while the overlay shows dismisses it through its click listener instead of leaving.
        if(isInstructionShowing){
            isInstructionShowing = false;
            if(flInstructionContainer != null){
                flInstructionContainer.performClick();
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    public void addInstruction(){
        // The overlay is attached only when rootView's parent is a FrameLayout; otherwise nothing
        // shows and isInstructionShowing stays false.
        if(rootView != null){
            ViewParent contentParent = rootView.getParent();
            if(contentParent instanceof FrameLayout){
                final FrameLayout frameLayout = (FrameLayout) contentParent;
                flInstructionContainer = new FrameLayout(this);
                FrameLayout.LayoutParams lpContainer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                flInstructionContainer.setLayoutParams(lpContainer);
                flInstructionContainer.setBackgroundColor(getResources().getColor(com.common.lib.nav_bar.R.color.transparent_30));
                // Each guide image is added only if its guide has not yet been shown.
                if(!AppContext.getInstance().commonSetting.isFavouriteInstructionShown()) {
                    FrameLayout.LayoutParams lpImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ImageView guideImage = new ImageView(this);
                    lpImg.gravity = Gravity.TOP | Gravity.RIGHT;
                    lpImg.topMargin = DipPixUtil.dip2px(this, 6);
                    lpImg.rightMargin = DipPixUtil.dip2px(this, 10);
                    guideImage.setLayoutParams(lpImg);
                    guideImage.setImageResource(R.drawable.img_guide_class);
                    flInstructionContainer.addView(guideImage);
                }
                if(!AppContext.getInstance().commonSetting.isDownloadInstructionShown()) {
                    FrameLayout.LayoutParams lpImg = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    ImageView guideImage = new ImageView(this);
                    lpImg.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    guideImage.setLayoutParams(lpImg);
                    guideImage.setImageResource(R.drawable.img_guide_download);
                    flInstructionContainer.addView(guideImage);
                }
                // A tap anywhere on the overlay removes it.
                flInstructionContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.removeView(flInstructionContainer);
                        isInstructionShowing = false;
                    }
                });
                frameLayout.addView(flInstructionContainer);
                isInstructionShowing = true;
            }
        }
    }
}
