/*
 * Persists line width, text size and line colour for dynamic measuring in MMKV, each getter
 * falling back to a fixed value when its key was never written.
 */
package com.lanreno.panthera.settings;

import android.graphics.Color;

import com.tencent.mmkv.MMKV;

public class DynamicMeasureSettings {
    private static final String KEY_LINE_WIDTH = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.linewidth";
    private static final String KEY_TEXT_SIZE = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.textsize";
    private static final String KEY_COLOR_ID = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.colorid";

    /**
     * Width and text size are kept as strings, defaulting to 2 and 18, so callers must parse them
     * before use.
     */
    public static String getLineWidth() {
        return MMKV.defaultMMKV().getString(KEY_LINE_WIDTH, "2");
    }

    public static void setLineWidth(String lineWidth) {
        MMKV.defaultMMKV().putString(KEY_LINE_WIDTH, lineWidth);
    }

    public static String getTextSize() {
        return MMKV.defaultMMKV().getString(KEY_TEXT_SIZE, "18");
    }

    public static void setTextSize(String textSize) {
        MMKV.defaultMMKV().putString(KEY_TEXT_SIZE, textSize);
    }

    /**
     * The colour is a packed ARGB int, Color.RED when unset.
     */
    public static int getLineColor() {
        return MMKV.defaultMMKV().getInt(KEY_COLOR_ID, Color.RED);
    }

    public static void setLineColor(int lineColor) {
        MMKV.defaultMMKV().putInt(KEY_COLOR_ID, lineColor);
    }
}
