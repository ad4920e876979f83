/*
 * Holds the single process-wide DbConfig that CalibrationApiImpl.configDatabase sets;
 * getDefaultConfig returns null until one is set, and a null config is rejected with
 * IllegalArgumentException.
 */
package com.lanreno.calibration;

import android.support.annotation.Nullable;

public class CalibrationDbConfig {

    private static DbConfig defaultConfig;
    public static final String DEFAULT_DB_NAME = "MotiCalibration.db";
    public static final int DEFAULT_DB_VERSION = 1;

    @Nullable
    public static DbConfig getDefaultConfig() {
        return defaultConfig;
    }

    public static void setDefaultConfig(DbConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        CalibrationDbConfig.defaultConfig = config;
    }
}
