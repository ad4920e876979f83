package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class CameraPropertiesSettings {

    private static final String KEY_CAMERA_PROPERTY_NAME = "com.lanreno.digilab.kv.CameraPropertiesKV_name";

    public static void setCameraPropertiesName(String name) {
        MMKV.GY().putString(KEY_CAMERA_PROPERTY_NAME, name);
    }

    /**
     * Falls back to "default", the name CameraPropertyRepository refuses to delete.
     */
    public static String getCameraPropertiesName() {
        return MMKV.GY().getString(KEY_CAMERA_PROPERTY_NAME, "default");
    }

    /**
     * After this the getter returns "default" again.
     */
    public static void clear() {
        MMKV.GY().remove(KEY_CAMERA_PROPERTY_NAME);
    }
}
