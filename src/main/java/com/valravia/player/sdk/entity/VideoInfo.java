package com.valravia.player.sdk.entity;

import com.valravia.player.sdk.manager.datasource.URIPlayItem;

/**
 * Play details of one item, as the host's PlayerDataRequest returns them.
 */
public class VideoInfo {
    public int code;
    public int proxy;
    public int videoType;
    /** Length in seconds, as the server gives it. */
    public int totalseconds;
    public String videoid;
    public VideoUrlResults media;
    public AdInfo ads;
    /** A local file to play instead of the media urls (an offline copy). */
    public URIPlayItem uriPlayItem;

    /**
     * An audio language of a video. The videos served here carry one language, so none is listed.
     */
    public static class LanguageBean {
    }
}
