package com.valravia.player.sdk.manager.datasource;

/**
 * A local media file to play, such as a downloaded video.
 */
public class URIPlayItem {
    private final String uri;
    private final String type;
    /** How the file's bytes are scrambled; the decoder undoes it. */
    private int confusion;

    public URIPlayItem(String uri, String type) {
        this.uri = uri;
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setConfusion(int confusion) {
        this.confusion = confusion;
    }
}
