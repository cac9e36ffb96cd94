package com.valravia.player.widget.layout;

import com.valravia.player.widget.model.VodPlayHistory;

/**
 * The host's answers to the player's buttons and events.
 */
public interface PlayerControllerClickListener {
    void onBack();

    void onShare();

    void onCollect(boolean isCollected);

    void onClickPlay();

    /**
     * An item of the list was chosen (series list, previous, next); the host plays it.
     */
    void onIndex(int index);

    /**
     * The stopped item's position, to keep as play history.
     */
    void onPlayHistoryPos(VodPlayHistory history);

    void onPlayHistory(int position);

    void onStatisticsEvent(String event);

    void onHubbleEvent();

    void onHubbleClickEvent();
}
