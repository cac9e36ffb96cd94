package com.valravia.hubble.sdk.model;

/**
 * How events are reported.
 */
public enum ReportMode {
    /**
     * 批量上报: events are stored and sent once a batch (HubbleStatisticsSDK.getReportCount()) is
     * full, or when a send is asked for.
     */
    delay
}
