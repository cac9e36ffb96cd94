package com.valravia.student.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Facts about the device, read once at start.
 */
public class DeviceInfo {

    /**
     * Screen width in pixels.
     */
    public static int WT;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WT = dm.widthPixels;
    }
}
