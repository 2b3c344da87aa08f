package com.tortador.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi helpers.
 */
public class WiFiUtil {

    /**
     * The gateway of the Wi-Fi network, which is the drone when the phone is on its network.
     */
    public static String getRouterIP(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = manager.getDhcpInfo().gateway;
        // The gateway int holds the address low byte first, so 0x0164A8C0 reads 192.168.100.1. The
        // mask also drops the sign bits that >> copies in.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
