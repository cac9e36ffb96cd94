package com.valravia.student.utils;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded videos are kept: the app's external files folder "video", or the internal
 * files folder when no external storage is mounted.
 */
public class StorageUtil {

    private static final String VIDEO_DIR = "video";

    /**
     * The folder's path; the folder is created when missing.
     */
    public static String getSaveDirectory(Context context) {
        File dir = context.getExternalFilesDir(VIDEO_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), VIDEO_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
