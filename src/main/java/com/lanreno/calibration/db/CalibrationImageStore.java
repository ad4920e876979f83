/*
 * Writes a bitmap to disk, then records its path together with the calibration's name, objective,
 * unit, size and pixel scale in the calibration_image table. The row is added only after compress
 * has succeeded, so a failed write leaves no record. Like CalibrationDao, it owns a helper that
 * close releases.
 */
package com.lanreno.calibration.db;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.lanreno.calibration.model.CaliBeen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves an image together with the calibration it was taken under: the picture goes to its path
 * (PNG for a ".png" path, else JPEG), the calibration into a row keyed by that path.
 */
public class CalibrationImageStore {

    private final CalibrationDbHelper mHelper;

    public CalibrationImageStore(Context context) {
        mHelper = new CalibrationDbHelper(context);
    }

    /** Returns the row id, or -1 when the image could not be written. */
    public long save(String savePath, Bitmap bitmap, CaliBeen caliBeen) {
        File file = new File(savePath);
        File parent = file.getParentFile();
        // A bare file name has no parent, so no folder is created for it.
        if (parent != null) {
            parent.mkdirs();
        }
        // Only the path's ending chooses the format, ignoring case: "a.PNG" is written as PNG,
        // while "a.jpg" or "a.bmp" is written as JPEG.
        Bitmap.CompressFormat format = savePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; PNG ignores the value because it is
            // lossless.
            if (!bitmap.compress(format, 100, out)) {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // The calibration's length and selected flag are not stored with the image.
        ContentValues values = new ContentValues();
        values.put("path", savePath);
        values.put("name", caliBeen.getName());
        values.put("object", caliBeen.getObject());
        values.put("unit", caliBeen.getUnit());
        values.put("width", caliBeen.getWidth());
        values.put("height", caliBeen.getHeight());
        values.put("pix_x", caliBeen.getPixX());
        values.put("pix_y", caliBeen.getPixY());
        return mHelper.getWritableDatabase().insert(CalibrationDbHelper.TABLE_IMAGE, null, values);
    }

    public void close() {
        mHelper.close();
    }
}
