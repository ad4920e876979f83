/*
 * Keys the copy bookkeeping by asset folder name under KEY_COPIED_PREFIX and stores the version
 * code after a full copy. A new app version therefore makes needsCopy true again, and the caller
 * copies again. copyAssetTree walks the asset tree recursively, while deleteFile and clearFiles
 * call each other to empty nested folders depth first.
 */
package com.lanreno.media.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the app's folders: copying an assets folder once per app version (the copied
 * version is kept in preferences), and listing, deleting and clearing files.
 */
public class MediaPrefs {

    private static final String PREFS_NAME = "media_prefs";
    private static final String KEY_COPIED_PREFIX = "assets_copied_";

    /**
     * True when the assets folder has not yet been copied by this version of the app.
     */
    public static boolean needsCopy(Context context, String assetFolder) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 stands for never copied. For example, a copy recorded at version 7 makes needsCopy
        // false until version 8 is installed. A version code that cannot be read counts as 0.
        return prefs.getLong(KEY_COPIED_PREFIX + assetFolder, -1) != getVersionCode(context);
    }

    /**
     * Copies assets/assetFolder and everything below it into destPath, and records the copy only
     * when every file was written.
     */
    public static boolean copyAssets(Context context, String assetFolder, String destPath) {
        try {
            // A failure partway through leaves the files already written in place and records
            // nothing. needsCopy stays true, and the next copy overwrites those files.
            copyAssetTree(context.getAssets(), assetFolder, new File(destPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_COPIED_PREFIX + assetFolder, getVersionCode(context))
                .apply();
        return true;
    }

    /**
     * Creates the directory and its parents when missing. True when it exists as a directory.
     */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A path that exists as a plain file gives false.
        return dir.isDirectory();
    }

    /**
     * The files directly under rootPath that the filter accepts, or an empty list when rootPath
     * is not a readable directory.
     */
    public static List<File> listFiles(String rootPath, FileFilter filter) {
        File[] files = new File(rootPath).listFiles(filter);
        if (files == null) {
            return new ArrayList<>();
        }
        // Wrapped in a new ArrayList so callers may add or remove entries.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Deletes the file, or the directory with everything in it. True when nothing is left.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            clearFiles(path);
        }
        // A path that does not exist counts as deleted: delete fails, but exists is false, so the
        // result is true.
        return file.delete() || !file.exists();
    }

    /**
     * Deletes everything inside rootPath and keeps rootPath itself. True when all went.
     */
    public static boolean clearFiles(String rootPath) {
        File[] files = new File(rootPath).listFiles();
        if (files == null) {
            // listFiles gives null when rootPath is not a directory or cannot be read.
            return false;
        }
        boolean ok = true;
        for (File file : files) {
            // &= still calls deleteFile for every entry after a failure, so as much as possible is
            // removed before false is returned.
            ok &= deleteFile(file.getAbsolutePath());
        }
        return ok;
    }

    private static void copyAssetTree(AssetManager assets, String assetPath, File dest) throws IOException {
        String[] children = assets.list(assetPath);
        // A path that lists no children is opened as a file; below the top level, its folder was
        // already created one level up.
        if (children != null && children.length > 0) {
            if (!ensureDirectory(dest.getAbsolutePath())) {
                throw new IOException("Cannot create " + dest);
            }
            for (String child : children) {
                copyAssetTree(assets, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
