/*
 * Checks that DeviceUtils.checkLanrenoWifi shows a disconnect hint only when the phone is on Wi-Fi
 * whose name is not one of the microscope networks. The helper sets the SSID on Robolectric's
 * shadow WifiManager, runs the check, and returns whatever toast it raised.
 */
package com.lanreno.panthera.util;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanreno.panthera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns the text of the toast raised by this one check, or null if the check raised none;
     * resetting ShadowToast first keeps an earlier call's toast from being read.
     */
    private CharSequence hintOnNetwork(String ssid) {
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        // The connection info is changed through its shadow and then set back on the manager, so
        // the check reads the new SSID.
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        ShadowToast.reset();
        DeviceUtils.checkLanrenoWifi(mApp);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNetworkHintShowsOnlyOffTheMicroscopesNetworks() {
        assertEquals(mApp.getString(R.string.tip_disconnect_lanreno_network), hintOnNetwork("HomeNetwork"));
        // Both of these network names count as the microscope's own, so no hint is shown.
        assertNull(hintOnNetwork("Lanreno-05"));
        assertNull(hintOnNetwork("digilab01"));
    }
}
