package com.valravia.player.sdk.entity;

/**
 * One definition of a video.
 */
public class VideoUrlBean {
    public PlayUrl play_url;
}
