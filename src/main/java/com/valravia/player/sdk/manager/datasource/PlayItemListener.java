package com.valravia.player.sdk.manager.datasource;

import com.valravia.player.sdk.entity.PlayItemBuilder;

/**
 * Told which item of the list is current.
 */
public interface PlayItemListener {
    void onPlayItemChanged(PlayItemBuilder item, int index);
}
