package com.common.lib.common;

/**
 * Marker for classes that hold broadcast action names. The library's own actions are listed here.
 */
public interface INotifyAction {
    /**
     * Sent once with category {@link INotifyType#NOTIFY} when the application context has finished
     * initialising.
     */
    String ACTION_APP_INITIALIZE_COMPLETE = "ACTION_APP_INITIALIZE_COMPLETE";
}
