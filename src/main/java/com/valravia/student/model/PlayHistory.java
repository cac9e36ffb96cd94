package com.valravia.student.model;

/**
 * Where the user stopped in a video course: one record per course. position and duration are in
 * seconds.
 */
public class PlayHistory {
    public long courseNumber;
    public long sectionId;
    public int  index;
    public int  position;
    public int  duration;
}
