/*
 * Writes a bitmap to a file, choosing the image format from the file name.
 */
package com.lanreno.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /** Saves the bitmap as PNG when the file's name ends in .png, else as JPEG. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // The name is lowercased first, so "photo.PNG" is PNG, while ".webp" or no extension falls
        // to JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100; PNG ignores it. Returns compress's own result, and an I/O failure,
            // including opening the file, returns false.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
