package com.valravia.player.sdk.player;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valravia.player.jni.MediaPlayer;
import com.valravia.player.jni.MediaPlayerListener;

/**
 * One decoding session of one media url on the private decoder (jni.MediaPlayer), from open to
 * release. The decoder's events arrive on the main thread at the MediaPlayerListener methods,
 * which subclasses override; the video size is kept here. Times are in milliseconds, except where
 * the listener gives seconds.
 */
public class BasePlayer implements MediaPlayerListener {

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(BasePlayer bp, int width, int height);
    }

    public interface OnRenderVideoFrameListener {
        void onRenderVideoFrame(Bitmap bitmap, Rect rect);
    }

    protected final MediaPlayer mMediaPlayer;
    private int mVideoWidth;
    private int mVideoHeight;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    /**
     * Opens the url; start() prepares it, and once onWillPlay has come, start() plays.
     */
    public BasePlayer(String url, int startPosition) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setMediaPlayerListener(this);
        mMediaPlayer.setDataSource(url, startPosition);
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public boolean start() {
        return mMediaPlayer.play();
    }

    public boolean pause() {
        return mMediaPlayer.pause();
    }

    public boolean seekTo(int position) {
        return mMediaPlayer.seekTo(position);
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPlayPos();
    }

    /**
     * Closes the media; no event reaches this session afterwards.
     */
    public void release() {
        mMediaPlayer.close();
        mMediaPlayer.onDestroy();
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onDecodeTypeChange(int type) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onUpdateSegments(int maxSegmentIndex, int subSegment) {
    }

    @Override
    public void onUpdateSegmentInfo(int type, String playUrl) {
    }

    @Override
    public void onUpdateDuration(int time) {
    }

    @Override
    public void onUpdatePlayPosition(int time) {
    }

    @Override
    public void onCatonAnalysis(String name) {
    }

    @Override
    public void onErrorReport(int code, int type) {
    }

    @Override
    public void onOpenSuccess() {
    }

    @Override
    public void onWillPlay() {
    }

    @Override
    public void onBufferingSize(int size) {
    }

    @Override
    public void onBufferingStart(boolean isSeek) {
    }

    @Override
    public void onBufferingEnd(boolean isSeek) {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }
}
