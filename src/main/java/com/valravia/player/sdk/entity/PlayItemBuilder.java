/*
 * Holds one play-list entry. Each setter returns the same object, so calls chain. VideoPlayer
 * reads the start position when playing, and the section id and index when saving history.
 */
package com.valravia.player.sdk.entity;

/**
 * One entry of the play list. The id is handed to PlayerDataRequest.fetchPlayDetail.
 */
public class PlayItemBuilder {
    private final String id;
    /**
     * Seconds; playIndex multiplies by 1000 and starts here only when no history position is set,
     * so 90 gives 90000 ms.
     */
    private int startPosition;
    private String title;
    private String number;
    private String sectionId;
    private String payStatus;
    /**
     * A string, passed as is with sectionId into the VodPlayHistory that VideoPlayer saves at a
     * stop.
     */
    private String index;

    public PlayItemBuilder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @param startPosition seconds
     */
    public PlayItemBuilder setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public PlayItemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PlayItemBuilder setNumber(String number) {
        this.number = number;
        return this;
    }

    public PlayItemBuilder setSectionId(String sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    public String getSectionId() {
        return sectionId;
    }

    public PlayItemBuilder setPayStatus(String payStatus) {
        this.payStatus = payStatus;
        return this;
    }

    public PlayItemBuilder setIndex(String index) {
        this.index = index;
        return this;
    }

    public String getIndex() {
        return index;
    }
}
