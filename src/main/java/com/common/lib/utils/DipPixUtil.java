package com.common.lib.utils;

import android.content.Context;

/**
 * dp and sp to pixel conversion, rounded to the nearest pixel.
 */
public class DipPixUtil {

    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
