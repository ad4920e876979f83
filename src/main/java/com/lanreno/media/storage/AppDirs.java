package com.lanreno.media.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Objects;

/**
 * Define locations with app's specific directories.
 */
public class AppDirs {

    /**
     * Get sub-directory to store files with class-specific.
     * @param context The application context.
     * @param subDir Sub-directory name.
     * @return Directory to store files related with specific sub-directory.
     */
    public static File getExternalFilesDir(Context context, String subDir) {
        // The app-specific external directory needs no storage permission. The result of mkdirs is
        // not checked.
        File dir = context.getExternalFilesDir(subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Get directory to store documents files.
     * @param context The application context.
     * @return Directory to access document files.
     */
    public static File getDocumentsDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's external cache directory, created if it is absent.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Get file under the parent of the app's external cache directory.
     * @param context The application context.
     * @param filename Filename to locate file.
     * @return File in that parent directory.
     */
    public static File getSiblingFile(Context context, String filename) {
        // The parent of the external cache directory is the app's own external package directory,
        // so filename lands beside cache and files. requireNonNull throws when external storage
        // gives no cache directory.
        File dir = Objects.requireNonNull(context.getExternalCacheDir()).getParentFile();
        return new File(dir, filename);
    }

    /**
     * Get the parent of the app's external cache directory.
     * @param context The application context.
     * @return App's root directory.
     */
    public static File getCacheRootDir(Context context) {
        // Throws NullPointerException when no external cache directory is available.
        return Objects.requireNonNull(context.getExternalCacheDir()).getParentFile();
    }
}
