/*
 * Converts NV21 to ARGB in integer arithmetic. For each pixel it takes Y and the V,U pair of its
 * 2x2 block, applies coefficients scaled by 1024, and lets clamp shift the results back to 0..255.
 */
package com.lanreno.common.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns an NV21 frame (a full Y plane, then V and U interleaved for each 2x2 block) into an ARGB
 * bitmap of the same size.
 */
public class Nv21ToBitmap {

    private int[] mPixels = null;

    public Nv21ToBitmap(Context context) {
    }

    /**
     * Null when the data is shorter than width * height * 3 / 2 or a size is not positive.
     */
    public Bitmap convert(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        // The pixel array is reused while the size stays the same and reallocated when the size
        // changes.
        if (mPixels == null || mPixels.length != width * height) {
            mPixels = new int[width * height];
        }
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // Each chroma row serves two image rows: rows 0 and 1 both use the first row after the
            // Y plane.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                // x & ~1 rounds down to the start of the pair, so x 5 uses bytes 4 and 5, V first.
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                // Example: Y 235 with neutral chroma gives luma 219 and c 261048; clamp then gives
                // 261048 >> 10 = 254 for all three channels.
                int c = 1192 * luma;
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                mPixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(mPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        value >>= 10;
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
