/*
 * Plays the replay of one class through the player SDK. initData configures the player with the
 * app's auth token and settings, gives it one play item, and starts index 0. The player then calls
 * fetchPlayDetail on its worker thread. That method asks CourseManager for the replay info and
 * blocks on mLock until onReceive stores the ACTION_REPLAY_INFO answer, or until onDestroy
 * releases the wait. mLock, mAnswered and mReplayInfo are the only state shared between that
 * worker and the main thread, and they are touched only while holding mLock.
 */
package com.valravia.student.ui.activities.detail;

import android.content.IntentFilter;
import android.os.Bundle;

import com.common.lib.common.INotifyType;
import com.valravia.player.sdk.PlayerDataRequest;
import com.valravia.player.sdk.VideoPlayer;
import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.manager.PlayDataParams;
import com.valravia.player.widget.PlayerView;
import com.valravia.player.widget.layout.PlayerControllerClickListener;
import com.valravia.player.widget.model.StemFrom;
import com.valravia.player.widget.model.VodPlayHistory;
import com.valravia.student.application.AppConfig;
import com.valravia.student.common.ServiceApi;
import com.valravia.student.common.UrlConstainer;
import com.valravia.student.graduate.R;
import com.valravia.student.manager.CourseManager;
import com.valravia.student.model.VideoInfoResult;
import com.valravia.student.ui.activities.BaseActivity;
import com.valravia.student.utils.PlayerUtil;
import com.common.lib.navigation.NavBarLayout;

import java.util.ArrayList;

/**
 * 直播回放: plays the replay of one class of a live course full screen. Extras: "id" the course
 * number, "schedule_id" the class, "title".
 */
public class LivePlaybackActivity extends BaseActivity {

    private PlayerView mPlayerView;
    private long mNumber;
    private long mScheduleId;
    private String mTitle;

    /**
     * Guards mAnswered and mReplayInfo, which are written on the main thread and read on the
     * player's worker thread.
     */
    private final Object mLock = new Object();
    /**
     * Becomes true when a replay answer arrives or the screen is destroyed; the wait loop ends
     * only on this flag.
     */
    private boolean mAnswered;
    private VideoInfoResult mReplayInfo;

    /**
     * Runs on the player's worker thread and waits there for ACTION_REPLAY_INFO (or onDestroy).
     */
    private PlayerDataRequest mPlayerDataRequest = new PlayerDataRequest() {
        @Override
        public VideoInfo fetchPlayDetail(String vid) {
            synchronized (mLock) {
                // The flag is reset before the request is sent. An answer that arrives right after
                // fetchReplayInfo has therefore already set it by the time the wait begins, so it
                // is not lost.
                mAnswered = false;
                mReplayInfo = null;
            }
            CourseManager.getInstance().fetchReplayInfo(mNumber, mScheduleId);
            VideoInfoResult result;
            synchronized (mLock) {
                // A while loop rather than a single wait, because wait can return without
                // notifyAll; only the flag ends the loop.
                while (!mAnswered) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupted worker gets no video info.
                        return null;
                    }
                }
                result = mReplayInfo;
            }
            // Null when the request failed or when onDestroy released the wait; otherwise the
            // server result is converted for the player.
            return result == null ? null : result.toVideoInfo();
        }

        @Override
        public AdInfo fetchPauseAdvert(String vid) {
            return null;
        }
    };

    private PlayerControllerClickListener mControllerClickListener = new PlayerControllerClickListener() {
        @Override
        public void onBack() {
            finish();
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
            // Only index 0 exists in the data source built in initData.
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_playback;
    }

    @Override
    protected void initBundleExtra() {
        mNumber = getIntent().getLongExtra("id", 0);
        mScheduleId = getIntent().getLongExtra("schedule_id", 0);
        mTitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void findViewById() {
        mPlayerView = (PlayerView) findViewById(R.id.activity_live_playback_player);
    }

    @Override
    protected void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.hide();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Collects the auth token, app version, channel, UUID and API host that the player SDK
        // uses for its requests.
        PlayDataParams playDataParams = new PlayDataParams(this, ServiceApi.getInstance().getAuthToken(),
                AppConfig.APP_VERSION_NAME, AppConfig.APP_CHANNEL, AppConfig.APP_CHANNEL_ID,
                AppConfig.UUID, UrlConstainer.getApiHost());
        VideoPlayer.init(this, playDataParams, PlayerUtil.isUsePrivatePlayer(PlayerUtil.getVideoType()));
        mPlayerView.init(this, true, false);
        mPlayerView.setStemFrom(StemFrom.Playback);
        mPlayerView.setHideCollect(true);
        mPlayerView.setHideShare(true);
        mPlayerView.getVideoPlayer().setPlayerDataRequest(mPlayerDataRequest);
        mPlayerView.setControllerClickListener(mControllerClickListener);

        ArrayList<PlayItemBuilder> list = new ArrayList<>();
        // The item key joins the course number and the class id; for example, course 12 and class
        // 345 give "12_345". Index "0" matches the playIndex(0) call below.
        list.add(new PlayItemBuilder(mNumber + "_" + mScheduleId)
                .setTitle(mTitle)
                .setNumber(String.valueOf(mNumber))
                .setSectionId(String.valueOf(mScheduleId))
                .setIndex("0"));
        mPlayerView.getVideoPlayer().setDataSource(list, 0);
        mPlayerView.getVideoPlayer().playIndex(0);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("ACTION_REPLAY_INFO");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle param) {
        // The answer is matched on the course number only, not on the schedule id.
        if ("ACTION_REPLAY_INFO".equals(action) && param.getLong("id") == mNumber) {
            synchronized (mLock) {
                // A failed answer stores null, so the waiting fetch returns null.
                mReplayInfo = resultCode == INotifyType.SUCCESS ? (VideoInfoResult) param.getSerializable("model") : null;
                mAnswered = true;
                mLock.notifyAll();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (mLock) {
            // Wakes any worker still blocked in fetchPlayDetail so it returns null instead of
            // waiting after the screen is gone; this happens before the player is torn down.
            mAnswered = true;
            mLock.notifyAll();
        }
        mPlayerView.onDestroy();
    }
}
