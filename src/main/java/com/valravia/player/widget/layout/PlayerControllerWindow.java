/*
 * The controller inflates its layout, wires every button to onClick and routes each action one of
 * two ways. Playback actions (seek, definition, play or pause, full screen, lock) go to a
 * PlayerControlProxy. Host actions (back, share, collect, choosing an item) go to a
 * PlayerControllerClickListener, and playItem prefers the listener when both are set. The flags
 * mFull, mLocked and mHideSmallBack decide which rows show, and show and applyScreenMode each
 * apply them. A single mHideRunnable hides the window: a click or a finished drag restarts it,
 * while dragging a seek bar or opening a list cancels it.
 */
package com.valravia.player.widget.layout;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valravia.player.R;
import com.valravia.player.sdk.entity.PlayItemBuilder;
import com.valravia.player.sdk.entity.VideoInfo;
import com.valravia.player.sdk.manager.MediaResource;
import com.valravia.player.sdk.utils.TimeUtil;
import com.valravia.player.widget.PlayerView;
import com.valravia.player.widget.model.StemFrom;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls over the video: a title bar (back, title, share, collect), a control bar
 * (previous, play/pause, next, progress, volume, definition, series, full screen), the screen
 * lock and the definition and series lists. Shown on a tap on the video, it hides itself after
 * a few seconds without use. Times are in milliseconds.
 */
public class PlayerControllerWindow extends FrameLayout implements View.OnClickListener {
    /**
     * Clicks and finished drags restart this timer, so the 5 seconds count from the last one.
     */
    private static final int AUTO_HIDE_MS = 5000;

    /**
     * Told when the controller shows or hides.
     */
    public interface ControllerVisibleListener {
        /**
         * Called with true on every show and false on every hide, even when the visibility did not
         * change.
         */
        void onVisibleStateChange(boolean visible);
    }

    /**
     * What the controller drives: the player and the screen.
     */
    public interface PlayerControlProxy {
        void next();

        void previous();

        void fastForward(int sec);

        void fastBackward(int sec);

        void seekTo(int current);

        void changeDefinition(int definition);

        void playOrPause();

        List<Integer> getDefinitions();

        int getCurrentDefinition();

        ArrayList<PlayItemBuilder> getVideoList();

        void playVideoAt(int position);

        void setDecodeType(int type);

        VideoInfo.LanguageBean getCurrentLanguage();

        void changeLanguage(VideoInfo.LanguageBean language);

        List<VideoInfo.LanguageBean> getLanguages();

        void setFullScreen(boolean full);

        int getScreenOrientation();

        void lockScreen();

        void unlockScreen();
    }

    private View mTitleBar;
    private TextView mBack;
    private TextView mTitle;
    private TextView mShare;
    private TextView mCollect;
    private View mBar;
    private TextView mPrevious;
    private TextView mPlayPause;
    private TextView mNext;
    private TextView mPosition;
    private SeekBar mProgress;
    private TextView mDuration;
    private TextView mVolumeIcon;
    private SeekBar mVolume;
    private TextView mDefinition;
    private TextView mSeries;
    private TextView mFullScreen;
    private TextView mLock;
    private ListView mDefinitionList;
    private ListView mSeriesList;
    /**
     * Both adapters are the same inner class. getView tells them apart by identity, so the series
     * adapter colours mCurrentIndex rather than its own selection.
     */
    private final TextListAdapter mDefinitionAdapter = new TextListAdapter();
    private final TextListAdapter mSeriesAdapter = new TextListAdapter();

    private ControllerVisibleListener mVisibleListener;
    private PlayerControlProxy mProxy;
    private PlayerControllerClickListener mClickListener;
    private AudioManager mAudioManager;

