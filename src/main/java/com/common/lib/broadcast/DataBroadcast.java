package com.common.lib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-process event bus over LocalBroadcastManager. An event is an action, an int category and a
 * Bundle. Receivers run on the main thread, whatever thread sent the event, and always get a
 * non-null Bundle.
 */
public class DataBroadcast {

    private static final String EXTRA_CATEGORY = "data_broadcast_category";
    private static final String EXTRA_BUNDLE = "data_broadcast_bundle";

    private final LocalBroadcastManager manager;

    public DataBroadcast(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public void sendBroadcast(String action, int category) {
        sendBroadcast(action, category, null);
    }

    public void sendBroadcast(String action, int category, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_BUNDLE, extras != null ? extras : new Bundle());
        manager.sendBroadcast(intent);
    }

    /**
     * Wraps the listener in a receiver that unpacks the category and the bundle.
     */
    public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
                listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_CATEGORY, 0),
                        bundle != null ? bundle : new Bundle());
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public interface DataBroadcasterListener {
        void onReceive(String action, int category, Bundle bundle);
    }
}
