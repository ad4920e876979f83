/*
 * Keeps in MMKV which projection channel is active and whether the screen counts as big. Macro and
 * screen states share one key, so setting one replaces the other and at most one of them reads as
 * on.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class MacroSwitchSettings {

    private static final int PROJECTION_MACRO_ON = 1;
    private static final int PROJECTION_SCREEN_ON = 2;
    private static final int PROJECTION_MACRO_OFF = 3;
    private static final int PROJECTION_SCREEN_OFF = 4;

    /**
     * Holds one of the four PROJECTION_ values; when unset, both isMacroOn and isScreenOn return
     * false.
     */
    private static final String KEY_CHANNEL_STATE = "com.lanreno.digilab.kv.MacroSwitchKV.channel";
    private static final String KEY_BIG_SCREEN = "com.lanreno.digilab.kv.MacroSwitchKV.big.screen";

    public static void setMacroOn() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_ON);
    }
    public static void setScreenOn() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_ON);
    }

    /**
     * Records which channel was turned off; when neither is on, the stored value is left
     * unchanged.
     */
    public static void turnOffChannel() {
        final MMKV mmkv = MMKV.defaultMMKV();
        if (isMacroOn()) {
            mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_OFF);
        } else if (isScreenOn()) {
            mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_OFF);
        }
    }

    public static boolean isMacroOn() {
        final MMKV mmkv = MMKV.defaultMMKV();
        int on = mmkv.getInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_OFF);
        return on == PROJECTION_MACRO_ON;
    }

    public static boolean isScreenOn() {
        final MMKV mmkv = MMKV.defaultMMKV();
        int on = mmkv.getInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_OFF);
        return on == PROJECTION_SCREEN_ON;
    }

    /**
     * 是否大屏
     * @param width  Android屏幕的宽像素分辨率
     * @param height 高
     */
    public static void updateBigScreen(int width, int height) {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Only the width is compared, strictly: 1280 stores true and 800 stores false.
        mmkv.putBoolean(KEY_BIG_SCREEN, width > 800);
    }

    public static boolean isBigScreen() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getBoolean(KEY_BIG_SCREEN, false);
    }
}
