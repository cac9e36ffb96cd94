package com.valravia.player.sdk.entity;

/**
 * Advert media played before (begin_url) and after (end_url) a video; empty means none.
 */
public class AdInfo {
    public String begin_url;
    public String end_url;
}
