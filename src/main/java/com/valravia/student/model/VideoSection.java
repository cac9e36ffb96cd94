package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One video of a video course (an element of video_items). payStatus 2 is charged, 3 is a trial.
 * index is the section's own index, which the catalog and the player look sections up by.
 */
public class VideoSection implements Serializable {
    @JSONField(name = "section_id")
    public long   sectionId;
    public long   number;
    public String title;
    @JSONField(name = "pay_status")
    public int    payStatus;
    public int    index;
}
