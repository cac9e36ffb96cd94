package com.valravia.player.widget.model;

/**
 * Which screen hosts the player; sent with the player statistics.
 */
public enum StemFrom {
    VideoCourse("video_course"),
    OfflineVideo("offline_video"),
    Playback("playback");

    private final String value;

    StemFrom(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
