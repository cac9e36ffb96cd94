package com.valravia.player.sdk;

/**
 * Where the playback comes from, supplied by the host.
 */
public interface ExtraParamsListener {
    String getFrom();

    int getFromNo();
}
