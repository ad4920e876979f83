/*
 * Static device helpers added on top of AppUtils. The Wi-Fi check reads the current SSID and shows
 * a toast when Wi-Fi is off, or when the network name does not start with "lanreno" or "digilab".
 * The behavior differs by API level for short or missing SSIDs. Other helpers resolve a student
 * camera's address through ScanUtils, cancel a notification, report the active camera device's
 * address to the DigiLab API, and test screen orientation.
 */
package com.lanreno.panthera.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.util.ToastUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.panthera.R;
import com.lanreno.scan.util.ScanUtils;

public class DeviceUtils extends AppUtils {
    /**
     * 检查Wi-Fi状态并给出提示
     */
    public static void checkLanrenoWifi(Context mContext) {
        String connectionSSID;
        // Below API 21 a missing or short SSID shows no toast. On API 21 and above the same case
        // shows the Lanreno network hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager wifiManager = (WifiManager) mContext
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);

            // When Wi-Fi is not enabled, the general disconnect hint is shown and the SSID is not
            // read.
            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                ToastUtils.show(mContext, R.string.tip_disconnect_network);
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                connectionSSID = wifiInfo != null ?
                        wifiInfo.getSSID() : null;
                if (!TextUtils.isEmpty(connectionSSID)
                        && connectionSSID.length() > 6) {
                    // Index 0 is skipped because getSSID usually returns the name in double
                    // quotes. Example: "\"lanreno01\"" gives "lanreno01\"", a Lanreno network.
                    String SSID = connectionSSID.substring(1).toLowerCase();
                    // The name is lowercased before the prefix test, so "\"DigiLab-2\"" becomes
                    // "digilab-2\"" and is accepted without a toast.
                    if (SSID != null && !SSID.startsWith("lanreno")
                            && !SSID.startsWith("digilab")) {
                        ToastUtils.show(mContext, R.string.tip_disconnect_lanreno_network);
                    }
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) mContext
                    .getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);

            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                ToastUtils.show(mContext, R.string.tip_disconnect_network);
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                connectionSSID = wifiInfo != null ?
                        wifiInfo.getSSID() : null;
                // For example, "\"lab\"" has length 5, so on this path the Lanreno hint shows
                // without any prefix check.
                if (TextUtils.isEmpty(connectionSSID)
                        || connectionSSID.length() <= 6) {
                    ToastUtils.show(mContext,
                            R.string.tip_disconnect_lanreno_network);
                } else {
                    String SSID = connectionSSID.substring(1).toLowerCase();
                    if (SSID != null && !SSID.startsWith("lanreno")
                            && !SSID.startsWith("digilab")) {
                        ToastUtils.show(mContext, R.string.tip_disconnect_lanreno_network);
                    }
                }
            }
        }
    }

    /**
     * The address of the camera of student (or macro) number macroId: the scanner's rule, this
     * device's Wi-Fi address with its last part replaced by the number plus 100.
     */
    public static String getCameraIpAddress(Context context, String macroId) {
        return ScanUtils.getIpAddress(context, macroId);
    }

    /**
     * A notifyId of -1 means there is no notification to cancel. The manager lookup is
     * null-checked before use.
     */
    public static void cancelNotification(Context context, int notifyId) {
        if (notifyId == -1) {
            return;
        }

        NotificationManager nm =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            nm.cancel(notifyId);
        }
    }

    /**
     * Reports only when a camera device exists and its type code is 1. That device's IP and port
     * are passed to the DigiLab API.
     */
    public static void reportCameraIp() {
        CamDevice device = ComponentManager.getInstance()
                .getCameraDeviceApi().getCameraDevice();

        if (device != null && device.getType() == 1) {
            ComponentManager.getInstance().getDigiLabApi()
                    .reportIpAddress(device.getIp(), device.getPort());
        }
    }

    /**
     * Any orientation other than portrait, including an undefined one, returns false.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
