/*
 * Holds an immutable database file name and optional folder, built only through DbConfigBuilder.
 * The builder starts from CalibrationDbConfig.DEFAULT_DB_NAME and no folder. CalibrationDbHelper
 * turns the config into the path it opens.
 */
package com.lanreno.calibration;

import java.io.File;

/**
 * Names the calibration database: its file name and, optionally, the folder it lives in (null
 * means the app's own database folder).
 */
public class DbConfig {

    private final String name;
    private final File directory;

    /**
     * The constructor is private, so instances come only from DbConfigBuilder.build.
     */
    private DbConfig(String name, File directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public File getDirectory() {
        return directory;
    }

    public static class DbConfigBuilder {
        private String name = CalibrationDbConfig.DEFAULT_DB_NAME;
        private File directory = null;

        /**
         * No check is made here, so a null name is passed through to build unchanged.
         */
        public DbConfigBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DbConfigBuilder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public DbConfig build() {
            return new DbConfig(name, directory);
        }
    }
}
