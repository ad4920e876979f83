/*
 * Persists USB camera options in MMKV: a data format choice, a preview size and a capture size.
 * The data format is an int where 0 means default and 1 means alternate, and the preview size
 * falls back to 1280 by 720 until set.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class UsbPictureSettings extends PictureSettings {

    private static final String KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE = "com.lanreno.digilab.kv.UsbPictureKV"
            + ".support.max.resolution";
    private static final String KEY_CAMERA_PREVIEW_WIDTH = "com.lanreno.digilab.kv.UsbPictureKV.camera.preview.width";
    private static final String KEY_CAMERA_PREVIEW_HEIGHT = "com.lanreno.digilab.kv.UsbPictureKV"
            + ".camera.preview.height";
    private static final String KEY_CAMERA_CAPTURE_WIDTH = "com.lanreno.digilab.kv.UsbPictureKV.camera.capture.width";
    private static final String KEY_CAMERA_CAPTURE_HEIGHT = "com.lanreno.digilab.kv.UsbPictureKV.camera.capture.height";
    /**
     * Holds 0 or 1 as written by the two setters below; an unset key reads as 0.
     */
    private static final String KEY_CAMERA_DATA_FORMAT = "com.lanreno.digilab.kv.UsbPictureKV.camera.data.format";

    /**
     * Preview size used until one is stored; width and height are stored separately, so setting
     * only one keeps the other's default.
     */
    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;

    public static void setCameraDataFormatDefault() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_DATA_FORMAT, 0);
    }

    public static void setCameraDataFormatAlternate() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_DATA_FORMAT, 1);
    }

    /**
     * True when the key is unset, so the default format applies until the alternate one is chosen.
     */
    public static boolean isCameraDataFormatDefault() {
        final MMKV mmkv = MMKV.defaultMMKV();
        int dataFormat = mmkv.getInt(KEY_CAMERA_DATA_FORMAT, 0);
        return dataFormat == 0;
    }

    /**
     * Reads the same key as isCameraDataFormatDefault, so while it holds 0 or 1 exactly one of the
     * two checks is true.
     */
    public static boolean isCameraDataFormatAlternate() {
        final MMKV mmkv = MMKV.defaultMMKV();
        int dataFormat = mmkv.getInt(KEY_CAMERA_DATA_FORMAT, 0);
        return dataFormat == 1;
    }

    public static void setPreviewWidth(int width) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_PREVIEW_WIDTH, width);
    }

    public static int getPreviewWidth() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(KEY_CAMERA_PREVIEW_WIDTH, DEFAULT_PREVIEW_WIDTH);
    }

    public static void setPreviewHeight(int height) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_PREVIEW_HEIGHT, height);
    }

    public static int getPreviewHeight() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(KEY_CAMERA_PREVIEW_HEIGHT, DEFAULT_PREVIEW_HEIGHT);
    }

    /**
     * Width and height are stored under separate keys, and each setter writes only its own.
     */
    public static void setCaptureWidth(int width) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_CAPTURE_WIDTH, width);
    }

    public static void setCaptureHeight(int height) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CAMERA_CAPTURE_HEIGHT, height);
    }
}
