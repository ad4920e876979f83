/*
 * Reads switch and clarity options from the app's default SharedPreferences rather than MMKV,
 * looking up the preferences for the given Context on each call. It only reads, and every boolean
 * option is false when its key is absent.
 */
package com.lanreno.panthera.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SwitchSettings {

    public static boolean isProjectionScreenSwitchOn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_projection_screen_switch", false);
    }

    public static int getProjectionScreenClarity(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Clarity is kept as a string and parsed here: an absent key gives 0, and a non-numeric
        // stored string makes Integer.parseInt throw NumberFormatException.
        String clarity = sharedPreferences.getString("key_projection_screen_clarity", "0");
        return Integer.parseInt(clarity);
    }

    public static boolean isScreenshotShortcutOn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_screenshot_shortcut_switch", false);
    }

    public static boolean isPushIpOn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_push_ip_switch", false);
    }

    public static boolean isLaserPointerTeachingOn(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("key_laser_pointer_teaching_switch", false);
    }
}
