/*
 * Immutable value built only through the nested builder, which starts from CameraDbConfig's
 * default name and version and lets a caller override the name and folder. getPath then joins the
 * two into the name that SQLiteOpenHelper is given.
 */
package com.lanreno.device;

import android.text.TextUtils;

import java.io.File;

/**
 * Where the camera device database lives: its file name, and the folder it is kept in (null keeps
 * it in the app's own databases folder). Made by DeviceDbConfigurationBuilder.
 */
public class CameraDbConfiguration {

    private final String name;
    private final File folder;
    /**
     * Always CameraDbConfig.DEFAULT_DB_VERSION, since the builder offers no way to change it.
     */
    private final int version;

    private CameraDbConfiguration(String name, File folder, int version) {
        this.name = name;
        this.folder = folder;
        this.version = version;
    }

    public File getFolder() {
        return folder;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The name the database is opened by: a path in the folder when one is set, else the bare
     * file name.
     */
    public String getPath() {
        // For example, name "cam.db" with folder "/data/x" gives "/data/x/cam.db"; with no folder
        // it stays "cam.db".
        return folder == null ? name : new File(folder, name).getAbsolutePath();
    }

    public static class DeviceDbConfigurationBuilder {
        private String name = CameraDbConfig.DEFAULT_DB_NAME;
        private File folder = null;

        public DeviceDbConfigurationBuilder setName(String name) {
            // An empty name keeps the default file name.
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
            }
            return this;
        }

        /**
         * Null is accepted and means no folder; the folder is not created here but by
         * CameraDeviceDao.
         */
        public DeviceDbConfigurationBuilder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        public CameraDbConfiguration build() {
            return new CameraDbConfiguration(name, folder, CameraDbConfig.DEFAULT_DB_VERSION);
        }
    }
}
