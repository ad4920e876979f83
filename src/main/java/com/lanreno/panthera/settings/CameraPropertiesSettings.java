/*
 * Keeps in MMKV the name of the camera settings entry in use; when none is stored, or after clear,
 * the getter returns default, the same name CameraPropertyRepository gives its protected entry.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class CameraPropertiesSettings {

    private static final String KEY_CAMERA_PROPERTY_NAME = "com.lanreno.digilab.kv.CameraPropertiesKV_name";

    public static void setCameraPropertiesName(String name) {
        MMKV.defaultMMKV().putString(KEY_CAMERA_PROPERTY_NAME, name);
    }

    public static String getCameraPropertiesName() {
        return MMKV.defaultMMKV().getString(KEY_CAMERA_PROPERTY_NAME, "default");
    }

    public static void clear() {
        MMKV.defaultMMKV().remove(KEY_CAMERA_PROPERTY_NAME);
    }
}
