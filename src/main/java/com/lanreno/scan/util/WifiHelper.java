/*
 * WifiHelper wraps the WifiManager obtained in bindContext. Every call checks the manager for null
 * and, when it is missing, answers false, null, an empty list or -1 instead of calling through. To
 * join a new network, buildConfig produces a WifiConfiguration with the quoting the platform
 * expects, and addNetwork registers it and enables it. A network that is already known is joined
 * by its id through enableNetwork.
 */
package com.lanreno.scan.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi calls the device scanner makes: state, the connected network, the known and the
 * scanned networks, and adding and enabling a network.
 */
public class WifiHelper {

    /** Security types for buildConfig. */
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    /**
     * Null when the system has no Wi-Fi service; replaced on each bindContext call.
     */
    private WifiManager mWifiManager;

    public WifiHelper(Context context) {
        bindContext(context);
    }

    /** Takes the Wi-Fi service from this context's application from now on. */
    public void bindContext(Context context) {
        // Taken from the application context, so the helper holds no reference to the caller's
        // Activity.
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    /** The connected network's SSID as the platform gives it (often in quotes), or null. */
    public String getSSID() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> configs = mWifiManager == null ? null : mWifiManager.getConfiguredNetworks();
        // An empty list in place of null, so callers can iterate the result without checking it.
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /**
     * A configuration for the network: TYPE_OPEN needs no password, TYPE_WEP and TYPE_WPA use the
     * one given.
     */
    public WifiConfiguration buildConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects an ASCII SSID in double quotes, so MyNet is stored as "MyNet".
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WEP) {
            // A quoted WEP key is read as ASCII text; both open and shared authentication are
            // allowed.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == TYPE_WPA) {
            // A quoted pre-shared key is read as a passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Any other type, TYPE_OPEN included, is treated as a network without key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * Adds the network and asks to join it. Returns its network id, or -1 when it was refused.
     */
    public int addNetwork(WifiConfiguration config) {
        if (mWifiManager == null) {
            return -1;
        }
        int networkId = mWifiManager.addNetwork(config);
        if (networkId != -1) {
            // Passing true asks the platform to disable the other networks, so this one is joined.
            mWifiManager.enableNetwork(networkId, true);
        }
        return networkId;
    }

    /** Asks to join a known network, leaving the others. */
    public boolean enableNetwork(int networkId) {
        return mWifiManager != null && mWifiManager.enableNetwork(networkId, true);
    }
}
