/*
 * Stand-in for the ShareSDK framework entry point (vendor SDK, not served by a package
 * registry). Sharing itself reaches no remote service here; see OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }
}
