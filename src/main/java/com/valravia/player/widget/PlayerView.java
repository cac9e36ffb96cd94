/*
 * Hosts a video player inside a FrameLayout. It wires one VideoPlayer to the on-screen views, the
 * controller window and a drag-to-seek gesture, and reports playback statistics through
 * HubbleStatisticsSDK. init inflates the layout, creates the player, stores it in a static field
 * and registers mPlayerMonitor, playItemListener and the extra-params listener. Player events
 * arrive in mPlayerMonitor, which updates the loading, hint, controller and seekbar views,
 * forwards the event to an optional external monitor, and keeps the timing counters that
 * statisticalDuration later reports. Controller actions come back through playerProxy, which
 * forwards them to the player and handles full screen and orientation. The host must call init
 * first, then pass its activity's onResume, onStop and onDestroy through; onDestroy also clears
 * the static settings that every instance shares.
 */
package com.valravia.player.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.player.R;
import com.valravia.player.sdk.ExtraParamsListener;
import com.valravia.player.sdk.LoadFailure;
import com.valravia.player.sdk.PlayerError;
import com.valravia.player.sdk.PlayerMonitor;
import com.valravia.player.sdk.VideoPlayer;
import com.valravia.player.sdk.base.logger.Logger;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.manager.AppContext;
import com.valravia.player.sdk.manager.datasource.PlayItemListener;
import com.valravia.player.sdk.utils.TimeUtil;
import com.valravia.player.sdk.widget.PlayerScreenView;
import com.valravia.player.widget.layout.LoadingLayout;
import com.valravia.player.widget.layout.PlayerControllerClickListener;
import com.valravia.player.widget.layout.PlayerControllerWindow;
import com.valravia.player.widget.layout.PlayerHintLayout;
import com.valravia.player.widget.model.StemFrom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayerView extends FrameLayout implements AppContext.OnScreenStateNotifyListener, PlayerControllerWindow.ControllerVisibleListener, View.OnClickListener {

    private static final String TAG = "PlayerActivity";
    // 视频区域（手势进度展示）
    private View mScrollLayout;
    private TextView mScrollTime;
    private ProgressBar mScrollProgress;
    /**
     * Pixels of horizontal drag per second of seek. For example, a 100 px drag moves the target by
     * 100 / 5 * 1000 = 20000 ms.
     */
    private static final int PX_DURATION_SCALE = 5;

    private boolean isFull;//是否全屏
    private ImageView bgView;
    private ImageView playBtn;
    private SeekBar seekbar;
    /**
     * Set by setAutoPlay, or by updateAutoPlayFlagOnPause when video was playing at onStop.
     * autoPlayIfNeeded consumes it by calling play and clearing it.
     */
    private boolean needAutoPlay = false;
    /**
     * True from onStartLoading until onLoadSuccess or onLoadFail. autoPlayIfNeeded treats it like
     * needAutoPlay, so a resume during loading restarts play.
     */
    private boolean isDataSourceLoading = false;
    /**
     * Gates drag-to-seek in mScreenGestureListener; it stays false until setScreenGesture is
     * called.
     */
    private boolean isGesture;//是否允许手势操作
    /**
     * Remembered so that init can apply it when hideSmallScreenBack was called before the
     * controller window existed.
     */
    private boolean isHideSmallBack;
    /**
     * Static, so every instance shares it and the last setter wins. It receives VideoPlayer_End
     * events and play-button clicks.
     */
    public static PlayerControllerClickListener playerControllerClickListener;
    /**
     * These four static settings are read through the static getters and are reset to defaults in
     * onDestroy.
     */
    private static StemFrom mStemFrom;
    private static boolean hideCollect;
    private static boolean hideShare;
    private static int selectedSectionTextColor;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed this view;
     * handleError uses it to defer the error UI.
     */
    private Handler handler = new Handler();
    /**
     * Static: each init replaces it, and all instances, the monitor and the gesture listener act
     * on the most recent one.
     */
    private static VideoPlayer mVideoPlayer;
    private PlayerControllerWindow mControllerWindow;

    private PlayerScreenView mScreenView;
    private Activity activity;
    private AudioManager mAm;
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    /**
     * Static; when true, each onStop reported by the player calls next on the player.
     */
    private static boolean autoPlayNext = false;
    /**
     * Start of loading for main content. The RealVideoView event reports now minus this value as
     * buffer_time.
     */
    private long mStartLoadingTime;
    private OnScreenChangeListener mOnScreenChangeListener;
    private String itemTitle;
    private PlayerHintLayout playerHintView;
    private LoadingLayout loadingView;

    /**
     * Starts at -1. The first counted buffering start brings it to 0 and the second to 1, which
     * sends VideoPlayer_FirstBuffer. statisticalDuration reports the current value as
     * buffer_count.
     */
    private int mVideoPlayBufferCount = -1;

    /**
     * Time of the last seekTo, or -1 when no seek is pending.
     */
    private long mSeekBufferTime = -1;
    /**
     * Set when a buffering start falls within 3000 ms of a proxy seekTo. Cleared once that
     * buffering ends and its time is reported.
     */
    private boolean isReportSeekBuffer;

    private long mUserPlayDuration;// 视频准备播放（如暂停恢复播放）到暂停或结束播放期间的用户停留时长
    private long mVideoPlayStartTime = -1;// 视频开始播放的起始时间（如 -1 暂停）
    /**
     * Start stamp of the last play segment already added. addVideoPlayDuration only adds a segment
     * whose start is newer, so one segment is counted once even when pause and stop both close it.
     */
    private long mLastVideoPlayStartTime;
    private long mVideoPlayDuration;// 视频真实播放时长（开始播放和暂停期间的时长）
    private long mUserPlayStartTime = -1;// 用户准备播放视频的时间（如：暂停后，再次播放的时间）
    /**
     * Both values are captured in onStartLoading and go into every statistics map until the next
     * load.
     */
    private String mCurrentSectionId;
    private int mCurrentDefinition;
    private boolean isNeedSendVV = true;// VV视频请求上报的标志，切视频时需要重置
    private boolean isNeedSendRV = true;// RV视频开始播放上报的标志，切视频时需要重置
    /**
     * The first item change after a reset only clears this flag; later changes report the previous
     * item's durations. reportPlayDuration sets it back to true.
     */
    private boolean isFirstItemChange = true;
    /**
     * True until the first buffering start after a play segment has begun. Together with
     * hasHistory, it recognises buffering caused by resuming at a history position.
     */
    private boolean isFirst = true;
    /**
     * Set by updateLoadingUI from whether the player has a history position above zero.
     */
    private boolean hasHistory;
    private boolean isStatistical = true;
    /**
     * Either this or isNeedReport makes the next onStop report durations and reset the counters.
     * Both are cleared there.
     */
    private boolean isComplete;
    private boolean isNeedReport;
    public boolean isVideoState = false;//停止时若处于视频播放状态则置为true，用于决定是否上报关闭事件

    /**
     * Notified from playerProxy.setFullScreen with the same flag that was applied.
     */
    public interface OnScreenChangeListener {
        public void onScreenChange(boolean isfull);
    }

    /**
     * Keeps itemTitle for the loading text and passes the title and index to the controller when
     * it exists.
     */
    private final PlayItemListener playItemListener = new PlayItemListener() {
        @Override
        public void onPlayItemChanged(PlayItemBuilder item, int index) {
            itemTitle = item.getTitle();
            if (mControllerWindow != null) {
                mControllerWindow.setTitle(item.getTitle());
                mControllerWindow.setCurrentPlayingIndex(item, index);
            }

        }
    };


    /**
     * Optional external monitor. Most callbacks of mPlayerMonitor forward the same event to it
     * when it is set; onSkipHeader and onSkipTail do not.
     */
    private PlayerMonitor playStateListener;

    private final PlayerMonitor mPlayerMonitor = new PlayerMonitor() {

        // Last speed from onBufferingSize. It is shown as Kb/s in the loading text for non-system
        // players.
        int bufferSize = 0;

        @Override
        public void onPreparing() {
            // 准备中，加载中
            playBtn.setVisibility(View.GONE);
            playerHintView.hide();
            // Gestures stay off until onPrepared, so a drag cannot seek while the source is still
            // preparing.
            disableScreenGesture();
            // Only main content stamps the loading start, so ad time does not count towards the
            // RealVideoView buffer time.
            if (!getVideoPlayer().isAdvertInPlayback()) {
                mStartLoadingTime = System.currentTimeMillis();
            }
            // During an ad the controller is hidden and no loading text is shown; for content the
            // loading view shows with the current title.
            if(mVideoPlayer.isAdvertInPlayback()){
                if (mControllerWindow != null){
                    mControllerWindow.hide();
                }
            }else {
                loadingView.show("努力加载中...", null, null, itemTitle);
            }

            if (playStateListener != null) {
                playStateListener.onPreparing();
            }


        }

        @Override
        public void onPrepared() {
            // 准备完毕，重置进度并延迟显示控制栏
            playBtn.setVisibility(View.GONE);
            mScreenView.setVisibility(View.VISIBLE);
            loadingView.hide();
            enableScreenGesture();
            // For content only, progress and the seekbar are reset and the new duration is set
            // before the controller appears.
            if (!mVideoPlayer.isAdvertInPlayback()) {
                if (mControllerWindow != null) {
                    mControllerWindow.setProgress(0, 0);
                    seekbar.setVisibility(View.GONE);
                    seekbar.setMax(0);
                    seekbar.setProgress(0);
                    mControllerWindow.setDuration(getVideoPlayer().getDuration());
                    // The controller shows 500 ms later. The null check inside matters because
                    // onDestroy may have set the field to null by then.
                    mControllerWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mControllerWindow != null) {
                                mControllerWindow.show();
                            }
                        }
                    }, 500);
                }
            }

            if (playStateListener != null) {
                playStateListener.onPrepared();
            }
            Logger.d("PlayStatistica", "{PlayerView} onPrepared-> AD=" + getVideoPlayer().isAdvertInPlayback());
        }

        @Override
        public void onStop() {
            mScreenView.setVisibility(View.INVISIBLE);
            loadingView.hide();
            if (mControllerWindow != null) {
                mControllerWindow.updatePlayPauseState(false);
            }

            // With auto-play-next on, every stop event advances to the next item before the UI and
            // counters are reset below.
            if (autoPlayNext) {
                mVideoPlayer.next();
            }

            itemTitle = null;
            if (mControllerWindow != null) {
                mControllerWindow.setProgress(0, 0);
            }
            seekbar.setVisibility(View.GONE);
            seekbar.setMax(0);
            seekbar.setProgress(0);
            if (playStateListener != null) {
                playStateListener.onStop();
            }

            // Both open timing segments are closed first, so the report below includes the time up
            // to this stop.
            addUserPlayDuration();
            addVideoPlayDuration(0);

            Logger.d("PlayStatistica", "{PlayerView} onStop-> isNeedReport=" + isNeedReport + " / isComplete=" + isComplete + " / AD=" + getVideoPlayer().isAdvertInPlayback());
            // Durations are reported only when the host armed reportPlayDuration or playback
            // completed. Otherwise the counters keep accumulating across stops.
            if (isNeedReport || isComplete) {
                isNeedReport = false;
                isComplete = false;
                statisticalDuration();
                resetStatisticalFlag();
            }
        }

        @Override
        public void onComplete() {
            playBtn.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            if (playStateListener != null) {
                playStateListener.onComplete();
            }
            // Lets the following onStop report durations even if reportPlayDuration was never
            // called.
            isComplete = true;
            Logger.d("PlayStatistica", "{PlayerView} onComplete->.....");
        }

        @Override
        public void onBuffering(int type, boolean isSystemPlayer, int percent) {
            // 缓冲相关，包括开始、结束、状态更新等
            Logger.d(TAG, "onBuffering, percent: " + percent + "%");
            // Type 0 shows the loading view (with speed and percent unless the system player is
            // used) and type 2 hides it; other types leave it alone.
            if (type == 0) {
                if (!getVideoPlayer().isAdvertInPlayback()) {
                    if (isSystemPlayer) {
                        loadingView.show("努力加载中...", null, null, itemTitle);
                    } else {
                        loadingView.show("努力加载中...", bufferSize + "Kb/s", percent + "%", itemTitle);
                    }
                }

                playerHintView.hide();
            } else if (type == 2) {
                loadingView.hide();
            }
            if (playStateListener != null) {
                playStateListener.onBuffering(type, isSystemPlayer, percent);
            }

            Logger.d("PlayStatistica", "{PlayerView} onBuffering-> type=" + type + " / AD=" + getVideoPlayer().isAdvertInPlayback() + " / mVideoPlayStartTime=" + mVideoPlayStartTime +" / isReportSeekBuffer="+ isReportSeekBuffer +" / mSeekBufferTime=" + mSeekBufferTime);
            // Timing applies to content only. The else branch below runs for every type other than
            // 2, not only 0.
            if (!getVideoPlayer().isAdvertInPlayback()) {
                if (type == 2) {// 缓冲结束，开始播放
                    // A start time above zero means a segment was open. Restamping it at buffer
                    // end, after the start-of-buffer close, leaves the stall out of play time. For
                    // example, play at 10000, buffer start at 15000 and buffer end at 17000 leave
                    // the 2000 ms stall uncounted.
                    if (mVideoPlayStartTime > 0) {
                        mVideoPlayStartTime = System.currentTimeMillis();
                    }

                    // Reports the time from seekTo to the end of the buffering, in whole seconds.
                    // For example, a seek at t and an end at t+2500 give buffer_time "2".
                    if(isReportSeekBuffer && mSeekBufferTime != -1){
                        isReportSeekBuffer = false;
                        long seekBufferTime = System.currentTimeMillis() - mSeekBufferTime;
                        mSeekBufferTime = -1;
                        Logger.i("PlayStatistica", "{PlayerView} onBuffering-> seekBufferTime = " + seekBufferTime);
                        if (isStatistical) {
                                HashMap<String, String> param = createStatisticalParams();
                                param.put("buffer_time", String.valueOf(seekBufferTime / 1000));
                                HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_SeekBufferTime", null, param);
                        }
                    }
                }else {
                    // A buffering that starts less than 3000 ms after seekTo is taken as caused by
                    // the seek and timed until it ends. An older seek stamp is dropped so it
                    // cannot claim a later buffering.
                    if(!isReportSeekBuffer && mSeekBufferTime != -1){
                        if(System.currentTimeMillis() - mSeekBufferTime < 3000){
                            isReportSeekBuffer = true;
                        }else {
                            mSeekBufferTime = -1;
                        }
                    }

                    // The first buffering within 1500 ms of play starting, when a history position
                    // exists, is treated as the jump to that position. For example, play at 20000
                    // and buffering at 21000 give d=1000, so it is not counted.
                    boolean isHistorySeek = false;
                    long d = -1;
                    if (isFirst && hasHistory && mVideoPlayStartTime > 0) {
                            d = (System.currentTimeMillis() - mVideoPlayStartTime);
                            if (d < 1500)
                                isHistorySeek = true;
                    }

                    Logger.e("PlayStatistica", "{PlayerView} onBuffering-> isFirst=" + isFirst + " / hasHistory=" + hasHistory + "/ mVideoPlayStartTime > 0=" + (mVideoPlayStartTime > 0) + " / d=" + d);
                    // isFirst is cleared only once a play segment has started, so buffering before
                    // the first onPlay leaves it set.
                    if (isFirst && mVideoPlayStartTime > 0) {
                        isFirst = false;
                    }

                    // Closes the current play segment at the buffering start, with 700 ms taken
                    // off the segment.
                    addVideoPlayDuration(-700);

                    // 统计缓冲次数，不包括seek和续播历史位置导致的缓冲
                    if (!isReportSeekBuffer && !isHistorySeek) {
                        // Seek-caused and history-resume buffering are excluded here. The count
                        // reaching 1 sends the event with the position in whole seconds.
                        mVideoPlayBufferCount++;
                        if (mVideoPlayBufferCount == 1) {
                            int currentPosition = getVideoPlayer().getCurrentPosition() / 1000;
                            Logger.i("PlayStatistica", "{PlayerView} onBuffering-> currentPosition = " + currentPosition);
                            if (isStatistical) {
                                    HashMap<String, String> param = createStatisticalParams();
                                    param.put("current_position", String.valueOf(currentPosition));
                                    HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_FirstBuffer", null, param);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBufferingSize(int speed) {
            Logger.d(TAG, "onBuffering, speed size: " + speed + "Kb/s");
            bufferSize = speed;
            if (playStateListener != null) {
                playStateListener.onBufferingSize(speed);
            }

        }

        @Override
        public void onPlay() {
            playBtn.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            loadingView.hide();
            if (mControllerWindow != null) {
                mControllerWindow.updatePlayPauseState(true);
            }

            if (playStateListener != null) {
                playStateListener.onPlay();
            }

            // Opens a play segment for content. Ads never open one, so they add no play time.
            if (!getVideoPlayer().isAdvertInPlayback()) {
                mVideoPlayStartTime = System.currentTimeMillis();
            }

            // 真实播放成功
            if (isNeedSendRV ) {
                if(!getVideoPlayer().isAdvertInPlayback()){
                    Logger.i("PlayStatistica", "{PlayerView} onPlay-> send real vv!");
                    isNeedSendRV = false;
                    if (isStatistical) {
                            long bufferTime = System.currentTimeMillis() - mStartLoadingTime;
                            HashMap<String, String> param = createStatisticalParams();
                            param.put("buffer_time", String.valueOf(bufferTime / 1000));
                            HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_RealVideoView", null, param);
                    }
                }
            }

            Logger.d("PlayStatistica","{PlayerView} onPlay-> AD="+getVideoPlayer().isAdvertInPlayback());

        }

        @Override
        public void onVideoClick() {
            if (!mVideoPlayer.isAdvertInPlayback()) {
                // Taps on content toggle the controller; during an ad the tap is only forwarded.
                if (!mControllerWindow.isShowing()) {
                    mControllerWindow.show();
                } else {
                    mControllerWindow.hide();
                }

            }

            if (playStateListener != null) {
                playStateListener.onVideoClick();
            }
        }

        @Override
        public void onStartLoading() {
            // 准备中，加载中
            playBtn.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            // Marks loading so that a resume or screen notification during loading calls play
            // again.
            isDataSourceLoading = true;
            updateLoadingUI();
            if (playStateListener != null) {
                playStateListener.onStartLoading();
            }

            // Stamped only when no user-time segment is open, so repeated loads before a stop keep
            // the earliest start.
            if (mUserPlayStartTime == -1) {
                mUserPlayStartTime = System.currentTimeMillis();
            }
            // Captured before trySendVV so that the VideoView event already carries this item's
            // section and definition.
            mCurrentSectionId = getVideoPlayer().getCurrentItem().getSectionId();
            mCurrentDefinition = getVideoPlayer().getCurrentDefinition();
            trySendVV();
            Logger.d("PlayStatistica", "{PlayerView} onStartLoading-> mUserPlayStartTime=" + mUserPlayStartTime);
        }

        @Override
        public void onLoadSuccess() {
            isDataSourceLoading = false;
            if (playStateListener != null) {
                playStateListener.onLoadSuccess();
            }

        }

        @Override
        public void onLoadFail(LoadFailure failure, int code, String message) {
            playBtn.setVisibility(View.GONE);
            isDataSourceLoading = false;
            // When the activity is finishing, this returns before the error UI, forwarding and
            // statistics.
            if (activity.isFinishing()) return;
            String msg = null;
            boolean reload = true ;
            // reload decides whether tapping the hint plays again or stops. PREVIOUS_NOT_EXIST and
            // NEXT_NOT_EXIST, and any unlisted failure, leave msg null. NEXT_NOT_EXIST also leaves
            // full screen.
            switch (failure) {
                case OTHER:
                    msg = getContext().getString(R.string.alert_loading_error_fail);
                    break;
                case NETWORK_FAILED:
                    msg = getContext().getString(R.string.alert_loading_error_network);
                    break;
                case UNREACHED:
                    msg = getContext().getString(R.string.alert_loading_error_no_play_info); // 错误信息
                    break;
                case PLAY_CONTROL:
                    msg = message + " 错误码:" + code;
                    reload = false ;
                    break ;
                case PREVIOUS_NOT_EXIST:
                    reload = false ;
                    break ;
                case NEXT_NOT_EXIST:
                    reload = false ;
                    playerProxy.setFullScreen(false);
                    break ;
                case NONETWORK:
                    msg = getContext().getString(R.string.alert_player_error_nonetwork);
                    break;
            }

            // Shows the hint on the next handler turn, then forwards, reports loadError and resets
            // the counters so the retry starts fresh.
            handleError(msg, failure, reload);
            if (playStateListener != null) {
                playStateListener.onLoadFail(failure, code, message);
            }

            statisticalError("loadError", msg);

            resetStatisticalFlag();
        }

        @Override
        public void onError(PlayerError error) {
            playBtn.setVisibility(View.GONE);

            // The host listener gets VideoPlayer_End before the error hint. Playback errors always
            // offer a retry and carry no load failure.
            if(playerControllerClickListener != null){
                playerControllerClickListener.onStatisticsEvent("VideoPlayer_End");
            }

            String msg;
            switch (error) {
                case INTERNAL:
                    msg = getContext().getString(R.string.alert_player_error);
                    break;
                case NETWORK:
                    msg = getContext().getString(R.string.alert_player_error_network);
                    break;
                case NONETWORK:
                    msg = getContext().getString(R.string.alert_player_error_nonetwork);
                    break;
                default:
                    msg = getContext().getString(R.string.alert_player_error_unknown);
                    break;
            }
            handleError(msg, null ,true);

            if (playStateListener != null) {
                playStateListener.onError(error);
            }
            statisticalError("playError", msg);

            resetStatisticalFlag();
        }

        @Override
        public void onPause() {
            loadingView.setVisibility(View.GONE);
            if (mControllerWindow != null) {
                mControllerWindow.updatePlayPauseState(false);
            }

            if (playStateListener != null) {
                playStateListener.onPause();
            }
            // Closes only the play segment; user time keeps running until the stop.
            addVideoPlayDuration(0);
        }

        @Override
        public void onPausedAdvertShown() {
            if (mControllerWindow != null) {
                mControllerWindow.hide();
            }
            if (playStateListener != null) {
                playStateListener.onPausedAdvertShown();
            }

        }


        @Override
        public void onPlayItemChanged(PlayItemBuilder current, int index) {
            bgView.setVisibility(View.GONE);
            if (playStateListener != null) {
                playStateListener.onPlayItemChanged(current, index);
            }
            Logger.d("PlayStatistica", "{PlayerView} onPlayItemChanged->title=" + current.getTitle() );
            // The first change after a reset only consumes the flag. Each later change reports the
            // previous item's durations and resets the counters, so the new item gets fresh VV and
            // RV events.
            if (isFirstItemChange) {
                isFirstItemChange = false;
            } else {
                statisticalDuration();
                resetStatisticalFlag();
            }
        }

        @Override
        public void onProgressUpdated(int progress, int duration) {
            if (mControllerWindow != null) {
                // Ad progress moves neither the controller nor the seekbar; the external monitor
                // still receives every update.
                if (!getVideoPlayer().isAdvertInPlayback()) {
                    mControllerWindow.setProgress(progress, duration);
                }
            }

            if (!getVideoPlayer().isAdvertInPlayback()) {
                seekbar.setMax(duration);
                seekbar.setProgress(progress);

            }

            if (playStateListener != null) {
                playStateListener.onProgressUpdated(progress, duration);
            }
        }

        @Override
        public void onDefinitionChanged() {
            //切换清晰度
            bgView.setVisibility(View.GONE);
            if (mControllerWindow != null) {
                mControllerWindow.updateDefinitionButton();
            }
            if (playStateListener != null) {
                playStateListener.onDefinitionChanged();
            }

        }

        @Override
        public void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext) {
            // 显示上一集、下一集按钮
            if (mControllerWindow != null) {
                mControllerWindow.setPreviousNextState(hasPrevious, hasNext);
            }

            if (playStateListener != null) {
                playStateListener.onPreviousNextStateChange(hasPrevious, hasNext);
            }


        }

        @Override
        public void onSkipHeader() {
        }

        @Override
        public void onSkipTail() {

        }


        @Override
        public void onDecodeChanged(boolean isHardware, int result, int errorCode) {
            // 硬解请求结果
            if (playStateListener != null) {
                playStateListener.onDecodeChanged(isHardware, result, errorCode);
            }
        }

        @Override
        public void onDismissPauseAdvert() {
            if (playStateListener != null) {
                playStateListener.onDismissPauseAdvert();
            }

        }

        @Override
        public void onPlayOver(PlayItemBuilder lastItem) {
            bgView.setVisibility(View.GONE);
            if (playStateListener != null) {
                playStateListener.onPlayOver(lastItem);
            }
            Logger.d("PlayStatistica", "{PlayerView} onPlayOver->....");
        }


        @Override
        public void onShowPauseAdvert() {
            if (playStateListener != null) {
                playStateListener.onShowPauseAdvert();
            }

        }

    };



    /**
     * Supplies the player with a fixed source label and number.
     */
    private final ExtraParamsListener mExtraParamsListener = new ExtraParamsListener() {
        @Override
        public String getFrom() {
            return "BJHL";
        }

        @Override
        public int getFromNo() {
            return 1;
        }
    };

    /**
     * The controller's route to the player. Most calls check for a missing player and fall back to
     * null lists, or definition 1 for getCurrentDefinition.
     */
    private final PlayerControllerWindow.PlayerControlProxy playerProxy = new PlayerControllerWindow.PlayerControlProxy() {

        @Override
        public void next() {
            if (mVideoPlayer != null) {
                mVideoPlayer.next();
            }

        }

        @Override
        public void previous() {
            if (mVideoPlayer != null) {
                mVideoPlayer.previous();
            }

        }

        @Override
        public void fastForward(int sec) {
            if (mVideoPlayer != null) {
                mVideoPlayer.fastForward(sec);
            }


        }

        @Override
        public void fastBackward(int sec) {
            if (mVideoPlayer != null) {
                mVideoPlayer.fastBackward(sec);
            }

        }

        @Override
        public void seekTo(int current) {
            if (mVideoPlayer != null) {
                // Stamped before seeking so that onBuffering can attribute the next buffering to
                // this seek. fastForward, fastBackward and the drag gesture do not stamp, so their
                // buffering counts as ordinary.
                mSeekBufferTime = System.currentTimeMillis();
                mVideoPlayer.seekTo(current);
            }

        }

        @Override
        public void changeDefinition(int definition) {
            if (mVideoPlayer != null) {
                mVideoPlayer.changeDefinition(definition);
            }
            // The controller is hidden after switching definition, and the same happens after
            // playVideoAt.
            mControllerWindow.hide();
        }

        @Override
        public void playOrPause() {
            if (mVideoPlayer != null) {
                mVideoPlayer.playOrPause();
            }

        }

        @Override
        public List<Integer> getDefinitions() {
            if (mVideoPlayer != null) {
                return mVideoPlayer.getSupportDefinitions();
            }

            return null;
        }

        @Override
        public int getCurrentDefinition() {
            if (mVideoPlayer != null) {
                return mVideoPlayer.getCurrentDefinition();
            }

            return 1;
        }

        @Override
        public ArrayList<PlayItemBuilder> getVideoList() {
            if (mVideoPlayer != null) {
                return mVideoPlayer.getVideoList();
            }

            return null;
        }

        @Override
        public void playVideoAt(int position) {
            if (mVideoPlayer != null) {
                mVideoPlayer.playIndex(position);
            }
            mControllerWindow.hide();
        }

        @Override
        public void setDecodeType(int type) {
        }

        @Override
        public VideoInfo.LanguageBean getCurrentLanguage() {
            if (mVideoPlayer != null) {
                return mVideoPlayer.getCurrentLanguage();
            }

            return null;
        }

        @Override
        public void changeLanguage(VideoInfo.LanguageBean language) {
            if (mVideoPlayer != null) {
                mVideoPlayer.changeLanguage(language);
            }

        }

        @Override
        public List<VideoInfo.LanguageBean> getLanguages() {
            if (mVideoPlayer != null) {
                return mVideoPlayer.getLanguages();
            }

            return null;
        }

        @Override
        public void setFullScreen(boolean full) {
            // isFull must be set before addWindowFlags, which reads it to add or clear
            // FLAG_FULLSCREEN. Full screen hides the seekbar and uses sensor landscape; small
            // screen shows it and uses portrait.
            isFull = full;
            if (full) {
                seekbar.setVisibility(View.GONE);
                mControllerWindow.changeFullScreen();
                addWindowFlags();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                seekbar.setVisibility(View.VISIBLE);
                mControllerWindow.changeSmallScreen();
                addWindowFlags();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (mOnScreenChangeListener != null) {
                mOnScreenChangeListener.onScreenChange(full);
            }

        }

        @Override
        public int getScreenOrientation() {
            Logger.d(activity.getResources().getConfiguration().screenLayout + "");
            // Returns the requested orientation rather than the current rotation;
            // onVisibleStateChange compares it with sensor landscape.
            return activity.getRequestedOrientation();
        }

        @Override
        public void lockScreen() {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // The orientation is pinned to the current landscape side. Any other rotation leaves the
            // requested orientation unchanged.
            if (rotation == Surface.ROTATION_90) {//横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (rotation == Surface.ROTATION_270) {//反向横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//水平方向反转180度
            }
        }

        @Override
        public void unlockScreen() {
            // Returns to sensor landscape so that both landscape sides are allowed again after
            // lockScreen pinned one.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    };

    private PlayerScreenView.ScreenGestureListener mScreenGestureListener = new PlayerScreenView.ScreenGestureListener() {

        // Position at press time and the drag target. A target of -1 means no horizontal drag
        // happened since the last release.
        int mCurrentPosition;
        int targetPosition = -1;

        @Override
        public void onPressedDown(MotionEvent event) {

            // Read on every press, even with gestures off, so that a drag measures from where
            // playback was when the finger went down.
            mCurrentPosition = mVideoPlayer.getCurrentPosition();
        }

        @Override
        public void onPressedUp(MotionEvent event) {
            if (isGesture) {
                if (mScrollLayout.getVisibility() != View.GONE) {
                    mScrollLayout.setVisibility(View.GONE);
                }

                // Seeks only when a drag set a target, then clears it so a plain tap does not
                // seek.
                if (targetPosition >= 0) {
                    Log.e("s_tag", "onPressedUp-> targetPosition=" + targetPosition+" / duration="+mVideoPlayer.getDuration());
                    mVideoPlayer.seekTo(targetPosition);

                    targetPosition = -1;
                }
            }


        }

        @Override
        public void onHorizontalScrolled(float deltaX) {
            if (isGesture) {
                // deltaX is added to the press position, so it is the total drag since the press.
                // For example, a position of 60000 and deltaX -50 give 60000 - 10000 = 50000,
                // which is then clamped to 0..duration.
                targetPosition = mCurrentPosition + (int) (deltaX / PX_DURATION_SCALE * 1000);
                //显示手势进度条
                if (mScrollLayout.getVisibility() != View.VISIBLE) {
                    mScrollLayout.setVisibility(View.VISIBLE);
                }

                if (targetPosition < 0) {
                    targetPosition = 0;
                } else if (targetPosition > mVideoPlayer.getDuration()) {
                    targetPosition = mVideoPlayer.getDuration();
                }

                mScrollTime.setText(TimeUtil.formatTime(targetPosition / 1000, true));
                int percent = getPositionPercent();
                mScrollProgress.setProgress(percent);

            }


        }

        @Override
        public void onVerticalScrolled(float deltaY) {
            Log.e("s_tag", "onVerticalScrolled-> distance=" + deltaY);
        }

        @Override
        public void onSingleTapUp(MotionEvent event) {

        }

        int getPositionPercent() {
            // Percent of the duration for the gesture progress bar. For example, 50000 of 200000
            // gives 25.
            return (int) (targetPosition * 1.0 / mVideoPlayer.getDuration() * 100);
        }


    };


    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context) {
        super(context);
    }

    /**
     * These static getters let other code read the settings that onDestroy resets.
     */
    public static StemFrom getStemFrom() {
        return mStemFrom;
    }

    public static boolean isHideCollect() {
        return hideCollect;
    }

    public static boolean isHideShare() {
        return hideShare;
    }

    public static int getSelectedSectionTextColor() {
        return selectedSectionTextColor;
    }


    /**
     * 获取videoplayer
     */
    public VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    public void init(Activity activity) {
        init(activity, false);
    }

    public void init(Activity activity, boolean isFull) {
        init(activity, isFull, true);
    }

    /**
     * Must run before any method that touches the views or controller. With showLogo false the
     * background image is cleared and the play button gets no click handler here.
     */
    public void init(Activity activity, boolean isFull, boolean showLogo) {
        setFocusableInTouchMode(true);
        this.activity = activity;
        LayoutInflater.from(getContext()).inflate(R.layout.activity_player, this);

        playBtn = (ImageView) findViewById(R.id.playersdk_play_btn);
        bgView = (ImageView) findViewById(R.id.playersdk_player_background);
        if (!showLogo) {
            bgView.setImageBitmap(null);
        } else {
            playBtn.setOnClickListener(this);
        }
        seekbar = (SeekBar) findViewById(R.id.seekbar_progress);
        seekbar.setVisibility(View.GONE);
        bgView.setOnClickListener(this);

        mScrollLayout = findViewById(R.id.playersdk_scroll_time_layout);
        mScrollTime = (TextView) findViewById(R.id.playersdk_scroll_time);
        mScrollProgress = (ProgressBar) findViewById(R.id.playersdk_scroll_progressbar);

        mControllerWindow = (PlayerControllerWindow) findViewById(R.id.playersdk_controller_window);
        // Applies a hide flag that may have been set before init.
        mControllerWindow.hideSmallScreenBack(isHideSmallBack);

        mControllerWindow.hide();//初始化controller不可见

        this.isFull = isFull;
        if (this.isFull) {
            mControllerWindow.changeFullScreen();
        } else {
            mControllerWindow.changeSmallScreen();
        }
        mControllerWindow.setVisibleChangeListener(this);
        mControllerWindow.setPlayControlProxy(playerProxy);

        setupViews();

        // A new player replaces the static one; the screen view, monitor, item listener and extra
        // params are then attached to it.
        mVideoPlayer = new VideoPlayer(getContext());
        mVideoPlayer.setScreenView(mScreenView);
        mScreenView.setOnClickListener(this);
        mScreenView.setScreenGestureListener(mScreenGestureListener);
        mVideoPlayer.setPlayerMonitor(mPlayerMonitor);
        mVideoPlayer.setPlayerItemListener(playItemListener);
        mVideoPlayer.setExtraParamsListener(mExtraParamsListener);
        // Screen-state notifications call autoPlayIfNeeded through onScreenStateNotify.
        AppContext.getInstance().setOnScreenStateChangedListener(this);
    }


    /**
     * 播放数据上报开关
     */
    public void setStatistical(boolean isOpen) {
        // Only gates sending HubbleStatisticsSDK events; the timing counters run either way.
        isStatistical = isOpen;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mOnScreenChangeListener = listener;
    }


    public void setNextDisable(boolean disable) {
        mControllerWindow.setNextDisable(disable);
    }

    public void setCollectIconNormal(int resId) {
        mControllerWindow.setCollectIconNormal(resId);
    }

    public void setCollectIconSelected(int resId) {
        mControllerWindow.setCollectIconSelected(resId);
    }

    public void setDefinitionDisable(boolean disable) {
        mControllerWindow.setDefinitionDisable(disable);
    }

    public void setScreenGesture(boolean gesture) {
        isGesture = gesture;
    }

    public void hideSmallScreenBack(boolean hideSmallScreenBack) {
        isHideSmallBack = hideSmallScreenBack;
        if (mControllerWindow != null) {
            mControllerWindow.hideSmallScreenBack(hideSmallScreenBack);
        }
    }

    public void setCollect(boolean isCollected) {
        if (mControllerWindow != null) {
            mControllerWindow.setCollect(isCollected);
        }
    }

    public void setControllerClickListener(PlayerControllerClickListener listener) {
        // Stored statically as well as on the controller, so this needs init to have run.
        playerControllerClickListener = listener;
        mControllerWindow.setClickListener(listener);
    }

    public void setStemFrom(StemFrom stemfrom) {
        mStemFrom = stemfrom;
    }

    public void setHideCollect(boolean hide) {
        hideCollect = hide;
    }

    public void setHideShare(boolean hide) {
        hideShare = hide;
    }

    public void setSelectedSectionTextColor(int color) {
        selectedSectionTextColor = color;
    }

    public void stop(boolean needSaveHistory) {
        mVideoPlayer.stop(needSaveHistory);
    }

    /**
     * 上报视频播放时间
     */
    public void reportPlayDuration() {
        // Sends nothing itself. It arms the next monitor onStop to report, and it makes the next
        // item change skip its report.
        isFirstItemChange = true;
        isNeedReport = true;
        Logger.d("PlayStatistica", "{PlayerView} reportPlayDuration-> ...");
    }

    public void onPause() {
    }

    /**
     * Retries auto play first, then requests audio focus on every resume.
     */
    public void onResume() {
        autoPlayIfNeeded();
        requestAudioRequest(getContext());
    }

    public void onStop() {
        // Records whether video was playing so that onResume can restart it, and releases audio
        // focus.
        updateAutoPlayFlagOnPause();
        abandonAudioFocus();
        // isVideoState is only ever set to true here; onDestroy reads it to decide on
        // VideoPlayer_End.
        if(mVideoPlayer.isVideoState()){
            isVideoState = true ;
        }
        mVideoPlayer.stop(true);
    }

    public void onDestroy() {

        if (playerControllerClickListener != null && isVideoState) {
            playerControllerClickListener.onStatisticsEvent("VideoPlayer_End");
        }
        // 离开本页面，调用统计接口
        statisticalDuration();
        mVideoPlayer.release(); // 停止
        Logger.d(TAG, "onDestroy");
        if (mControllerWindow != null) {
            mControllerWindow.release();
            // Nulling the controller makes the delayed show posted in onPrepared do nothing.
            mControllerWindow = null;
        }

        // The static settings are shared, so destroying one instance resets them for every
        // instance.
        hideShare = false;
        hideCollect = false;
        mStemFrom = null;
        selectedSectionTextColor = 0;
        AppContext.getInstance().setOnScreenStateChangedListener(null);
    }


    public boolean isFull() {
        return this.isFull;
    }

    private CourseInfo mCourseInfo;

    public void setCourseInfo(CourseInfo courseInfo) {
        this.mCourseInfo = courseInfo;
    }


    public void setDownloadedList(List<String> list, boolean autoplay) {
        mControllerWindow.setDownloadedList(list, autoplay);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        Logger.d(TAG, "dispatchKeyEvent, code:" + event.getKeyCode());
        // Volume keys refresh the controller's volume view when it is showing, then take the
        // default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControllerWindow != null && mControllerWindow.isShowing()) {
                mControllerWindow.updateVolumeView(-1);
            }
            handled = super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Back release: views opened from OfflineVideo or Playback pass it on. In full screen
            // the view consumes it by unlocking and leaving full screen; otherwise it passes
            // through. Back presses (key down) always pass through.
            if (mStemFrom == StemFrom.OfflineVideo || mStemFrom == StemFrom.Playback) {
                handled = super.dispatchKeyEvent(event);
            } else if (isFull()) {
                mControllerWindow.lockScreen(false);
                playerProxy.setFullScreen(false);
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * 初始化Views.
     */
    private void setupViews() {
        // Both views start hidden and are driven later by the monitor callbacks and handleError.
        mScreenView = (PlayerScreenView) findViewById(R.id.screen_container);
        playerHintView = (PlayerHintLayout) findViewById(R.id.playersdk_player_hintview);
        loadingView = (LoadingLayout) findViewById(R.id.playersdk_player_loadingview);

        playerHintView.hide();
        loadingView.hide();
    }


    public void setAutoPlay(boolean flag) {
        needAutoPlay = flag ;
    }

    private void updateAutoPlayFlagOnPause() {
        // 暂停时若正在播放，则记录下来以便恢复时自动播放
        needAutoPlay = false;
        // needAutoPlay ends up true only when the player reports a playback state at the moment of
        // stopping.
        if (mVideoPlayer.isPlaybackState()) {
            needAutoPlay = true;
        }

    }

    private void updateLoadingUI() {
        // Also sets hasHistory, which onBuffering uses to exclude buffering caused by resuming at
        // the history position.
        int historyPosition = mVideoPlayer.getHistoryPosition();
        String text = "";
        if (historyPosition > 0) {
            hasHistory = true;
            text = getContext().getString(R.string.play_history_continued);
        } else {
            hasHistory = false;
            text = "即将为您播放";
        }

        loadingView.show(text, null, null, itemTitle);

        playerHintView.hide();
    }

    private void autoPlayIfNeeded() {
        Logger.d(TAG, "autoPlayIfNeeded:isDataSourceLoading:" + isDataSourceLoading + ",needAutoPlay:" + needAutoPlay + ",lock?" + AppContext.getInstance().isScreenEnable());
        // With nothing loading and no pending auto play, the play button is shown only when the
        // player is not playing and no error hint is visible.
        if ((!isDataSourceLoading && !needAutoPlay )) {
            if (mVideoPlayer != null && !mVideoPlayer.isPlaybackState() && playerHintView.getVisibility() != View.VISIBLE) {
                playBtn.setVisibility(View.VISIBLE);
            }

        } else {
            // Otherwise the player plays, the loading start is restamped, and the loading text is
            // shown again if the source is still loading.
            mVideoPlayer.play();
            mStartLoadingTime = System.currentTimeMillis();
            needAutoPlay = false;
            if (isDataSourceLoading) {
                updateLoadingUI();
            }
        }
    }

    public void setPlayerStateListener(PlayerMonitor listener) {
        this.playStateListener = listener;
    }

    /**
     * 设置是否自动连播下一集
     */
    public void autoPlayNextItem(boolean autoPlay) {
        autoPlayNext = autoPlay;
    }

    public static boolean getAutoPlayNext() {
        return autoPlayNext;
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    public AudioManager.OnAudioFocusChangeListener getAudioFocusChangeListener() {
        if (mOnAudioFocusChangeListener == null) {
            // Created once and reused, so that abandonAudioFocus passes the same listener that was
            // registered. It only logs focus changes.
            mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    //暂时失去audio focus
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Logger.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        //永久失去audio focus
                        Logger.d(TAG, "AUDIOFOCUS_LOSS");
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        //获得音频焦点
                        Logger.d(TAG, "AUDIOFOCUS_GAIN");
                    }
                }
            };
        }
        return mOnAudioFocusChangeListener;
    }


    public AudioManager getAudioManager(Context context) {
        // Looked up once from the given context and cached.
        if (mAm == null) {
            mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAm;
    }

    public void requestAudioRequest(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Logger.d(TAG, "requestAudioRequest");
            getAudioManager(context).requestAudioFocus(getAudioFocusChangeListener(),
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        // Abandons focus only when a request created both the manager and the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && mAm != null && mOnAudioFocusChangeListener != null) {
            Logger.d(TAG, "abandonAudioFocus");
            mAm.abandonAudioFocus(getAudioFocusChangeListener());
        }
    }


    private void handleError(final String msg, final LoadFailure failure, final boolean reload) {
        // Posted so the error UI runs after the current callback returns. It stops the player with
        // history saving and shows the hint; a tap on the hint plays again or stops, depending on
        // reload.
        handler.post(new Runnable() {

                         @Override
                         public void run() {
                             if (activity.isFinishing()) return;
                             mVideoPlayer.stop(true);
                             loadingView.hide();
                             playerHintView.show(msg, failure, reload);
                             playerHintView.setClickListener(new OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                     playerHintView.hide();
                                     if (reload){
                                         mVideoPlayer.play();
                                     } else {
                                         mVideoPlayer.stop(true);
                                     }
                                 }
                             });
                             mControllerWindow.hide();
                         }
                     }
        );
    }


    public void setFullScreen(boolean f) {
        playerProxy.setFullScreen(f);
    }

    @Override
    public void onScreenStateNotify(int state) {
        Logger.i(TAG, "onScreenStateNotify:" + state);
        // The state value is not used; any notification retries auto play.
        autoPlayIfNeeded();
    }

    @Override
    public void onVisibleStateChange(boolean visible) {
        // The thin seekbar shows only when the controller is hidden and the requested orientation
        // is not sensor landscape, so it stands in for the controller in small screen.
        seekbar.setVisibility(View.GONE);

        if (playerProxy.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            if (!visible)
                seekbar.setVisibility(View.VISIBLE);
        }
    }

    private void addWindowFlags() {
        if (isFull) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    //禁用屏幕手势滑动
    private void disableScreenGesture() {
        if (mScreenView != null) {
            mScreenView.setScreenCanGesture(false);
        }

    }

    //开启屏幕手势滑动
    private void enableScreenGesture() {
        if (mScreenView != null) {
            mScreenView.setScreenCanGesture(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the background or the video take the same path as a player click: they toggle
        // the controller and are forwarded.
        if (v.equals(bgView) || v.equals(mScreenView)) {

            mPlayerMonitor.onVideoClick();

        } else if (v.equals(playBtn)) {

            // The play button toggles play or pause, notifies the host, and then hides itself and
            // the background.
            mVideoPlayer.playOrPause();
            if (playerControllerClickListener != null) {
                playerControllerClickListener.onClickPlay();
            }
            playBtn.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);

        }
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        return width;
    }

    public boolean isLocked() {
        return mControllerWindow.isLocked();
    }


    // 累计用户停留时长（从开始加载到停止播放）
    private void addUserPlayDuration() {
        // -1: nothing loaded since the last stop, so there is no time to add.
        if (mUserPlayStartTime == -1) {
            return;
        }
        // Closes the user-time segment. For example, a start at 5000 and a stop at 65000 add 60000
        // ms, and the stamp returns to -1.
        long  d = System.currentTimeMillis() - mUserPlayStartTime;
        mUserPlayDuration += d;
        mUserPlayStartTime = -1;

        Logger.i("PlayStatistica", "{PlayerView} addUserPlayDuration-> d=" + d + " / mUserPlayDuration=" + mUserPlayDuration+" / mUserPlayStartTime="+mUserPlayStartTime);
    }

    private void addVideoPlayDuration(int offset) {
        // Adds only for content and only for a segment newer than the last one added. A start of
        // -1 never passes. For example, a pause at 30000 with a start at 10000 adds 20000; a stop
        // afterwards adds nothing for the same segment.
        if (!getVideoPlayer().isAdvertInPlayback() && mVideoPlayStartTime > mLastVideoPlayStartTime) {
            long d = System.currentTimeMillis() - mVideoPlayStartTime + offset;
            mVideoPlayDuration += d;
            mLastVideoPlayStartTime = mVideoPlayStartTime;
            Logger.i("PlayStatistica", "{PlayerView} addVideoPlayDuration-> duration=" + d + " / mVideoPlayDuration=" + mVideoPlayDuration);
        }
    }

    private void trySendVV() {
        Logger.i("PlayStatistica", "{PlayerView} trySendVV-> isNeedSendVV=" + isNeedSendVV);
        //发送VV
        if (isNeedSendVV) {
            isNeedSendVV = false;
            if (isStatistical) {
                    HashMap<String, String> param = createStatisticalParams();
                    HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_VideoView", null, param);
            }
        }
    }

    private void statisticalError(String type, String desc) {
        if (isStatistical) {
                HashMap<String, String> param = createStatisticalParams();
                param.put("error_type", type);
                // desc is null for load failures that set no message, such as PREVIOUS_NOT_EXIST
                // and NEXT_NOT_EXIST.
                param.put("desc", desc);
                HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayError_1026", null, param);
        }
    }

    private void resetStatisticalFlag() {
        // Re-arms the VV and RV events and clears the seek, buffer and duration counters.
        // mUserPlayStartTime and mLastVideoPlayStartTime are left as they are.
        isFirst = true;
        isNeedSendVV = true;
        isNeedSendRV = true;
        isReportSeekBuffer = false;
        mSeekBufferTime = -1;
        mUserPlayDuration = 0;
        mVideoPlayDuration = 0;
        mVideoPlayStartTime = -1;
        mVideoPlayBufferCount = -1;
    }

    /**
     * 统计视频播放时间上报
     */
    private void statisticalDuration() {
        Logger.i("PlayStatistica", "{PlayerView} statisticalDuration-> mUserPlayDuration=" + mUserPlayDuration + " / mVideoPlayDuration=" + mVideoPlayDuration + " / mVideoPlayBufferCount=" + mVideoPlayBufferCount);
        // Times go out in whole seconds by integer division, so 59999 ms is sent as "59". Each
        // event is sent only for a positive total, and buffer_count may still be -1.
        if (mUserPlayDuration > 0 && isStatistical) {
                HashMap<String, String> param = createStatisticalParams();
                param.put("user_time", String.valueOf(mUserPlayDuration / 1000));
                HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_UserPlayTime", null, param);
        }

        if (mVideoPlayDuration > 0 && isStatistical) {
                HashMap<String, String> param = createStatisticalParams();
                param.put("play_time", String.valueOf(mVideoPlayDuration / 1000));
                param.put("buffer_count", String.valueOf(mVideoPlayBufferCount));
                HubbleStatisticsSDK.onEvent(getContext(), "3", "VideoPlayer_VideoPlayTime", null, param);
        }
    }

    private HashMap<String, String> createStatisticalParams() {
        HashMap<String, String> param = new HashMap<>();
        // HashMap accepts null values, so video_id is null before the first load, and course
        // fields stay null when CourseInfo was set only partly.
        param.put("video_id", mCurrentSectionId);
        param.put("resolution", String.valueOf(mCurrentDefinition));
        param.put("stem_from", mStemFrom == null ? "" : mStemFrom.getValue());

        if (mCourseInfo != null) {
            param.put("course_name", mCourseInfo.courseName);
            param.put("course_number", mCourseInfo.courseNumber);
            param.put("teacher_name", mCourseInfo.teacherName);
            param.put("teacher_number", mCourseInfo.teacherNumber);
            param.put("orgnization_name", mCourseInfo.organizationName);
            param.put("orgnization_number", mCourseInfo.organizationNumber);
        } else {
            Log.e("PlayStatistica", "{PlayerView} createStatisticalParams-> Course info is null!");
        }
        return param;
    }


    /**
     * Its package-private fields are read directly by createStatisticalParams. Each setter fills a
     * name and number pair.
     */
    public static class CourseInfo {
        String courseName;
        String courseNumber;
        String teacherName;
        String teacherNumber;
        String organizationName;
        String organizationNumber;

        public void setCourse(String courseName, String courseNumber) {
            this.courseName = courseName;
            this.courseNumber = courseNumber;
        }

        public void setTeacher(String teacherName, String teacherNumber) {
            this.teacherName = teacherName;
            this.teacherNumber = teacherNumber;
        }

        public void setOrganization(String organizationName, String organizationNumber) {
            this.organizationName = organizationName;
            this.organizationNumber = organizationNumber;
        }
    }

}
