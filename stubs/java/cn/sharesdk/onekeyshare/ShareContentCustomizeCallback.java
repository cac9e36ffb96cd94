/*
 * Stand-in for ShareSDK's OnekeyShare callback (vendor SDK): lets the app fill the parameters
 * of each platform before it shares.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
