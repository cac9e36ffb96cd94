package com.valravia.player.sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The player SDK's process-wide state: the application context given to VideoPlayer.init and
 * whether the screen is on and unlocked.
 */
public final class AppContext {
    public static final int SCREEN_PRESENT = 1;

    private static AppContext sInstance;

    private Context mContext;
    private boolean mScreenEnable = true;
    private OnScreenStateNotifyListener mScreenListener;

    /**
     * Told when the screen is unlocked again (SCREEN_PRESENT).
     */
    public interface OnScreenStateNotifyListener {
        void onScreenStateNotify(int state);
    }

    public static synchronized AppContext getInstance() {
        if (sInstance == null) {
            sInstance = new AppContext();
        }
        return sInstance;
    }

    /**
     * Null until VideoPlayer.init has run.
     */
    public static Context getContext() {
        return getInstance().mContext;
    }

    /**
     * Called by VideoPlayer.init. The screen receiver is registered once, on the application
     * context.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mScreenReceiver, filter);
        }
    }

    public void setOnScreenStateChangedListener(OnScreenStateNotifyListener listener) {
        mScreenListener = listener;
    }

    public boolean isScreenEnable() {
        return mScreenEnable;
    }

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mScreenEnable = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
            // Only the unlock is passed on: the listener resumes playback, which must not happen
            // while the screen goes off.
            if (mScreenEnable && mScreenListener != null) {
                mScreenListener.onScreenStateNotify(SCREEN_PRESENT);
            }
        }
    };
}
