/*
 * Reads the Wi-Fi IPv4 address and turns Android's packed int into dotted text.
 */
package com.lanreno.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class NetworkUtils {

    /** This device's address on the Wi-Fi network, "0.0.0.0" when it has none. */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or missing connection info becomes 0, which formats as all zeros.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return formatIpAddress(info == null ? 0 : info.getIpAddress());
    }

    /** An IPv4 address as Android's Wi-Fi classes give it: the first byte lowest. */
    public static String formatIpAddress(int address) {
        return String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff,
                (address >> 16) & 0xff, (address >> 24) & 0xff);
    }
}
