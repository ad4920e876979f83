/*
 * Maps the app's named storage areas (web, cache, media, temp) onto directories provided by
 * MediaStorage. allDirsExist makes sure the cache, temp and media directories exist.
 */
package com.lanreno.panthera.util;

import android.content.Context;

import com.lanreno.media.storage.MediaStorage;
import com.lanreno.media.util.MediaPrefs;

import java.io.File;

public class StorageDirs {

    /**
     * 存放web文件
     */
    public static File getWebDir(Context context) {
        return MediaStorage.getSiblingFile(context, "web");
    }

    /**
     * 缓存文件夹
     */
    public static File getFileDir(Context context) {
        return MediaStorage.getCacheDir(context);
    }

    /**
     * 媒体文件夹
     */
    public static File getMediaDir(Context context) {
        return MediaStorage.getDcimDir(context);
    }

    /**
     * 临时文件夹
     */
    public static File getTempDir(Context context) {
        return MediaStorage.getDocumentsDir(context);
    }

    /**
     * All three ensureDirectory calls run before the && is evaluated, so a failure on one
     * directory does not stop the others from being created. The web directory is not included.
     */
    public static boolean allDirsExist(Context context) {
        boolean fileDirOk = MediaPrefs.ensureDirectory(getFileDir(context)
                .getAbsolutePath());
        boolean tempDirOk = MediaPrefs.ensureDirectory(getTempDir(context)
                .getAbsolutePath());
        boolean mediaDirOk = MediaPrefs.ensureDirectory(getMediaDir(context)
                .getAbsolutePath());

        return fileDirOk && tempDirOk && mediaDirOk;
    }
}
