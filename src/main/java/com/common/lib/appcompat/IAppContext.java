package com.common.lib.appcompat;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.broadcast.DataBroadcast;
import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;
import com.common.lib.utils.Logger;

/**
 * Base of the application context. The constructor runs the hooks in this order:
 * initSetting, initDB and init on the calling thread, then asyncInit on a worker thread. After
 * asyncInit, one task on the main thread sets {@link #initializeComplete} and sends
 * ACTION_APP_INITIALIZE_COMPLETE, so a screen sees either the flag or the broadcast.
 */
public abstract class IAppContext extends ContextWrapper {

    private static DataBroadcast broadcast;

    /**
     * Current connectivity, read by the HTTP layer.
     */
    public static NetworkState networkState;

    protected Context context;

    /**
     * Handler on the main looper.
     */
    public Handler handler;

    public volatile boolean initializeComplete;

    protected IAppContext(Context context) {
        super(context);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        broadcast = new DataBroadcast(context);
        networkState = new NetworkState(context);
        Logger.setDebug(showLog());

        initSetting();
        initDB();
        init();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    asyncInit();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initializeComplete = true;
                            getBroadcast().sendBroadcast(INotifyAction.ACTION_APP_INITIALIZE_COMPLETE,
                                    INotifyType.NOTIFY);
                        }
                    });
                }
            }
        }, "app-async-init").start();
    }

    public static DataBroadcast getBroadcast() {
        return broadcast;
    }

    protected abstract boolean showLog();

    protected abstract void initSetting();

    protected abstract void initDB();

    protected abstract void init();

    protected abstract void asyncInit();

    public abstract void release();

    /**
     * Reads the active network from ConnectivityManager on each call.
     */
    public static class NetworkState {
        public static final int NETWORK_NONE = 0;
        public static final int NETWORK_WIFI = 1;
        public static final int NETWORK_MOBILE = 2;

        private final Context context;

        public NetworkState(Context context) {
            this.context = context;
        }

        /**
         * @return 0 when offline, 1 on wifi, 2 on any other connected network
         */
        public int getNetworkType() {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        }
    }
}
