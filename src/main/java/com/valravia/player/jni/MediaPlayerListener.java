/*
 * Declares the callbacks through which a player reports preparation, video size, decode type,
 * completion, seeking, segment, duration, position, error, open and buffering events to its
 * client.
 */
package com.valravia.player.jni;

public interface MediaPlayerListener {
    /**
     * 准备完成时，此时可以播放了
     */
    public void onPrepared();

    void onVideoSizeChanged(int width, int height);
    public void onDecodeTypeChange(int type);
    /**
     * 完成播放，播放结束
     */
    public void onComplete();

    public void onSeekComplete();
    /**
     * 更新分时播放段数信息
     */
    public void onUpdateSegments(int maxSegmentIndex, int subSegment);

    /**
     * 更新片段信息
     */
    public void onUpdateSegmentInfo(int type, String playUrl);
    public void onUpdateDuration(int time);
    public void onUpdatePlayPosition(int time);
    /**
     * 播放信息上报卡顿分析
     */
    public void onCatonAnalysis(String name);
    public void onErrorReport(int code, int type);
    /**
     * 打开成功
     */
    public void onOpenSuccess();
    /**
     * 开始打开
     */
    public void onWillPlay();

    void onBufferingSize(int size);
    /**
     * The isSeek flag is passed unchanged to the matching onBufferingEnd call, so a listener can
     * pair the start and end events.
     */
    void onBufferingStart(boolean isSeek);
    void onBufferingEnd(boolean isSeek);
    void onBufferingUpdate(int percent);

}
