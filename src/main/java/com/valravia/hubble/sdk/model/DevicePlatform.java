package com.valravia.hubble.sdk.model;

/**
 * The kind of device the app runs on.
 */
public enum DevicePlatform {
    AndroidPhone
}
