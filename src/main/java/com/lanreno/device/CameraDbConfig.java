/*
 * Process-wide holder for the camera database configuration, null until setDefaultConfig stores
 * one; null arguments are rejected with IllegalArgumentException.
 */
package com.lanreno.device;

import android.support.annotation.Nullable;

public class CameraDbConfig {

    /**
     * Returns null until setDefaultConfig has been called, so callers must handle that case.
     */
    @Nullable
    public static CameraDbConfiguration getDefaultConfig() {
        return defaultConfig;
    }

    public static void setDefaultConfig(CameraDbConfiguration defaultConfig) {

        if(defaultConfig==null){
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }

        CameraDbConfig.defaultConfig = defaultConfig;
    }

    private static CameraDbConfiguration defaultConfig = null;

    public static final int DEFAULT_DB_VERSION = 1;
    public static final String DEFAULT_DB_NAME = "CameraDevices.db";

}
