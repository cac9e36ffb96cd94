package com.valravia.player.widget.model;

/**
 * Where an item of the play list stopped, handed to the host to keep.
 */
public class VodPlayHistory {
    /** The item's index (PlayItemBuilder.getIndex). */
    public String index;
    /** The item's section id (PlayItemBuilder.getSectionId). */
    public String section_id;
    private final String playPos;

    public VodPlayHistory(String index, String sectionId, int playPosSeconds) {
        this.index = index;
        this.section_id = sectionId;
        this.playPos = String.valueOf(playPosSeconds);
    }

    /**
     * In seconds.
     */
    public String getPlayPos() {
        return playPos;
    }
}
