package com.valravia.player.sdk;

import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.entity.VideoInfo;

/**
 * Supplied by the host: the play details of an item. Both methods are called on a worker thread
 * and may block; null means nothing is available.
 */
public interface PlayerDataRequest {
    /**
     * @param vid the item's id (PlayItemBuilder)
     */
    VideoInfo fetchPlayDetail(String vid);

    AdInfo fetchPauseAdvert(String vid);
}
