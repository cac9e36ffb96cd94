package com.valravia.player.sdk;

/**
 * Why a play item could not be loaded, handed to {@link PlayerMonitor#onLoadFail}.
 */
public enum LoadFailure {
    OTHER,
    NETWORK_FAILED,
    /** 没有拿到播放信息 */
    UNREACHED,
    PLAY_CONTROL,
    PREVIOUS_NOT_EXIST,
    NEXT_NOT_EXIST,
    NONETWORK
}
