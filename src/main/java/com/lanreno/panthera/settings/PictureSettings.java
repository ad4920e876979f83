/*
 * Keeps one MMKV flag saying whether capture at maximum resolution is supported; it reads false
 * until enableMaxResolutionCapture is called, and the disable call sets it back to false.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class PictureSettings {

    private static final String KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE = "com.lanreno.digilab.kv.PictureKV"
            + ".support.max.resolution";

    public static void enableMaxResolutionCapture() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, true);
    }

    public static void disableMaxResolutionCapture() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, false);
    }


    public static boolean isMaxResolutionCaptureSupported() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, false);
    }

}
