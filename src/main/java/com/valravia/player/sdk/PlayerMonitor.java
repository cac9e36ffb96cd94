package com.valravia.player.sdk;

import com.valravia.player.sdk.entity.PlayItemBuilder;

/**
 * Playback events of {@link VideoPlayer}, all delivered on the main thread. Positions and
 * durations are in milliseconds.
 */
public interface PlayerMonitor {
    void onPreparing();

    void onPrepared();

    /**
     * The current item's media is closed, by a stop or at its end; after its end onPlayOver or
     * onComplete follows.
     */
    void onStop();

    /**
     * The last item of the list has played to its end.
     */
    void onComplete();

    /**
     * @param type 0 buffering starts, 2 buffering ends
     */
    void onBuffering(int type, boolean isSystemPlayer, int percent);

    void onBufferingSize(int speed);

    void onPlay();

    void onVideoClick();

    void onStartLoading();

    void onLoadSuccess();

    void onLoadFail(LoadFailure failure, int code, String message);

    void onError(PlayerError error);

    void onPause();

    void onPausedAdvertShown();

    void onPlayItemChanged(PlayItemBuilder current, int index);

    void onProgressUpdated(int progress, int duration);

    void onDefinitionChanged();

    void onPreviousNextStateChange(boolean hasPrevious, boolean hasNext);

    void onSkipHeader();

    void onSkipTail();

    void onDecodeChanged(boolean isHardware, int result, int errorCode);

    void onDismissPauseAdvert();

    /**
     * An item that has a next one in the list has played to its end; the host decides what plays
     * next.
     */
    void onPlayOver(PlayItemBuilder lastItem);

    void onShowPauseAdvert();
}
