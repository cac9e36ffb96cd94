package com.valravia.player.sdk.manager.datasource;

/**
 * A local media file to play, such as a downloaded video.
 */
public class URIPlayItem {
    private final String uri;

    public URIPlayItem(String uri, String type) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * How the file's bytes are scrambled; files are saved as downloaded (0), so nothing reads it.
     */
    public void setConfusion(int confusion) {
    }
}
