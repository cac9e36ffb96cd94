package com.valravia.student.utils;

import com.valravia.student.application.AppContext;

/**
 * Which kind of video the app asks the server for, and which player plays it.
 */
public final class PlayerUtil {
    /** Video for the SDK's private decoder; the server's default. */
    public static final int VIDEO_TYPE_PRIVATE = 1;

    private PlayerUtil() {
    }

    /**
     * The player type stored in the settings, or the private decoder's type when none is stored.
     */
    public static int getVideoType() {
        int type = AppContext.getInstance().commonSetting.getPlayerType();
        return type == 0 ? VIDEO_TYPE_PRIVATE : type;
    }

    public static boolean isUsePrivatePlayer(int videoType) {
        return videoType == VIDEO_TYPE_PRIVATE;
    }
}
