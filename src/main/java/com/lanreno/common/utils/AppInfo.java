/*
 * Reads the app's label, package name, version name and USB-host support through the package
 * manager.
 */
package com.lanreno.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the installed package says of the app.
 */
public class AppInfo {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // The lookup is for this app's own package name, with no extra flags requested.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is turned into an empty string rather than passed to the caller.
            return "";
        }
    }

    /** The device can host a USB camera. */
    public static boolean isUsbCameraSupported(Context context) {
        // Only host mode is checked; it says nothing about whether a camera is attached.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}
