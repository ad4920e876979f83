/*
 * getIpAddress builds a camera's address on this device's Wi-Fi subnet from a student number,
 * reading this device's own address through NetworkUtils.
 */
package com.lanreno.scan.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.util.NetworkUtils;

/**
 * The scanner's helpers: AppUtils (sendMessage and the others), and a student camera's address.
 */
public class ScanUtils extends AppUtils {

    /** A student's camera sits at this number plus the student number (student 51 at .151). */
    public static final int CAMERA_ADDRESS_OFFSET = 100;

    /**
     * The address of the camera of student number sid on the Wi-Fi network this device is on:
     * this device's address with its last part replaced, e.g. 192.168.1.23 and "51" give
     * 192.168.1.151. Null when sid is not a number.
     */
    public static String getIpAddress(Context context, String sid) {
        if (TextUtils.isEmpty(sid) || !TextUtils.isDigitsOnly(sid)) {
            return null;
        }
        String ip = NetworkUtils.getIpAddress(context);
        // Keeps everything up to and including the last dot; an address with no dot leaves an
        // empty prefix, and the result is then just the number.
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        // A digit string beyond int range makes parseInt throw.
        return prefix + (Integer.parseInt(sid) + CAMERA_ADDRESS_OFFSET);
    }
}
