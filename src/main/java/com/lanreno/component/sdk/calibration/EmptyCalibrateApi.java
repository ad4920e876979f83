/*
 * Null-object implementation that ComponentManager holds until a calibration module registers;
 * every call returns at once.
 */
package com.lanreno.component.sdk.calibration;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Default CalibrateApi: does nothing and has no calibration.
 */
public class EmptyCalibrateApi implements CalibrateApi {

    @Override
    public void configDatabase(String dbName) {
    }

    @Override
    public void configDatabase(String dbName, String parentDir) {
    }

    @Override
    public CalibrationInfo getCalibration(Context context) {
        // Callers must handle null here, since this default never has a current calibration to
        // return.
        return null;
    }

    /**
     * The bitmap is neither saved nor kept, and nothing is written to savePath.
     */
    @Override
    public void addCalibration(Context context, String savePath, Bitmap bitmap, CalibrationInfo calibrationInfo) {
    }

    @Override
    public void toCalibrationList(Context context) {
    }

    @Override
    public void toCreateCalibration(Context context, String filePath) {
    }
}
