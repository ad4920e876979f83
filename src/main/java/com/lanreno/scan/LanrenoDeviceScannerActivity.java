/*
 * Scans a device QR code and turns it into a device name, IP and port, which are returned to the
 * caller with RESULT_OK. The decoded text is read either as JSON holding ssid, device, ip and
 * port, or as a bare network name. checkNetworkState then compares that name with the current
 * Wi-Fi and may start adding or enabling the network, retried once a second through
 * ActivityHandler. A network callback registered in onResume watches for the phone joining that
 * network, and an AutoFinder broadcast receiver reports devices found by a search or a timeout.
 * Failures end in a dialog that cancels the screen.
 */
package com.lanreno.scan;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.flyco.dialog.d.b_2;
import com.lanreno.common.util.AppUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.scan.util.ScanUtils;
import com.lanreno.scan.util.WifiHelper;
import com.lanreno.panthera.widget.LoadingDialog;
import com.lanreno.scan.permission.PermissionActivity;
import com.lanreno.scan.permission.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Use this activity to scan device QRCode.
 */
public class LanrenoDeviceScannerActivity extends QRCodeScannerActivity {
    /**
     * Result extra keys that returnResult fills for the activity that started this one for a
     * result.
     */
    public static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_DEVICE_IP = "DEVICE_IP";
    public static final String EXTRA_DEVICE_PORT = "DEVICE_PORT";

    /**
     * Handler message codes; where used, arg1 carries a network id, arg2 the attempt just made and
     * obj the target network name.
     */
    private static final int MSG_TIMEOUT = 111;
    private static final int MSG_ADD_NETWORK = 112;
    private static final int MSG_ENABLE_NETWORK = 113;
    private static final int MSG_UNABLE_TO_CONNECT_NETWORK = 114;
    private static final int MSG_WIFI_DISABLED = 110;
    /**
     * An add or enable attempt is made 10 times in all, one DELAY_RECONNECT_NETWORK apart, before
     * the unable-to-connect dialog appears.
     */
    private static final int TRY_TIMES = 10;
    private static final int DELAY_RECONNECT_NETWORK = 1000;// ms.
    private static final String[] REQUEST_PERMISSION = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int REQUEST_CODE_LOCATION = 1234;
    private PermissionChecker mCheckPermission = null;
    /**
     * Target network and device data from the last scan. ssid is also matched by the network
     * callback and the device receiver, and both error dialogs show it.
     */
    private String ssid = null;
    private String deviceName = null;
    private String ip = null;
    private int port = AutoFinderApiImpl.DEVICE_PORT;

    private LoadingDialog mLoadingDialog = null;
    private Handler mHandler = null;
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * Holds the activity weakly so delayed retry messages do not keep a closed screen alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<Activity> activityRef = null;

