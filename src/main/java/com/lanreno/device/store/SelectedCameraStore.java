/*
 * Stores the selection as two ints in MMKV's default instance, which persists across restarts and
 * needs no Context here.
 */
package com.lanreno.device.store;

import com.tencent.mmkv.MMKV;

/**
 * The camera device chosen as current, kept in MMKV by its database id and type. -1 means none.
 */
public class SelectedCameraStore {

    private static final String KEY_SELECTED_ID = "com.lanreno.device.selected_id";
    private static final String KEY_SELECTED_TYPE = "com.lanreno.device.selected_type";

    public static int getSelectedId() {
        // -1 comes back when nothing was stored, including after clear.
        return MMKV.defaultMMKV().getInt(KEY_SELECTED_ID, -1);
    }

    public static void setSelectedId(int id) {
        MMKV.defaultMMKV().putInt(KEY_SELECTED_ID, id);
    }

    public static void setSelectedType(int type) {
        MMKV.defaultMMKV().putInt(KEY_SELECTED_TYPE, type);
    }

    /**
     * Both keys are removed, so getSelectedId falls back to -1.
     */
    public static void clear() {
        MMKV.defaultMMKV().remove(KEY_SELECTED_ID);
        MMKV.defaultMMKV().remove(KEY_SELECTED_TYPE);
    }
}
