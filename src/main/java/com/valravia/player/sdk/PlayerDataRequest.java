package com.valravia.player.sdk;

import com.valravia.player.sdk.entity.AdInfo;
import com.valravia.player.sdk.entity.VideoInfo;

/**
 * Supplied by the host: the play details of an item, fetched on a worker thread (it may block);
 * null means nothing is available. The hosts have no pause adverts, so fetchPauseAdvert is not
 * asked.
 */
public interface PlayerDataRequest {
    /**
     * @param vid the item's id (PlayItemBuilder)
     */
    VideoInfo fetchPlayDetail(String vid);

    AdInfo fetchPauseAdvert(String vid);
}
