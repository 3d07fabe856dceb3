/*
 * Sorts the active network into the codes listed below by checking, in order, whether it is
 * connected, whether it is Wi-Fi, and then the mobile subtype.
 */
package com.ralvario.ijkplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type for the player: 0 none, 1 wifi, 2 other, 4/5/6 mobile 2G/3G/4G.
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both give 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, gives 2.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 6;
            // Any mobile subtype not listed above gives 5, including unknown ones; UMTS, for
            // example, ends here.
            default:
                return 5;
        }
    }
}
