/*
 * resolveFiles passes each URI to resolveFile and keeps only results that exist. resolveFile tries
 * the file path first, then the provider's data column through queryColumn, then a copy through
 * copyToCache. All copies go into one picked folder under the cache directory and keep their
 * names, so a later pick with the same name replaces the earlier copy.
 */
package com.lanreno.file.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns picked URIs into files. A file URI gives its path; a content URI gives the path the
 * provider reports, or else its content is copied under the app's cache, keeping its display name.
 * URIs that give no readable file are left out, so the result may be shorter than the input.
 */
public class UriFiles {

    private static final String PICKED_DIR = "picked";

    public static File[] resolveFiles(Context context, Uri[] uris, boolean includeDirectories) {
        List<File> files = new ArrayList<>();
        for (Uri uri : uris) {
            File file = resolveFile(context, uri);
            // For example, a file URI to a missing path, an http URI and a readable content URI
            // together give one File. Directories are kept only when includeDirectories is true.
            if (file == null || !file.exists() || (file.isDirectory() && !includeDirectories)) {
                continue;
            }
            files.add(file);
        }
        return files.toArray(new File[0]);
    }

    private static File resolveFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // The reported path is used only when it can be read. Otherwise the content is copied,
        // even when a path was given.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return new File(path);
        }
        return copyToCache(context, uri);
    }

    private static File copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), PICKED_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // getName drops any folders in the name, so "a/b.txt" is written as picked/b.txt and the
        // copy stays inside the picked folder. An existing file with that name is overwritten.
        File target = new File(dir, new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return target;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            // Returns null for a null cursor, no rows or a missing column. Only the first row is
            // read, and the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers that do not know the column throw IllegalArgumentException.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
