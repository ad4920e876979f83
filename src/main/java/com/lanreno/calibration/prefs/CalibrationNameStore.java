/*
 * Stores the current calibration's name under one fixed key in the default MMKV store. The name is
 * only written here; nothing in this class reads it back.
 */
package com.lanreno.calibration.prefs;

import com.tencent.mmkv.MMKV;

/**
 * The name of the calibration last made current.
 */
public class CalibrationNameStore {

    private static final String KEY_CURRENT_NAME = "com.lanreno.calibration.kv.CalibrationKV_current_name";

    public static void setCurrentName(String name) {
        MMKV.defaultMMKV().putString(KEY_CURRENT_NAME, name);
    }
}
