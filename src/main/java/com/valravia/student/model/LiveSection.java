package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One class of a live course's schedule. id is the schedule id that the replay request sends as
 * schedule_id; status 1 not started, 2 living, 3 finished.
 */
public class LiveSection implements Serializable {
    public long    id;
    public int     index;
    public String  name;
    @JSONField(name = "time_desc")
    public String  timeDesc;
    public int     status;
    @JSONField(name = "status_str")
    public String  statusStr;
    @JSONField(name = "has_playback")
    public boolean hasPlayback;
}