        private ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LanrenoDeviceScannerActivity activity = (LanrenoDeviceScannerActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case MSG_WIFI_DISABLED:
            case MSG_TIMEOUT:
                activity.showNoDeviceFound();
                break;
            case MSG_ADD_NETWORK:
                // arg2 holds the attempt just made, so the next one is one higher; for example,
                // the first add is attempt 0 and the retry posted after it runs as attempt 1.
                activity.retryWifiConnect((String) msg.obj, msg.arg2 + 1);
                break;
            case MSG_UNABLE_TO_CONNECT_NETWORK:
                activity.showUnableToConnect();
                break;
            case MSG_ENABLE_NETWORK:
                activity.retryEnableNetwork(msg.arg1, msg.arg2 + 1);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckPermission = new PermissionChecker(this);
        mHandler = new LanrenoDeviceScannerActivity.ActivityHandler(this);
        mLoadingDialog = new LoadingDialog(this);
        // The user cannot dismiss this dialog; hideLoading closes it on pause, on joining the
        // target network, or before an error dialog.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, because the user may come back from the location settings
        // opened by showLocationDialog.
        checkLocationPermission();
        // A new callback is requested on every resume, and released in onPause. It fires for any
        // network that becomes available, not only Wi-Fi.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkRequest request = new NetworkRequest.Builder().build();
            connManager.requestNetwork(request, mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // Reacts only when a scanned name exists and the current Wi-Fi, with
                        // quotes stripped, equals it; any other network becoming available is
                        // ignored.
                        if (!TextUtils.isEmpty(ssid) && wifiInfo != null && TextUtils.equals(ssid, stripQuotes(wifiInfo.getSSID()))) {
                            // Clears pending retries and timeouts, so no further add or enable
                            // attempt and no error dialog follows a successful join.
                            mHandler.removeCallbacksAndMessages(null);
                            hideLoading();
                            // Name and IP come from a JSON code; without them, the bare-name path
                            // builds the result through connectDevice.
                            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ip)) {
                                onNetworkConnected();
                            } else {
                                connectDevice("51", AutoFinderApiImpl.DEVICE_PORT);
                            }
                        }
                    }
                }
            });
        }
        // Register the AutoFinder Broadcast Receiver.
        String actionName = ComponentManager.getInstance().getAutoFinderApi().getSearchFilter();
        IntentFilter intentFilter = new IntentFilter(actionName);
        // The receiver is unregistered in onPause, so search results are taken only while the
        // screen is in the foreground.
        AppUtils.registerReceiver(this, mAutoFinderReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideLoading();
        // Pending handler retries are not removed here; they keep running until onDestroy.
        ComponentManager.getInstance().getAutoFinderApi().stopSearching();
        AppUtils.unregisterReceiver(this, mAutoFinderReceiver);
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null && mNetworkCallback != null) {
            connManager.unregisterNetworkCallback(mNetworkCallback);
            // Cleared so that a later pause without a new resume does not unregister the same
            // callback twice.
            mNetworkCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending delayed retry and timeout messages before the activity goes away.
        mHandler.removeCallbacksAndMessages(null);
        ComponentManager.getInstance().getAutoFinderApi().abortSearching();
        super.onDestroy();
    }

    @Override
    protected void onQrCodeDecoded(String result) {
        handleScanResult(result);
    }

    protected void returnResult(String name, String ip, int port) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DEVICE_NAME, name);
        data.putExtra(EXTRA_DEVICE_IP, ip);
        data.putExtra(EXTRA_DEVICE_PORT, port);
        // Hands the result to the caller and closes the scanner.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * QR Code Format: JSON object with device, ip, ssid and port; otherwise the
     * raw ssid.
     */
    private void handleScanResult(String rawSsid) {
        // Try to parse the result as JSON device info.
        try {
            JSONObject json = new JSONObject(rawSsid);
            // getString and getInt throw JSONException when any of the four keys is missing or
            // port is not a number, which sends the text down the bare-name path.
            parseDeviceInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Fallback to raw ssid.
            handleRawSsid(rawSsid);
        }
    }

    private void parseDeviceInfo(JSONObject json) throws JSONException {
        this.ssid = json.getString("ssid");
        this.deviceName = json.getString("device");
        this.ip = json.getString("ip");
        this.port = json.getInt("port");
        int status = checkNetworkState(ssid);
        // An unknown state (an empty name, or a network not in range) and disabled Wi-Fi both show
        // the no-device dialog through the handler. States 1 and 2 mean an add or enable attempt
        // is already running, so the screen waits for the network callback.
        if (status == -1 || status == 3) {
            mHandler.sendEmptyMessage(MSG_WIFI_DISABLED);
            return;
        }
        if (status == 0) {
            // Already on the target network, so the result can be returned at once.
            onNetworkConnected();
        } else {
            showLoading();
        }
    }

    private void handleRawSsid(String rawSsid) {
        this.ssid = rawSsid;
        int status = checkNetworkState(this.ssid);// May start connecting
                                                  // to the wifi.
        if (status == -1) {
            // The network is not in range, so an AutoFinder search is started with 15; found
            // devices and its timeout come back through mAutoFinderReceiver.
            showLoading();
            ComponentManager.getInstance().getAutoFinderApi().startSearching(15);
        } else if (status == 0) {
            // Already on the network, so the result is built directly without a search.
            connectDevice("51", AutoFinderApiImpl.DEVICE_PORT);
        } else if (status == 3) {
            mHandler.sendEmptyMessage(MSG_WIFI_DISABLED);
        } else {
            showLoading();
        }
    }

    /**
     * Check the network state.
     * 
     * @param targetSsid
     * @return -1: Unknown; 0: Connected; 1: Configuring; 2: Configured; 3:
     *         Disabled;
     */
    private int checkNetworkState(String targetSsid) {
        // Example: with target Lab, Wi-Fi on Home, and Lab in the scan results but not saved, the
        // state becomes 1, a WPA configuration is added, the retry loop starts, and 1 is returned.
        int state = -1;
        if (!TextUtils.isEmpty(targetSsid)) {
            WifiHelper wifiHelper = new WifiHelper(this);
            // Checked before the connection, so disabled Wi-Fi gives 3 for any non-empty name.
            if (!wifiHelper.isWifiEnabled()) {
                return 3;// Disabled
            }
            wifiHelper.bindContext(this);

            // SSIDs from the system may be wrapped in double quotes, so every comparison here
            // strips them first.
            String connectedSsid = stripQuotes(wifiHelper.getSSID());
            if (TextUtils.equals(targetSsid, connectedSsid)) {
                state = 0;// Connected
            } else {
                List<WifiConfiguration> configs = wifiHelper.getConfiguredNetworks();
                List<ScanResult> scanResults = wifiHelper.getScanResults();
                state = -1;
                for (ScanResult result : scanResults) {
                    if (TextUtils.equals(targetSsid, stripQuotes(result.SSID))) {
                        state = 1;// Can be scanned, but not connected.
                        break;
                    }
                }
                if (state == 1) {
                    // A saved configuration is enabled only when its network is visible; a network
                    // that is saved but absent from the scan results stays -1.
                    for (WifiConfiguration wifiConfiguration : configs) {
                        if (TextUtils.equals(targetSsid, stripQuotes(wifiConfiguration.SSID))) {
                            state = 2;// Configured.
                            enableWifiNetwork(wifiHelper, wifiConfiguration.networkId, 0);
                            return state;
                        }
                    }
                    // Visible but not saved: a new WPA configuration is added and the add retries
                    // begin.
                    addWifiNetwork(wifiHelper, targetSsid, 0);
                }
            }
        }
        return state;
    }

    private void onNetworkConnected() {
        // A code whose device name equals its network name is handled like a bare name:
        // connectDevice with sid "51" and the default port.
        if (TextUtils.equals(ssid, deviceName)) {
            connectDevice("51", AutoFinderApiImpl.DEVICE_PORT);
        } else {
            returnResult(deviceName, ip, port);
        }
    }

    private void connectDevice(String sid, int port) {
        // Example: sid "07" gives the name Stu07; ScanUtils derives the IP from the same sid.
        String deviceName = String.format("Stu%s", sid);
        String ip = ScanUtils.getIpAddress(this, sid);
        returnResult(deviceName, ip, port);
    }

    /*
     * Retry connecting wifi's ssid.
     */
    private void retryWifiConnect(String targetSsid, int times) {
        // times counts the attempts already made. The network is added at attempts 0 to 9, about a
        // second apart, and the message for attempt 10 shows the unable-to-connect dialog.
        if (times < TRY_TIMES) {
            WifiHelper wifiHelper = new WifiHelper(this);
            addWifiNetwork(wifiHelper, targetSsid, times);
        } else {
            ScanUtils.sendMessage(mHandler, MSG_UNABLE_TO_CONNECT_NETWORK);
        }
    }

    private void addWifiNetwork(WifiHelper wifiHelper, String targetSsid, int times) {
        // Builds a WPA configuration with a fixed passphrase and adds it on every attempt, then
        // schedules the next retry one DELAY_RECONNECT_NETWORK later.
        WifiConfiguration config = wifiHelper.buildConfig(targetSsid, "12345678",
                WifiHelper.TYPE_WPA);
        wifiHelper.addNetwork(config);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ADD_NETWORK;
        msg.obj = targetSsid;
        msg.arg2 = times;
        mHandler.sendMessageDelayed(msg, DELAY_RECONNECT_NETWORK);
    }

    private void retryEnableNetwork(int networkId, int times) {
        // Same counting as retryWifiConnect, but re-enables a saved network by its id.
        if (times < TRY_TIMES) {
            WifiHelper wifiHelper = new WifiHelper(this);
            enableWifiNetwork(wifiHelper, networkId, times);
        } else {
            ScanUtils.sendMessage(mHandler, MSG_UNABLE_TO_CONNECT_NETWORK);
        }
    }

    private void enableWifiNetwork(WifiHelper wifiHelper, int networkId, int times) {
        wifiHelper.enableNetwork(networkId);
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_ENABLE_NETWORK;
        // The id travels with the message, so each retry enables the same network again.
        msg.arg1 = networkId;
        msg.arg2 = times;
        mHandler.sendMessageDelayed(msg, DELAY_RECONNECT_NETWORK);
    }

    private String stripQuotes(String str) {
        // Removes every double quote, so "\"Lab\"" becomes Lab; null or empty input is returned
        // unchanged.
        return !TextUtils.isEmpty(str) ? str.replace("\"", "") : str;
    }

    private void checkLocationPermission() {
        // Ignore if less than M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; if it is off, the user is asked to turn location on
        // before any permission request.
        boolean locationAvailable = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationAvailable) {
            showLocationDialog();
        } else {
            if (mCheckPermission != null && mCheckPermission.shouldRequest(REQUEST_PERMISSION)) {
                // Request code 3 sends a denial to the base class's onActivityResult, which
                // finishes the screen.
                PermissionActivity.requestPermission(this, 3,
                        REQUEST_PERMISSION);
            }
        }
    }

    private void showLocationDialog() {
        final b_2 dialog = new b_2(this);
        dialog.y(getString(R.string.tip_start_location_service))
                .show();
        // Of the two callbacks, one closes the dialog and the scanner; the other opens the
        // location settings, and onResume runs the check again when the user returns.
        dialog.a(new com.flyco.dialog.b.a() {
            @Override
            public void gE() {
                dialog.dismiss();
                finish();
            }
        }, new com.flyco.dialog.b.a() {
            @Override
            public void gE() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
    }

    private void showErrorDialog(String title, String content) {
        // Handler messages can arrive while the screen is closing, so the dialog is shown only
        // while the activity is still alive.
        if (!isFinishing() && !isDestroyed()) {
            hideLoading();
            final b_2 dialog = new b_2(this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            String[] titles = {getString(R.string.cancel), getString(R.string.go)};
            dialog.x(title).y(content)
                    .c(titles)
                    .c(new int[] {
                            ContextCompat.getColor(this, R.color.colorAccent),
                            ContextCompat.getColor(this, R.color.colorAccent)})
                    .d(0.5f)
                    .show();

            // Both choices cancel the scan result and finish; one of them first opens the Wi-Fi
            // settings so the user can join the network by hand.
            dialog.a(new com.flyco.dialog.b.a() {
                @Override
                public void gE() {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, new com.flyco.dialog.b.a() {
                @Override
                public void gE() {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    private void showNoDeviceFound() {
        // The format string is filled with the scanned network name.
        String content = String.format(getString(R.string.the_same_lan), this.ssid);
        showErrorDialog(getString(R.string.no_device_found), content);
    }

    private void showUnableToConnect() {
        String content = String.format(getString(R.string.join_lan_manually), this.ssid);
        showErrorDialog(getString(R.string.unable_to_connect), content);
    }

    private void onDeviceFound(String name, String sid, int port) {
        // A reported device is accepted only when its name contains the scanned network name; for
        // example, ssid Lab matches Lab-A but not Home.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(ssid) && name.contains(ssid)) {
            connectDevice(sid, port);
        }
    }

    private void showLoading() {
        // Both loading helpers check the showing state, so they can be called repeatedly.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private BroadcastReceiver mAutoFinderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing TIMEOUT extra defaults to 1 and counts as a timeout; only values below 1
            // carry a found device.
            int timeout = intent.getIntExtra("TIMEOUT", 1);
            if (timeout < 1) {
                String deviceName = intent.getStringExtra("DEVICE_NAME");
                String sid = intent.getStringExtra("DEVICE_NO");
                int port = intent.getIntExtra("DEVICE_PORT", AutoFinderApiImpl.DEVICE_PORT);
                onDeviceFound(deviceName, sid, port);
            } else {
                ScanUtils.sendMessage(mHandler, MSG_TIMEOUT);
            }
        }
    };
}