    private boolean mFull;
    private boolean mLocked;
    /**
     * Set through hideSmallScreenBack. In the small screen it hides the back button and the whole
     * title bar.
     */
    private boolean mHideSmallBack;
    /**
     * The host's block on the next button, kept apart from mHasNext so that either setter enables
     * next only when both allow it.
     */
    private boolean mNextDisable;
    private boolean mHasNext;
    private boolean mDefinitionDisable;
    private boolean mCollected;
    /**
     * True while the user drags the progress bar. setProgress then returns early, so playback
     * updates do not pull the thumb away from the finger.
     */
    private boolean mTracking;
    private int mCollectNormal = R.drawable.ic_detail_collect_line_white_n;
    private int mCollectSelected = R.drawable.ic_detail_collect_orange_n;
    /**
     * Index of the playing item. Previous and next use it minus or plus one, and the series list
     * colours its row.
     */
    private int mCurrentIndex;
    private List<String> mDownloadedList;
    /**
     * Definition values in the definition list's row order. An item click reads from this list by
     * row position, so it is rebuilt together with the adapter's titles.
     */
    private List<Integer> mDefinitions = new ArrayList<>();

    /**
     * Only scheduleHide posts this, right after removing any pending copy, so at most one hide is
     * waiting.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public PlayerControllerWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.popup_controller, this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTitleBar = findViewById(R.id.layout_controller_title);
        mBack = (TextView) findViewById(R.id.tv_controller_back);
        mTitle = (TextView) findViewById(R.id.tv_controller_title);
        mShare = (TextView) findViewById(R.id.tv_controller_share);
        mCollect = (TextView) findViewById(R.id.tv_controller_collect);
        mBar = findViewById(R.id.layout_controller_bar);
        mPrevious = (TextView) findViewById(R.id.iv_previous);
        mPlayPause = (TextView) findViewById(R.id.iv_play_or_pause);
        mNext = (TextView) findViewById(R.id.iv_next);
        mPosition = (TextView) findViewById(R.id.layout_playsdk_controller_bar_position);
        // The progress bar is found by tag inside the control bar, not by id.
        mProgress = (SeekBar) mBar.findViewWithTag("progress");
        mDuration = (TextView) findViewById(R.id.layout_playsdk_controller_bar_duration);
        mVolumeIcon = (TextView) findViewById(R.id.iv_volume);
        mVolume = (SeekBar) findViewById(R.id.seekbar_volume);
        mDefinition = (TextView) findViewById(R.id.btn_definition);
        mSeries = (TextView) findViewById(R.id.btn_series);
        mFullScreen = (TextView) findViewById(R.id.btn_fullscreen);
        mLock = (TextView) findViewById(R.id.layout_controller_lock);
        mDefinitionList = (ListView) findViewById(R.id.layout_playersdk_controller_definitions);
        mSeriesList = (ListView) findViewById(R.id.layout_playersdk_controller_series);

        // All ten buttons share onClick, which restarts the hide timer before acting.
        for (View v : new View[]{mBack, mShare, mCollect, mPrevious, mPlayPause, mNext,
                mDefinition, mSeries, mFullScreen, mLock}) {
            v.setOnClickListener(this);
        }
        mDefinitionList.setAdapter(mDefinitionAdapter);
        mDefinitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes first. The row position then picks the value from mDefinitions,
                // which matches the adapter row for row.
                mDefinitionList.setVisibility(GONE);
                if (mProxy != null) {
                    mProxy.changeDefinition(mDefinitions.get(position));
                }
            }
        });
        mSeriesList.setAdapter(mSeriesAdapter);
        mSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSeriesList.setVisibility(GONE);
                // The row position is used as the item index, so the rows must keep getVideoList's
                // order, as refreshSeries builds them.
                playItem(position);
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the label here, because setProgress writes it
                // itself. Progress is in milliseconds, so 75000 shows "01:15".
                if (fromUser) {
                    mPosition.setText(TimeUtil.formatTime(progress / 1000, false));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels auto-hide and freezes setProgress until the finger lifts.
                mTracking = true;
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mProxy != null) {
                    // The seek is sent once, on release, with the final position in milliseconds,
                    // not on every move.
                    mProxy.seekTo(seekBar.getProgress());
                }
                scheduleHide();
            }
        });
        mVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is a raw volume step on the music stream, whose maximum is the
                    // bar's max. Flags 0 means the system volume panel is not shown.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    updateVolumeView(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                removeCallbacks(mHideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleHide();
            }
        });
        // Starts paused, not collected and in the small screen, and -1 makes the volume bar read
        // the system volume.
        updatePlayPauseState(false);
        updateCollect();
        updateVolumeView(-1);
        applyScreenMode();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The item itself is not kept. Notifying the series adapter recolours the playing row.
     */
    public void setCurrentPlayingIndex(PlayItemBuilder item, int index) {
        mCurrentIndex = index;
        mSeriesAdapter.notifyDataSetChanged();
    }

