/*
 * Implements the CalibrateApi entry points on top of the calibration module. configDatabase stores
 * a process-wide DbConfig in CalibrationDbConfig. getCalibration and addCalibration open a
 * short-lived DAO or image store for each call and convert between the SDK's CalibrationInfo and
 * the internal CaliBeen. The two navigation methods start the list and creation screens, and the
 * instance itself keeps no state.
 */
package com.lanreno.calibration;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.db.CalibrationImageStore;
import com.lanreno.calibration.util.ActivityUtils;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.component.sdk.calibration.CalibrateApi;
import com.lanreno.component.sdk.calibration.CalibrationInfo;

import java.io.File;

public class CalibrationApiImpl implements CalibrateApi {

    @Override
    public void configDatabase(String dbName) {
        // Passing null leaves the directory unset on the builder, the same as passing an empty
        // parentDir to the two-argument form.
        configDatabase(dbName, null);
    }

    @Override
    public void configDatabase(String dbName, String parentDir) {
        DbConfig.DbConfigBuilder builder = new DbConfig.DbConfigBuilder();
        builder.name(dbName);
        // TextUtils.isEmpty treats null and an empty string alike, so either one keeps the
        // builder's own directory.
        if (!TextUtils.isEmpty(parentDir)) {
            builder.directory(new File(parentDir));
        }
        // Replaces any earlier configuration, so later readers of
        // CalibrationDbConfig.getDefaultConfig see this one.
        CalibrationDbConfig.setDefaultConfig(builder.build());
    }

    @Override
    public CalibrationInfo getCalibration(Context context) {
        CalibrationDao calibrationDao = new CalibrationDao(context);
        CaliBeen caliBeen = calibrationDao.queryCurrent();
        // The DAO is closed before the conversion, which only reads the returned bean.
        calibrationDao.close();
        // No current calibration gives null, as EmptyCalibrateApi does; callers check for it.
        return caliBeen == null ? null : toCalibrationInfo(caliBeen);
    }

    @Override
    public void addCalibration(Context context, String savePath, Bitmap bitmap, CalibrationInfo calibrationInfo) {
        CalibrationImageStore calImgStore = new CalibrationImageStore(context);
        CaliBeen caliBeen = toCaliBeen(calibrationInfo);
        // The store is closed right after the save, and savePath and bitmap are handed through as
        // given.
        calImgStore.save(savePath, bitmap, caliBeen);
        calImgStore.close();
    }

    @Override
    public void toCalibrationList(Context context) {
        ActivityUtils.start(context, CalibrationListActivity.class);
    }

    @Override
    public void toCreateCalibration(Context context, String filePath) {
        CreateCalibrationActivity.launch(context, filePath);
    }

    /**
     * Copies eight fields one by one; other CaliBeen data, such as its selection flag or length,
     * is not carried into the SDK object.
     */
    private CalibrationInfo toCalibrationInfo(CaliBeen caliBeen) {
        CalibrationInfo calibrationInfo = new CalibrationInfo();
        calibrationInfo.setHeight(caliBeen.getHeight());
        calibrationInfo.setId(caliBeen.getId());
        calibrationInfo.setName(caliBeen.getName());
        calibrationInfo.setObject(caliBeen.getObject());
        calibrationInfo.setPixX(caliBeen.getPixX());
        calibrationInfo.setPixY(caliBeen.getPixY());
        calibrationInfo.setUnit(caliBeen.getUnit());
        calibrationInfo.setWidth(caliBeen.getWidth());
        return calibrationInfo;
    }

    private CaliBeen toCaliBeen(CalibrationInfo calibrationInfo) {
        CaliBeen caliBeen = new CaliBeen();
        caliBeen.setHeight(calibrationInfo.getHeight());
        caliBeen.setId(calibrationInfo.getId());
        caliBeen.setName(calibrationInfo.getName());
        caliBeen.setObject(calibrationInfo.getObject());
        caliBeen.setPixX(calibrationInfo.getPixX());
        caliBeen.setPixY(calibrationInfo.getPixY());
        caliBeen.setUnit(calibrationInfo.getUnit());
        caliBeen.setWidth(calibrationInfo.getWidth());
        return caliBeen;
    }
}
