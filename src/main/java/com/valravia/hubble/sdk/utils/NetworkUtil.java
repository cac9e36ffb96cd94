/*
 * Every check reads the active network through HubbleStatisticsSDK.getContext(), so with no
 * context the device counts as offline. isReportable adds the restriction: getReportType maps the
 * active network to one Network flag, and that flag must be among those set by setNetworkType. The
 * receiver is kept in static fields together with the context it was registered on, so that a
 * later unregister can remove it. Registering again replaces the previous receiver.
 */
package com.valravia.hubble.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;

/**
 * Connectivity for reporting: whether the device is online, whether the current network may be
 * used (see {@link HubbleStatisticsSDK.Network}), and a listener for connectivity changes.
 */
public class NetworkUtil {

    public interface OnNetworkStateChange {
        void onNetworkStateChange();
    }

    private static Context registeredContext;
    private static BroadcastReceiver receiver;
    private static boolean restrictNetwork;
    /**
     * With this default and no restriction, any connected network is reportable.
     */
    private static int networkType = HubbleStatisticsSDK.Network.REPORT_ALL;

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Online, and when reporting is restricted, on one of the networks set by setNetworkType.
     */
    public static boolean isReportable() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // With networkType REPORT_WIFI | REPORT_4G, an LTE connection maps to REPORT_4G and the
        // AND is non-zero, so it passes; this relies on the flags being distinct bits.
        return !restrictNetwork || (networkType & getReportType(info)) != 0;
    }

    /**
     * Calls the listener on the main thread at each connectivity change; a listener registered
     * before is removed.
     */
    public static synchronized void registerNetworkReceiver(final OnNetworkStateChange listener) {
        // Removing the old receiver first keeps at most one registered.
        unregisterNetworkReceiver();
        Context context = HubbleStatisticsSDK.getContext();
        if (context == null) {
            return;
        }
        // Registering on the application context keeps the receiver from holding an activity.
        registeredContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This runs on the main thread, since no handler is given to registerReceiver.
                listener.onNetworkStateChange();
            }
        };
        registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetworkReceiver() {
        if (receiver != null) {
            // Unregistering must use the same context the receiver was registered on.
            registeredContext.unregisterReceiver(receiver);
            receiver = null;
            registeredContext = null;
        }
    }

    public static void setRestrictNetwork(boolean isRestrict) {
        restrictNetwork = isRestrict;
    }

    /**
     * @param type HubbleStatisticsSDK.Network flags, OR-ed together
     */
    public static void setNetworkType(int type) {
        networkType = type;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        Context context = HubbleStatisticsSDK.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static int getReportType(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return HubbleStatisticsSDK.Network.REPORT_WIFI;
        }
        // Any network other than Wi-Fi is sorted by subtype; a subtype not listed here, such as an
        // unknown one, counts as REPORT_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return HubbleStatisticsSDK.Network.REPORT_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return HubbleStatisticsSDK.Network.REPORT_4G;
            default:
                return HubbleStatisticsSDK.Network.REPORT_3G;
        }
    }
}
