/*
 * Gathers static helpers the calibration screens call: plain and extra-carrying activity starts,
 * an image picker, turning a picked result into a readable file path, toasts and time-stamped
 * names. Starts with extras go through newIntent, which adds a new-task flag when the context is
 * not an activity. start delegates to the inherited startActivity.
 */
package com.lanreno.calibration.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starting screens, picking a photo and naming things for the calibration screens; posting to a
 * handler comes from AppUtils.
 */
public class ActivityUtils extends AppUtils {

    public static void start(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void startWithStringExtra(Context context, Class<?> cls, String key, String value) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void startWithParcelableExtra(Context context, Class<?> cls, String key, Parcelable value) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<?> cls, int requestCode) {
        // This needs an Activity, because only the activity receives onActivityResult.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /** Lets the user choose an image; the answer comes to onActivityResult with requestCode. */
    public static void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted, and the system decides which apps can answer.
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file path for the image a pick returned: a file uri's own path, else a copy of the content
     * in the cache folder. Null when there is nothing to read.
     */
    public static String getPathFromResult(Activity activity, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file uri already names a path, which is returned without checking that the file
            // exists.
            return uri.getPath();
        }
        // Every import overwrites this same cache file, so a later pick replaces the earlier copy;
        // a path should be used before picking again.
        File copy = new File(activity.getCacheDir(), "calibration_import");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can yield null; in that case no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // The content is copied in 8 KB chunks until the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getPath();
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    /** The prefix and the current time, e.g. "Sign_20240131_142500". */
    public static String generateName(String prefix) {
        // A new formatter is made for each call, so concurrent calls share none. Locale.US keeps
        // the digits ASCII whatever the device language, and the device's time zone is used.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    // Screens started from a non-activity context need a task of their own.
    private static Intent newIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            // An Activity context instead keeps the new screen in the caller's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
