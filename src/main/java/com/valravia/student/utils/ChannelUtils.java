package com.valravia.student.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The distribution channel of this build. It is the manifest meta-data "UMENG_CHANNEL", written
 * as channel, id and tag joined by "_", e.g. "Test_240001_Test240001"; the id and
 * tag may be left out.
 */
public class ChannelUtils {

    private static final String META_CHANNEL = "UMENG_CHANNEL";

    /**
     * @return the channel text of the manifest, or null when the build names none
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(META_CHANNEL);
                return channel == null ? null : channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits a channel text into channel, id and tag; null when the text is empty.
     */
    public static String[] getChannelArray(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        return channel.split("_");
    }
}
