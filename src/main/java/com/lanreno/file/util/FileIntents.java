/*
 * Builds and fires the intents for opening a stored file in another app and for picking files.
 * getMimeType supplies the type that openFile sets, and falls back to the same any-type pattern
 * the picker uses.
 */
package com.lanreno.file.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Intents for files: viewing one in another app, and picking files to upload.
 */
public class FileIntents {

    private static final String ANY_TYPE = "*/*";

    /**
     * Opens the file in a viewer. From Android N on it is shared through the FileProvider with
     * the given authority.
     */
    public static void openFile(Context context, String authority, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From N on, a file URI handed to another app is refused. So a content URI from
        // FileProvider is used, and the receiving app is granted read access. The file must lie
        // under a path the provider is set up to share.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, getMimeType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MIME type for the file's extension, or any type when it has none or it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return ANY_TYPE;
        }
        // Only the text after the last dot counts. It is lowercased with Locale.US so locale case
        // rules do not change it; for example, "Scan.tar.GZ" gives "gz".
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? ANY_TYPE : type;
    }

    /**
     * Lets the user pick one or more files; the result comes to onActivityResult with requestCode.
     */
    public static void startFilePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(ANY_TYPE);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With multiple selection allowed, the result can carry several URIs instead of a single
        // data URI.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
