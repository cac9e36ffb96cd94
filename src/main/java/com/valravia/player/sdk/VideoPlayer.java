package com.valravia.player.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.valravia.player.jni.MediaPlayer;
import com.valravia.player.sdk.base.logger.Logger;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.entity.VideoUrlBean;
import com.valravia.player.sdk.manager.AppContext;
import com.valravia.player.sdk.manager.MediaResource;
import com.valravia.player.sdk.manager.PlayDataParams;
import com.valravia.player.sdk.manager.datasource.PlayItemListener;
import com.valravia.player.sdk.player.BasePlayer;
import com.valravia.player.sdk.widget.PlayerScreenView;
import com.valravia.player.widget.PlayerView;
import com.valravia.player.widget.layout.PlayerControllerClickListener;
import com.valravia.player.widget.model.VodPlayHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a list of items. Playing an item fetches its play details from the host's
 * PlayerDataRequest on a worker thread, then opens the media of the current definition on the
 * private decoder (an advert first when the details name one): prepare, play, progress, end.
 * At an item's end its history is saved and onPlayOver asks the host for the next one; after the
 * last item onComplete follows. Must be used on the main thread; every PlayerMonitor event comes
 * on it. Times are in milliseconds, except the history position (seconds).
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_ERROR = 5;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayerScreenView mScreenView;
    private PlayerMonitor mMonitor;
    private PlayItemListener mItemListener;
    private PlayerDataRequest mDataRequest;

    private ArrayList<PlayItemBuilder> mList = new ArrayList<>();
    private int mIndex;
    private int mState = STATE_IDLE;
    /** Bumped whenever a load or session ends, so late results of an older one are dropped. */
    private int mLoadId;
    private VideoInfo mVideoInfo;
    private Session mSession;
    private boolean mAdvert;
    /** True while PlayerMonitor.onStop reports a stop the host asked for, not an item's end. */
    private boolean mHostStopping;
    private int mDefinition = MediaResource.Quality.FLUENCY.getValueForHardware();
    /** Seconds; where the next played item starts. */
    private int mHistoryPosition;
    /** Where the current item goes on when it is played again after a stop. */
    private int mResumePosition;
    private int mDuration;
    private int mPosition;

    /**
     * Must run before a PlayerView is set up. The private decoder plays every item; the system
     * player is not part of this build, so usePrivatePlayer changes nothing, and nothing reads the
     * params.
     */
    public static void init(Context context, PlayDataParams params, boolean usePrivatePlayer) {
        AppContext.getInstance().init(context);
    }

    public VideoPlayer(Context context) {
        mContext = context;
    }

    public void setScreenView(PlayerScreenView screenView) {
        mScreenView = screenView;
        screenView.setOnVideoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMonitor != null) {
                    mMonitor.onVideoClick();
                }
            }
        });
    }

    public void setPlayerMonitor(PlayerMonitor monitor) {
        mMonitor = monitor;
    }

    public void setPlayerItemListener(PlayItemListener listener) {
        mItemListener = listener;
    }

    /**
     * Where the playback comes from; nothing in this build reads it.
     */
    public void setExtraParamsListener(ExtraParamsListener listener) {
    }

    public void setPlayerDataRequest(PlayerDataRequest request) {
        mDataRequest = request;
    }

    /**
     * Sets the list and the current item without playing.
     */
    public void setDataSource(ArrayList<PlayItemBuilder> list, int index) {
        mList = list == null ? new ArrayList<PlayItemBuilder>() : list;
        setCurrentIndex(index);
    }

    /**
     * Makes an item current without playing; a playing item of another index is stopped first.
     */
    public void setCurrentIndex(int index) {
        if (index != mIndex && mState != STATE_IDLE) {
            stop(false);
        }
        mIndex = index;
        mResumePosition = 0;
        notifyCurrentItem();
    }

    public ArrayList<PlayItemBuilder> getVideoList() {
        return mList;
    }

    public PlayItemBuilder getCurrentItem() {
        return mIndex >= 0 && mIndex < mList.size() ? mList.get(mIndex) : null;
    }

    /**
     * Plays an item of the list from its start, or from the history position when one is set.
     */
    public void playIndex(int index) {
        if (index < 0 || index >= mList.size()) {
            if (mMonitor != null) {
                mMonitor.onLoadFail(index < 0 ? LoadFailure.PREVIOUS_NOT_EXIST
                        : LoadFailure.NEXT_NOT_EXIST, 0, null);
            }
            return;
        }
        closeSession();
        mIndex = index;
        mResumePosition = 0;
        PlayItemBuilder item = getCurrentItem();
        notifyCurrentItem();
        if (mMonitor != null) {
            mMonitor.onPlayItemChanged(item, index);
        }
        load(mHistoryPosition > 0 ? mHistoryPosition * 1000 : item.getStartPosition() * 1000);
    }

    /**
     * Plays the item after the current one. Asked from onStop, it goes on only when the item played
     * to its end: a stop that the host asked for plays nothing.
     */
    public void next() {
        if (mHostStopping) {
            return;
        }
        playIndex(mIndex + 1);
    }

    public void previous() {
        playIndex(mIndex - 1);
    }

    /**
     * Resumes a paused item, or plays the current item again from where it stopped.
     */
    public void play() {
        if (mState == STATE_PAUSED) {
            mSession.start();
            mState = STATE_PLAYING;
            onPlaying();
        } else if (mState == STATE_IDLE || mState == STATE_ERROR) {
            int start = mAdvert || mState == STATE_IDLE ? mResumePosition : mPosition;
            closeSession();
            if (getCurrentItem() != null) {
                load(start);
            }
        }
    }

    public void pause() {
        if (mState != STATE_PLAYING) {
            return;
        }
        mSession.pause();
        mPosition = mSession.getCurrentPosition();
        mState = STATE_PAUSED;
        if (mMonitor != null) {
            mMonitor.onPause();
        }
    }

    public void playOrPause() {
        if (mState == STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Closes the current item and tells PlayerMonitor.onStop, which adds up the time watched.
     * With saveHistory its position goes to the controller click listener's onPlayHistoryPos.
     * Nothing happens when nothing is open.
     */
    public void stop(boolean saveHistory) {
        stop(saveHistory, false);
    }

    private void stop(boolean saveHistory, boolean ended) {
        if (mState == STATE_IDLE) {
            return;
        }
        if (!mAdvert) {
            mResumePosition = mPosition;
            if (saveHistory) {
                saveHistory();
            }
        }
        closeSession();
        if (mMonitor != null) {
            mHostStopping = !ended;
            mMonitor.onStop();
            mHostStopping = false;
        }
    }

    public void release() {
        closeSession();
    }

    public void seekTo(int position) {
        if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
            position = Math.max(0, Math.min(position, mDuration));
            mSession.seekTo(position);
            mPosition = position;
            if (mMonitor != null) {
                mMonitor.onProgressUpdated(mPosition, mDuration);
            }
        } else if (mState == STATE_IDLE) {
            mResumePosition = Math.max(0, position);
        }
    }

    public void fastForward(int seconds) {
        seekTo(mPosition + seconds * 1000);
    }

    public void fastBackward(int seconds) {
        seekTo(mPosition - seconds * 1000);
    }

    public int getDuration() {
        return mDuration;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    /**
     * The current item's length as its play details give it, in milliseconds.
     */
    public int getDurationByCurrentItem() {
        return mVideoInfo == null ? 0 : mVideoInfo.totalseconds * 1000;
    }

    /**
     * @param seconds where the next played item starts
     */
    public void setHistoryPosition(int seconds) {
        mHistoryPosition = seconds;
    }

    public int getHistoryPosition() {
        return mHistoryPosition;
    }

    /**
     * Loading, preparing or playing, advert included; a paused item is not.
     */
    public boolean isPlaybackState() {
        return mState == STATE_LOADING || mState == STATE_PREPARING || mState == STATE_PLAYING;
    }

    /**
     * The item's own video (not an advert) is playing or paused.
     */
    public boolean isVideoState() {
        return !mAdvert && (mState == STATE_PLAYING || mState == STATE_PAUSED);
    }

    public boolean isAdvertInPlayback() {
        return mAdvert;
    }

    /**
     * The definitions (MediaResource.Quality values) the current item has.
     */
    public List<Integer> getSupportDefinitions() {
        List<Integer> list = new ArrayList<>();
        for (MediaResource.Quality quality : MediaResource.Quality.values()) {
            if (urlOf(quality.getValueForHardware()) != null) {
                list.add(quality.getValueForHardware());
            }
        }
        return list;
    }

    public int getCurrentDefinition() {
        return mDefinition;
    }

    /**
     * Goes on with the current item in another definition, from the same position.
     */
    public void changeDefinition(int definition) {
        String url = urlOf(definition);
        if (definition == mDefinition || url == null) {
            return;
        }
        mDefinition = definition;
        if (!mAdvert && (mState == STATE_PREPARING || mState == STATE_PLAYING
                || mState == STATE_PAUSED)) {
            if (mState != STATE_PREPARING) {
                mPosition = mSession.getCurrentPosition();
            }
            open(url, mPosition);
        }
        if (mMonitor != null) {
            mMonitor.onDefinitionChanged();
        }
    }

    /**
     * The videos served carry one language, so there is none to choose.
     */
    public List<VideoInfo.LanguageBean> getLanguages() {
        return Collections.emptyList();
    }

    public VideoInfo.LanguageBean getCurrentLanguage() {
        return null;
    }

    public void changeLanguage(VideoInfo.LanguageBean language) {
    }

    public void setPlayerScreenPercent(int width, int height) {
        if (mScreenView != null) {
            mScreenView.setScreenPercent(width, height);
        }
    }

    private void notifyCurrentItem() {
        PlayItemBuilder item = getCurrentItem();
        if (item != null && mItemListener != null) {
            mItemListener.onPlayItemChanged(item, mIndex);
        }
        if (mMonitor != null) {
            mMonitor.onPreviousNextStateChange(mIndex > 0, mIndex < mList.size() - 1);
        }
    }

    /**
     * Fetches the current item's play details on a worker thread, then opens its media.
     */
    private void load(final int start) {
        final int loadId = ++mLoadId;
        final PlayItemBuilder item = getCurrentItem();
        mState = STATE_LOADING;
        mVideoInfo = null;
        mDuration = 0;
        mPosition = start;
        if (mMonitor != null) {
            mMonitor.onStartLoading();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                VideoInfo info = null;
                boolean failed = false;
                try {
                    info = mDataRequest == null ? null : mDataRequest.fetchPlayDetail(item.getId());
                } catch (RuntimeException e) {
                    Logger.e(TAG, "fetchPlayDetail: " + e);
                    failed = true;
                }
                final VideoInfo result = info;
                final boolean error = failed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadId == mLoadId) {
                            onPlayDetail(result, error, start);
                        }
                    }
                });
            }
        }, "VideoPlayer-load").start();
    }

    private void onPlayDetail(VideoInfo info, boolean failed, int start) {
        mHistoryPosition = 0;
        mVideoInfo = info;
        String url = mediaUrl();
        if (failed || info == null || url == null) {
            LoadFailure failure = LoadFailure.OTHER;
            if (!failed && info == null) {
                failure = isNetworkAvailable() ? LoadFailure.UNREACHED : LoadFailure.NONETWORK;
            }
            mState = STATE_IDLE;
            mResumePosition = start;
            if (mMonitor != null) {
                mMonitor.onLoadFail(failure, 0, null);
            }
            return;
        }
        if (mMonitor != null) {
            mMonitor.onLoadSuccess();
        }
        // A local copy plays without adverts.
        if (info.uriPlayItem == null && info.ads != null && !TextUtils.isEmpty(info.ads.begin_url)) {
            mAdvert = true;
            mResumePosition = start;
            open(info.ads.begin_url, 0);
        } else {
            open(url, start);
        }
    }

    /**
     * The media to play for the current details: the local file, else the current definition,
     * else the first definition there is (which then becomes current).
     */
    private String mediaUrl() {
        if (mVideoInfo == null) {
            return null;
        }
        if (mVideoInfo.uriPlayItem != null) {
            return mVideoInfo.uriPlayItem.getUri();
        }
        String url = urlOf(mDefinition);
        if (url == null) {
            List<Integer> definitions = getSupportDefinitions();
            if (definitions.isEmpty()) {
                return null;
            }
            mDefinition = definitions.get(0);
            url = urlOf(mDefinition);
        }
        return url;
    }

    private String urlOf(int definition) {
        if (mVideoInfo == null || mVideoInfo.media == null) {
            return null;
        }
        VideoUrlBean bean = null;
        if (definition == MediaResource.Quality.FLUENCY.getValueForHardware()) {
            bean = mVideoInfo.media.low;
        } else if (definition == MediaResource.Quality.HIGH.getValueForHardware()) {
            bean = mVideoInfo.media.high;
        } else if (definition == MediaResource.Quality.HD2.getValueForHardware()) {
            bean = mVideoInfo.media.superHD;
        }
        if (bean == null || bean.play_url == null || TextUtils.isEmpty(bean.play_url.main_url)) {
            return null;
        }
        return bean.play_url.main_url;
    }

    /**
     * Opens a media on a new decoder session; it plays as soon as it is ready.
     */
    private void open(String url, int start) {
        if (mSession != null) {
            mSession.release();
        }
        mSession = new Session(url, start);
        mSession.setOnVideoSizeChangedListener(mSizeListener);
        mState = STATE_PREPARING;
        mDuration = 0;
        mPosition = start;
        if (mMonitor != null) {
            mMonitor.onPreparing();
        }
        mSession.start();
    }

    private void closeSession() {
        mLoadId++;
        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
        mState = STATE_IDLE;
        mAdvert = false;
    }

    private void onPlaying() {
        if (mScreenView != null) {
            mScreenView.onPlay();
        }
        if (mMonitor != null) {
            mMonitor.onPlay();
        }
    }

    /**
     * The open media has played to its end: after an advert the item's video follows; after the
     * video it stops with its history saved at the end (onStop), and the host is asked for the
     * next item (onPlayOver) or told the list is done (onComplete).
     */
    private void onMediaEnd() {
        if (mAdvert) {
            mAdvert = false;
            open(mediaUrl(), mResumePosition);
            return;
        }
        PlayItemBuilder item = getCurrentItem();
        // Read before onStop, where a host playing on by itself already moves to the next item.
        boolean hasNext = mIndex < mList.size() - 1;
        mPosition = mDuration;
        stop(true, true);
        mResumePosition = 0;
        if (mMonitor != null) {
            if (hasNext) {
                mMonitor.onPlayOver(item);
            } else {
                mMonitor.onComplete();
            }
        }
    }

    private void saveHistory() {
        PlayerControllerClickListener listener = PlayerView.playerControllerClickListener;
        PlayItemBuilder item = getCurrentItem();
        if (listener != null && item != null) {
            listener.onPlayHistoryPos(new VodPlayHistory(item.getIndex(), item.getSectionId(),
                    mPosition / 1000));
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private final BasePlayer.OnVideoSizeChangedListener mSizeListener =
            new BasePlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(BasePlayer bp, int width, int height) {
                    if (mScreenView != null) {
                        mScreenView.onScreenRange(bp.getMediaPlayer(), null, width, height);
                    }
                }
            };

    /**
     * One opened media. Events of a session that is no longer the current one are ignored.
     */
    private class Session extends BasePlayer {

        Session(String url, int start) {
            super(url, start);
        }

        private boolean isCurrent() {
            return mSession == this;
        }

        @Override
        public void onUpdateDuration(int seconds) {
            if (isCurrent()) {
                mDuration = seconds * 1000;
            }
        }

        @Override
        public void onPrepared() {
            if (!isCurrent()) {
                return;
            }
            if (mDuration == 0 && !mAdvert) {
                mDuration = getDurationByCurrentItem();
            }
            if (mMonitor != null) {
                mMonitor.onPrepared();
            }
        }

        @Override
        public void onWillPlay() {
            if (!isCurrent() || mState != STATE_PREPARING) {
                return;
            }
            start();
            mState = STATE_PLAYING;
            onPlaying();
        }

        @Override
        public void onUpdatePlayPosition(int seconds) {
            if (!isCurrent() || mState != STATE_PLAYING) {
                return;
            }
            mPosition = getCurrentPosition();
            if (mDuration > 0 && mPosition > mDuration) {
                mPosition = mDuration;
            }
            if (mMonitor != null) {
                mMonitor.onProgressUpdated(mPosition, mDuration);
            }
        }

        @Override
        public void onSeekComplete() {
            if (isCurrent()) {
                mPosition = getCurrentPosition();
            }
        }

        @Override
        public void onComplete() {
            if (isCurrent() && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
                onMediaEnd();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (isCurrent() && mMonitor != null) {
                mMonitor.onBuffering(percent < 100 ? 0 : 2, false, percent);
            }
        }

        /**
         * The decoder reports each error twice: ERROR_NETWORK_EXCEPTION, then the specific code,
         * which is the one acted on.
         */
        @Override
        public void onErrorReport(int code, int type) {
            if (!isCurrent() || code == MediaPlayer.ERROR_NETWORK_EXCEPTION) {
                return;
            }
            PlayerError error;
            if (code == MediaPlayer.Error.NETWORK_ERR || code == MediaPlayer.Error.OPEN_ERR_TIMEOUT) {
                error = isNetworkAvailable() ? PlayerError.NETWORK : PlayerError.NONETWORK;
            } else if (code == MediaPlayer.ERROR_UNKNOWN) {
                error = PlayerError.UNKNOWN;
            } else {
                error = PlayerError.INTERNAL;
            }
            mState = STATE_ERROR;
            if (mMonitor != null) {
                mMonitor.onError(error);
            }
        }
    }
}
