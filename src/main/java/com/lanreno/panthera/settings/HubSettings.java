/*
 * Keeps an on/off hub state in MMKV through paired enable and disable calls; isHubEnabled returns
 * true when neither has ever been called, so the hub counts as enabled by default.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class HubSettings {

    public static final int MSG_HUB_STATE_CHANGED = 777;

    private static final String KEY_HUB_STATE = "com.lanreno.digilab.kv.HubKV.state";

    public static void enableHub() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_HUB_STATE, true);
    }

    public static void disableHub() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_HUB_STATE, false);
    }


    public static boolean isHubEnabled() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(KEY_HUB_STATE, true);
    }
}
