/*
 * Static helpers shared across the app. createFileName builds time-stamped file names and
 * getRootDir picks the storage folder. The message and broadcast methods wrap Handler, Context and
 * LocalBroadcastManager calls. getServerAddress resolves the teacher server from a stored
 * preference or the Wi-Fi gateway.
 */
package com.lanreno.common.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanreno.common.utils.PreferenceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: file names, handler messages, broadcast receivers and the teacher server's
 * address.
 */
public class AppUtils {

    /** The preference that holds the teacher server's address. */
    public static final String KEY_SERVER_ADDRESS = "server_address";

    /** The one naming rule for saved files: [prefix_]yyyyMMdd_HHmmss_SSS.ext */
    public static String createFileName(String prefix, String extension) {
        // Locale.US keeps the digits ASCII. Two calls within the same millisecond give the same
        // name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        String name = TextUtils.isEmpty(prefix) ? time : prefix + "_" + time;
        // One leading dot is stripped, so "jpg" and ".jpg" both end in .jpg; the prefix IMG gives
        // IMG_yyyyMMdd_HHmmss_SSS.jpg. extension must not be null.
        return name + "." + extension.replaceFirst("^\\.", "");
    }

    public static String createFileName(String extension) {
        return createFileName(null, extension);
    }

    /** The folder below which the app's own files are kept. */
    public static File getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage isn't available, and internal
        // storage is used then.
        return dir != null ? dir : context.getFilesDir();
    }

    public static void sendMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendEmptyMessage(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void removeAllMessages(Handler handler) {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /** Registers for broadcasts from other apps too, such as the classroom service. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 on, the flag is passed so the receiver is exported and broadcasts from
        // other apps reach it; on older versions a context-registered receiver gets them without a
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Receives only broadcasts sent through LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The teacher server's address: the server_address preference where it is set, else the Wi-Fi
     * network's gateway, which the classroom hotspot is.
     */
    public static String getServerAddress(Context context) {
        String address = PreferenceUtils.getString(context, KEY_SERVER_ADDRESS);
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        // gateway is an int address; 0 is used when Wi-Fi or its DHCP info is missing.
        return NetworkUtils.formatIpAddress(dhcp == null ? 0 : dhcp.gateway);
    }
}
