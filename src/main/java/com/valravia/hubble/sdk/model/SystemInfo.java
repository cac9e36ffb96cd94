package com.valravia.hubble.sdk.model;

/**
 * Facts about the device, sent with every batch of events. The sizes are pixel counts.
 */
public class SystemInfo {
    public String deviceWidth;
    public String deviceHeight;
    public String version;
    public String deviceId;
    public String Operator;

    @Override
    public String toString() {
        return "SystemInfo [deviceWidth=" + deviceWidth + ", deviceHeight=" + deviceHeight
                + ", version=" + version + ", deviceId=" + deviceId + ", Operator=" + Operator + "]";
    }
}
