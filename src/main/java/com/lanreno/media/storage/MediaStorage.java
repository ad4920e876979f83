/*
 * Picks the folders for captures, documents and cache. Each public getter checks
 * isExternalStorageLegacy and then either builds under getStorageRoot, creating the folder, or
 * defers to AppDirs. getStorageRoot checks the mode again and also needs the app label, so a
 * legacy device whose label cannot be read ends up under the AppDirs root.
 */
package com.lanreno.media.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Define locations depending on the build version and legacy storage mode.
 */
public class MediaStorage {

    /**
     * Get directory to store captured image and videos.
     * @param context The application context.
     * @return Directory to save captured image/video file.
     */
    public static File getDcimDir(Context context) {
        // Legacy mode puts DCIM under the app-label folder at the storage root. Otherwise the
        // app-specific DCIM directory is used.
        if (isExternalStorageLegacy() == true) {
            File dir = getStorageRoot(context);
            // For example, on a legacy device with the label Camera, this gives the DCIM folder
            // inside a Camera folder at the external storage root.
            return ensureDir(new File(dir, Environment.DIRECTORY_DCIM));
        } else {
            return AppDirs.getExternalFilesDir(context, Environment.DIRECTORY_DCIM);
        }
    }

    /**
     * Get directory to store documents files.
     * @param context The application context.
     * @return Directory to access document files.
     */
    public static File getDocumentsDir(Context context) {
        if (isExternalStorageLegacy() == true) {
            File dir = getStorageRoot(context);
            // Same path as getDcimDir, with the Documents folder in place of DCIM.
            return ensureDir(new File(dir, Environment.DIRECTORY_DOCUMENTS));
        } else {
            return AppDirs.getDocumentsDir(context);
        }
    }

    /**
     * Get file under the parent of the app's external cache directory.
     * @param context The application context.
     * @param filename Filename to locate file.
     * @return File in that parent directory.
     */
    public static File getSiblingFile(Context context, String filename) {
        return AppDirs.getSiblingFile(context, filename);
    }

    // For cache purpose only.
    public static File getCacheDir(Context context) {
        return AppDirs.getCacheDir(context);
    }

    /**
     * Always built on getStorageRoot, so in scoped mode the folder sits inside the app's external
     * package directory.
     */
    public static File getSubDir(Context context, String subDir) {
        File dir = getStorageRoot(context);
        // subDir may hold several levels, since ensureDir creates missing parents too.
        return ensureDir(new File(dir, subDir));
    }

    /**
     * Uses a folder named after the app label at the external storage root only in legacy mode
     * with a non-empty label. Otherwise it falls back to the app's external package directory.
     */
    private static File getStorageRoot(Context context) {
        // The label is read on every call, even when the mode alone already decides the root.
        String appLabel = getAppLabel(context);
        if (isExternalStorageLegacy() == true && TextUtils.isEmpty(appLabel) == false) {
            return ensureDir(new File(Environment.getExternalStorageDirectory(), appLabel));
        } else {
            return AppDirs.getCacheRootDir(context);
        }
    }

    /**
     * A failed creation goes undetected, and the File is returned either way.
     */
    private static File ensureDir(File dir) {
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns null when the package cannot be found.
     */
    private static String getAppLabel(Context context) {
        try {
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            // Reads the label through its string resource in the current locale, so the folder
            // name follows the label as translated.
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isExternalStorageLegacy() {
        // The short-circuit keeps Environment.isExternalStorageLegacy, added in Android Q, from
        // being called on older releases, which always count as legacy.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy());
    }
}
