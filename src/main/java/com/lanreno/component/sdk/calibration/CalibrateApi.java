/*
 * Declares calibration operations: configuring the database, reading the current calibration,
 * adding one with its image, and opening the list and creation screens.
 */
package com.lanreno.component.sdk.calibration;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The calibration API.
 */
public interface CalibrateApi {

    void configDatabase(String dbName);

    void configDatabase(String dbName, String parentDir);

    /** The current calibration. */
    CalibrationInfo getCalibration(Context context);

    /**
     * Takes the image and its metadata together with the path to save it under.
     */
    void addCalibration(Context context, String savePath, Bitmap bitmap, CalibrationInfo calibrationInfo);

    void toCalibrationList(Context context);

    void toCreateCalibration(Context context, String filePath);
}