    public void show() {
        setVisibility(VISIBLE);
        // Same title-bar rule as applyScreenMode, applied again because the lock may have changed
        // since then.
        mTitleBar.setVisibility(mLocked || !mFull && mHideSmallBack ? GONE : VISIBLE);
        // While locked, both bars go and only the lock button is left.
        mBar.setVisibility(mLocked ? GONE : VISIBLE);
        // Share and collect follow static switches on PlayerView, read again on each show.
        mShare.setVisibility(PlayerView.isHideShare() ? GONE : VISIBLE);
        mCollect.setVisibility(PlayerView.isHideCollect() ? GONE : VISIBLE);
        // Definitions are read again from the proxy on every show, so the button picks up changes
        // made since the last one.
        updateDefinitionButton();
        if (mVisibleListener != null) {
            mVisibleListener.onVisibleStateChange(true);
        }
        scheduleHide();
    }

    public void hide() {
        // The pending hide is dropped, and the open lists are closed so they do not come back with
        // the next show, which leaves the lists alone.
        removeCallbacks(mHideRunnable);
        mDefinitionList.setVisibility(GONE);
        mSeriesList.setVisibility(GONE);
        setVisibility(GONE);
        if (mVisibleListener != null) {
            mVisibleListener.onVisibleStateChange(false);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setProgress(int position, int duration) {
        // While dragging, nothing changes. A position of 75000 and a duration of 3600000 show
        // "01:15" and "01:00:00".
        if (mTracking) {
            return;
        }
        mProgress.setMax(duration);
        mProgress.setProgress(position);
        mPosition.setText(TimeUtil.formatTime(position / 1000, false));
        mDuration.setText(TimeUtil.formatTime(duration / 1000, false));
    }

    /**
     * Sets the length only, leaving the thumb and the position text as they are.
     */
    public void setDuration(int duration) {
        mProgress.setMax(duration);
        mDuration.setText(TimeUtil.formatTime(duration / 1000, false));
    }

    public void updatePlayPauseState(boolean playing) {
        mPlayPause.setText(playing ? "暂停" : "播放");
    }

    /**
     * Shows the current definition; the button opens the list only when there is a choice.
     */
    public void updateDefinitionButton() {
        // A new list replaces the old one rather than clearing it, and the item click reads
        // whichever list is current.
        mDefinitions = new ArrayList<>();
        if (mProxy != null && mProxy.getDefinitions() != null) {
            mDefinitions.addAll(mProxy.getDefinitions());
        }
        // With no proxy, current is 0 and the list is empty, so the button is disabled.
        int current = mProxy == null ? 0 : mProxy.getCurrentDefinition();
        mDefinition.setText(MediaResource.Quality.fromValue(current).getTitle());
        // Enabled only with two or more definitions and no host block, because a single one leaves
        // nothing to choose.
        mDefinition.setEnabled(!mDefinitionDisable && mDefinitions.size() > 1);
        List<String> titles = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < mDefinitions.size(); i++) {
            titles.add(MediaResource.Quality.fromValue(mDefinitions.get(i)).getTitle());
            // With definitions [1, 2, 3] and current 2, selected becomes 1. If current is not in
            // the list, selected stays -1 and no row is coloured.
            if (mDefinitions.get(i) == current) {
                selected = i;
            }
        }
        mDefinitionAdapter.setData(titles, selected);
    }

    public void setPreviousNextState(boolean hasPrevious, boolean hasNext) {
        mHasNext = hasNext;
        mPrevious.setEnabled(hasPrevious);
        // Next needs both a next item and no block from setNextDisable.
        mNext.setEnabled(hasNext && !mNextDisable);
    }

    public void changeFullScreen() {
        // Only lays out the controls for full screen; the proxy is not called.
        mFull = true;
        applyScreenMode();
    }

    public void changeSmallScreen() {
        mFull = false;
        applyScreenMode();
    }

    public void hideSmallScreenBack(boolean hide) {
        mHideSmallBack = hide;
        applyScreenMode();
    }

    public void setVisibleChangeListener(ControllerVisibleListener listener) {
        mVisibleListener = listener;
    }

    public void setPlayControlProxy(PlayerControlProxy proxy) {
        mProxy = proxy;
    }

    public void setNextDisable(boolean disable) {
        mNextDisable = disable;
        // Re-enabling needs mHasNext as well, so lifting the block does not enable next on the
        // last item.
        mNext.setEnabled(mHasNext && !disable);
    }

    public void setCollectIconNormal(int resId) {
        mCollectNormal = resId;
        updateCollect();
    }

    public void setCollectIconSelected(int resId) {
        mCollectSelected = resId;
        updateCollect();
    }

    public void setDefinitionDisable(boolean disable) {
        mDefinitionDisable = disable;
        updateDefinitionButton();
    }

    public void setCollect(boolean collected) {
        mCollected = collected;
        updateCollect();
    }

    public void setClickListener(PlayerControllerClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Section ids that are downloaded; the series list marks them.
     */
    public void setDownloadedList(List<String> list, boolean notify) {
        // With notify false the list is only stored. The series list still picks it up, because
        // opening it refreshes first.
        mDownloadedList = list;
        if (notify) {
            refreshSeries();
        }
    }

    /**
     * Locking keeps the screen's orientation and leaves only the lock button.
     */
    public void lockScreen(boolean lock) {
        // A repeated value returns early, so the proxy hears of each change once.
        if (lock == mLocked) {
            return;
        }
        mLocked = lock;
        mLock.setText(lock ? "解锁" : "锁定");
        if (mProxy != null) {
            if (lock) {
                mProxy.lockScreen();
            } else {
                mProxy.unlockScreen();
            }
        }
        // Running show again applies the new bar visibility at once and restarts the timer. A
        // hidden controller applies it at its next show.
        if (isShowing()) {
            show();
        }
    }

    public boolean isLocked() {
        return mLocked;
    }

    /**
     * @param volume the music volume, or -1 to read it once the key has changed it
     */
    public void updateVolumeView(final int volume) {
        // The work is posted to this view's queue. setMax runs before setProgress, because the bar
        // clamps progress to its old max.
        post(new Runnable() {
            @Override
            public void run() {
                int current = volume >= 0 ? volume
                        : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                mVolume.setProgress(current);
                mVolumeIcon.setText(current == 0 ? "静音" : "音量");
            }
        });
    }

    public void release() {
        // Drops the pending hide and the three callbacks, so later clicks reach neither the host
        // nor the player.
        removeCallbacks(mHideRunnable);
        mVisibleListener = null;
        mProxy = null;
        mClickListener = null;
    }

    @Override
    public void onClick(View v) {
        // Every click restarts the timer; opening a list then cancels it inside toggle.
        scheduleHide();
        if (v == mBack) {
            // In full screen with a proxy, back first leaves full screen. Offline video and
            // playback hosts, the small screen and a missing proxy all hand back to the host
            // instead.
            StemFrom stemFrom = PlayerView.getStemFrom();
            if (mFull && mProxy != null && stemFrom != StemFrom.OfflineVideo
                    && stemFrom != StemFrom.Playback) {
                mProxy.setFullScreen(false);
            } else if (mClickListener != null) {
                mClickListener.onBack();
            }
        } else if (v == mShare) {
            if (mClickListener != null) {
                mClickListener.onShare();
            }
        } else if (v == mCollect) {
            if (mClickListener != null) {
                // Sends the state before the click. The controller's own state changes only
                // through setCollect.
                mClickListener.onCollect(mCollected);
            }
        } else if (v == mPrevious) {
            // No bounds check is made here: the index goes to the host or proxy as it is, and only
            // the enabled state from setPreviousNextState keeps it in range.
            playItem(mCurrentIndex - 1);
        } else if (v == mNext) {
            playItem(mCurrentIndex + 1);
        } else if (v == mPlayPause) {
            if (mProxy != null) {
                mProxy.playOrPause();
            }
        } else if (v == mDefinition) {
            // Only one list is open at a time.
            mSeriesList.setVisibility(GONE);
            toggle(mDefinitionList);
        } else if (v == mSeries) {
            // The series list is rebuilt from the proxy before it opens, picking up new items and
            // download marks.
            refreshSeries();
            mDefinitionList.setVisibility(GONE);
            toggle(mSeriesList);
        } else if (v == mFullScreen) {
            if (mProxy != null) {
                mProxy.setFullScreen(!mFull);
            }
        } else if (v == mLock) {
            lockScreen(!mLocked);
        }
    }

    /**
     * The host plays the chosen item (it may stop on a charged one); without a host the player
     * does.
     */
    private void playItem(int index) {
        // Without a listener, the proxy plays the item directly.
        if (mClickListener != null) {
            mClickListener.onIndex(index);
        } else if (mProxy != null) {
            mProxy.playVideoAt(index);
        }
    }

    private void toggle(View list) {
        list.setVisibility(list.getVisibility() == VISIBLE ? GONE : VISIBLE);
        // An open list cancels auto-hide so it stays up until it is used. Closing a list leaves
        // the timer that onClick has just started.
        if (list.getVisibility() == VISIBLE) {
            removeCallbacks(mHideRunnable);
        }
    }

    private void scheduleHide() {
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, AUTO_HIDE_MS);
    }

    private void applyScreenMode() {
        mFullScreen.setText(mFull ? "退出全屏" : "全屏");
        // Back stays in full screen and disappears in the small screen only when the host hides
        // it.
        mBack.setVisibility(mFull || !mHideSmallBack ? VISIBLE : GONE);
        // A host that keeps its own back in the small screen keeps its own title row there too
        // (title, share, collect), so this one would only cover it.
        mTitleBar.setVisibility(mLocked || !mFull && mHideSmallBack ? GONE : VISIBLE);
        // Lock, volume and series exist only in full screen, and leaving full screen also closes
        // an open series list.
        mLock.setVisibility(mFull ? VISIBLE : GONE);
        mVolumeIcon.setVisibility(mFull ? VISIBLE : GONE);
        mVolume.setVisibility(mFull ? VISIBLE : GONE);
        mSeries.setVisibility(mFull ? VISIBLE : GONE);
        if (!mFull) {
            mSeriesList.setVisibility(GONE);
        }
    }

    private void updateCollect() {
        mCollect.setText(mCollected ? "已收藏" : "收藏");
        // The drawable goes on the left; the zeros leave the other three sides empty.
        mCollect.setCompoundDrawablesWithIntrinsicBounds(
                mCollected ? mCollectSelected : mCollectNormal, 0, 0, 0);
    }

    private void refreshSeries() {
        List<String> titles = new ArrayList<>();
        // Without a proxy or a list, the adapter gets an empty list.
        ArrayList<PlayItemBuilder> items = mProxy == null ? null : mProxy.getVideoList();
        if (items != null) {
            for (PlayItemBuilder item : items) {
                boolean downloaded = mDownloadedList != null
                        && mDownloadedList.contains(item.getSectionId());
                // An item is marked downloaded when its section id is in mDownloadedList.
                titles.add(downloaded ? item.getTitle() + "（已下载）" : item.getTitle());
            }
        }
        // The -1 has no effect here, because getView colours mCurrentIndex for the series adapter.
        mSeriesAdapter.setData(titles, -1);
    }

    /**
     * Rows of plain text; the selected row (the current definition, or the playing item in the
     * series list) is coloured.
     */
    private class TextListAdapter extends BaseAdapter {
        private List<String> mItems = new ArrayList<>();
        private int mSelected = -1;

        void setData(List<String> items, int selected) {
            mItems = items;
            mSelected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Padding of 12dp and 14sp text are set only on a new TextView, since
            // a reused one keeps them.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            view.setText(mItems.get(position));
            int selected = this == mSeriesAdapter ? mCurrentIndex : mSelected;
            // A colour set on PlayerView wins; 0 means none was set and falls back to the orange
            // resource.
            int color = PlayerView.getSelectedSectionTextColor();
            if (color == 0) {
                color = getResources().getColor(R.color.orange);
            }
            // Every row is given a colour, so a reused view never keeps the highlight from an
            // earlier position.
            view.setTextColor(position == selected ? color : getResources().getColor(R.color.white));
            return view;
        }
    }
}
