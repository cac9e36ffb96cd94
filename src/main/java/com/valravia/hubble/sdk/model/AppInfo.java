package com.valravia.hubble.sdk.model;

/**
 * The app's identity, sent with every batch of events.
 */
public class AppInfo {
    public String userId;
    public String cityId;
    public String longitude;
    public String latitude;
    public String deviceId;
    public String channel;
    public String userRole;
    public String version;
    public String type;
    /**
     * 0: 线上 (production report address), any other value: 测试 (test address).
     */
    public int environment;
    public DevicePlatform devicePlatform;
}
