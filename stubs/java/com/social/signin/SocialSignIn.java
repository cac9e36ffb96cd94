/*
 * Stand-in for the social sign-in SDKs (WeChat, QQ, Weibo) that the bind screen uses. A real SDK
 * hands over to the provider's app, where the user agrees, and returns the user's open id and an
 * access token. There is no provider here, so this stand-in answers on the main thread at once:
 * the open id is made once per install and type and then kept, the access token is new each time.
 */
package com.social.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SocialSignIn {

    /**
     * Result of authorize; type is the type that was asked for.
     */
    public interface Callback {
        void onComplete(String type, String openId, String accessToken);
    }

    public static void authorize(Context context, final String type, final Callback callback) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("social_sign_in", Context.MODE_PRIVATE);
        String openId = prefs.getString(type, null);
        if (openId == null) {
            openId = type + "_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(type, openId).apply();
        }
        final String id = openId;
        final String token = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(type, id, token);
            }
        });
    }
}
