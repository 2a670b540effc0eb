/*
 * Classifies the active connection into a small code from ConnectivityManager's active network and
 * its mobile subtype.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 1 wifi, 2 4G, 3 2G, 4 any other mobile network, 0 no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connecting but not yet connected counts as no network, 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is checked before the subtype, which is only meaningful for mobile networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 3;
            default:
                // Everything unlisted lands here, e.g. HSPA or 5G NR gives 4.
                return 4;
        }
    }
}
