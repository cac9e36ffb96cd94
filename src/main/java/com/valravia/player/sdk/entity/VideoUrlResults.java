package com.valravia.player.sdk.entity;

/**
 * The definitions of a video; a missing one is null. They match MediaResource.Quality FLUENCY,
 * HIGH and HD2.
 */
public class VideoUrlResults {
    public VideoUrlBean low;
    public VideoUrlBean high;
    public VideoUrlBean superHD;
}
