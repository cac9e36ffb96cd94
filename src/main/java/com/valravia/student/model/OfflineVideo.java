package com.valravia.student.model;

import java.io.Serializable;

/**
 * A downloaded section: its file and the course it belongs to. confusion tells the player how the
 * file's bytes are scrambled; files are saved as downloaded, so it is 0.
 */
public class OfflineVideo implements Serializable {
    public long   sectionId;
    public long   number;
    public String courseTitle;
    public String title;
    public int    index;
    public String savePath;
    public long   fileSize;
    public int    confusion;
}
