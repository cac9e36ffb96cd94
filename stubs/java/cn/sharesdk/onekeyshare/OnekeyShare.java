/*
 * Stand-in for ShareSDK's OnekeyShare panel (vendor SDK; the real one shows a grid of platforms
 * and hands the content to each platform's app or server). Here show() prepares the share of
 * every platform through the app's customisation callback, logs what each would send (no remote
 * call is made) and then runs the app's own entry, e.g. "复制链接".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private static final String[] PLATFORMS = {"WechatMoments", "Wechat", "SinaWeibo", "QQ", "QZone"};

    private boolean mSilent;
    private boolean mDisableSSO;
    private ShareContentCustomizeCallback mCallback;
    private View.OnClickListener mCustomerListener;

    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
                                View.OnClickListener listener) {
        mCustomerListener = listener;
    }

    public void show(Context context) {
        for (String name : PLATFORMS) {
            Platform.ShareParams params = new Platform.ShareParams();
            if (mCallback != null) {
                mCallback.onShare(new Platform(name), params);
            }
            Log.i("OnekeyShare", name + " title=" + params.title + " text=" + params.text + " url="
                    + params.url + " titleUrl=" + params.titleUrl + " image=" + params.imageUrl);
        }
        if (mCustomerListener != null) {
            mCustomerListener.onClick(new View(context));
        }
    }
}
