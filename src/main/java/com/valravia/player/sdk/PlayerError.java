package com.valravia.player.sdk;

/**
 * Errors of a started playback, handed to {@link PlayerMonitor#onError}.
 */
public enum PlayerError {
    INTERNAL,
    NETWORK,
    NONETWORK,
    UNKNOWN
}
