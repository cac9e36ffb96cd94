package com.valravia.student.model;

import java.io.Serializable;

/**
 * A download task of one section. Sizes are in bytes; fileSize is 0 until the server tells it.
 */
public class VideoDownloadItem implements Serializable {
    /** Queued; starts when no other task is downloading. */
    public static final int STATE_WAIT = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_ERROR = 3;

    public long   number;
    public long   sectionId;
    public String courseTitle;
    /** The section's title. */
    public String title;
    public int    index;
    public long   downloadSize;
    public long   fileSize;
    public int    state;
}
