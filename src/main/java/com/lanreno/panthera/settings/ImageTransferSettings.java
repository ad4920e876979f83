/*
 * Tracks the image mirror and flip mode in MMKV, merging each requested change with the stored
 * mode.
 */
package com.lanreno.panthera.settings;

import com.tencent.mmkv.MMKV;

public class ImageTransferSettings {

    public static final int MODE_NORMAL = 70;
    public static final int MODE_MIRROR = 71;
    public static final int MODE_MIRROR_RESET = 72;
    public static final int MODE_FLIP = 73;
    public static final int MODE_FLIP_RESET = 74;
    public static final int MODE_MIRROR_FLIP = 75;

    private static final String KEY_IMAGE_TRANSFER_MODE = "com.lanreno.digilab.kv.ImageTransferKV.mode";

    /**
     * Writes and returns the merged mode. Stored mirror with a flip request, or stored flip with a
     * mirror request, gives mirror-flip; a reset of the one active axis gives normal; a reset on
     * mirror-flip keeps the other axis. For example, stored 71 with request 73 stores and returns
     * 75. When the stored mode is normal, or the pair is not one of these, the requested mode is
     * stored as given.
     */
    public static int combineMode(int mode) {
        final MMKV mmkv = MMKV.defaultMMKV();
        int readMode = mmkv.getInt(KEY_IMAGE_TRANSFER_MODE, MODE_NORMAL);
        if (readMode != MODE_NORMAL) {
            if (readMode == MODE_MIRROR && mode == MODE_FLIP
                    || readMode == MODE_FLIP && mode == MODE_MIRROR) {
                mode = MODE_MIRROR_FLIP;
            } else if (readMode == MODE_MIRROR && mode == MODE_MIRROR_RESET
                    || readMode == MODE_FLIP && mode == MODE_FLIP_RESET) {
                mode = MODE_NORMAL;
            } else if (readMode == MODE_MIRROR_FLIP && mode == MODE_FLIP_RESET) {
                mode = MODE_MIRROR;
            } else if (readMode == MODE_MIRROR_FLIP && mode == MODE_MIRROR_RESET) {
                mode = MODE_FLIP;
            }
        }
        mmkv.putInt(KEY_IMAGE_TRANSFER_MODE, mode);
        return mode;
    }

    public static int getMode() {
        final MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(KEY_IMAGE_TRANSFER_MODE, MODE_NORMAL);
    }
}
