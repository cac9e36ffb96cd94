package com.valravia.student.utils;

import android.text.TextUtils;

/**
 * Image url helpers.
 */
public class ImageUtil {

    /**
     * Asks the image server for the image at the given size in pixels by adding the "w" and "h"
     * query parameters; an empty url is returned as it is.
     */
    public static String handleImageUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "w=" + width + "&h=" + height;
    }
}
