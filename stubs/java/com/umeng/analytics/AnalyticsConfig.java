/*
 * Stand-in for the Umeng analytics configuration (AnalyticsConfig). Not the vendor's code: it keeps
 * the channel the app sets and reports nothing. Only the members the app calls exist.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
    }
}
