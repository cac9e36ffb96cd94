package com.valravia.student.common.image;

import android.content.Context;

import me.add1.resource.ResourceHandler;

/**
 * Sets up image loading for the app's image views at start.
 */
public class ImageLoaderInitializer {

    /**
     * Makes sure the image handler exists; MyApplication normally builds it first, with the
     * bitmap cache, and that one is kept.
     */
    public static void initialize(Context context) {
        ResourceHandler.getInstance(context);
    }
}
