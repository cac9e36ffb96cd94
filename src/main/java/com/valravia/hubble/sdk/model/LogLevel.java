package com.valravia.hubble.sdk.model;

/**
 * How much the SDK logs.
 */
public enum LogLevel {
    /** 调试模式: everything is logged. */
    LEVEL_LONG,
    /** 发布模式: nothing is logged. */
    LEVEL_CLOSE
}
