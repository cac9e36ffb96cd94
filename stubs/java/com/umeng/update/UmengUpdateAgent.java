/*
 * Stand-in for the Umeng update SDK (UmengUpdateAgent). Not the vendor's code: it records the
 * options and the update requests and checks nothing remotely; the app's own version check
 * (CommonApi.getUpdate in MainFragment) prompts for updates. Only the members the app calls exist.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean sDeltaUpdate = true;
    private static boolean sUpdateOnlyWifi = true;

    public static void setDeltaUpdate(boolean deltaUpdate) {
        sDeltaUpdate = deltaUpdate;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update requested (delta=" + sDeltaUpdate + ", onlyWifi="
                + sUpdateOnlyWifi + "): no remote check in this stand-in");
    }
}
