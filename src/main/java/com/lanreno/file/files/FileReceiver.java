/*
 * Turns a broadcast carrying a received file's name and path into a notification whose tap opens
 * that file with ACTION_VIEW, then bumps the unread counter kept by UnreadUtils. On Android N and
 * later, with a config present, the file must resolve inside the configured root and is exposed as
 * a FileProvider content URI with read permission granted. Older versions use a plain file URI.
 */
package com.lanreno.file.files;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lanreno.file.ConfigHolder;
import com.lanreno.file.R;
import com.lanreno.file.StorageConfig;
import com.lanreno.file.notification.NotificationHelper;
import com.lanreno.file.util.FileIntents;

import java.io.File;
import java.io.IOException;

public class FileReceiver extends BroadcastReceiver {

    public static final String FILE_NAME = "file_name";
    public static final String FILE_PATH = "file_path";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String fileName = intent.getStringExtra(FILE_NAME);
            String filePath = intent.getStringExtra(FILE_PATH);

            File fileTarget = new File(filePath);
            Uri uri = null;
            Intent intentTarget = new Intent();
            intentTarget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentTarget.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageConfig configMap = ConfigHolder.getConfig();
                if (configMap != null) {
                    // Files outside the root are dropped without a word: no notification and no
                    // unread increment.
                    if (!isInsideRoot(configMap.getRootPath(), fileTarget)) {
                        return;
                    }
                    String authority = configMap.getAuthority();
                    uri = FileProvider.getUriForFile(context, authority, fileTarget);
                    intentTarget.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                uri = Uri.fromFile(fileTarget);
            }
            intentTarget.setDataAndType(uri, FileIntents.getMimeType(fileTarget));

            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE keeps the intent the notification fires from being altered after
            // creation.
            pendingIntent = PendingIntent.getActivity(context, 0, intentTarget, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

            new NotificationHelper(context).show(context.getResources().getString(R.string.new_file_received), fileName, pendingIntent, R.drawable.ic_notify);

            UnreadUtils.incrementUnread(context);
        }
    }

    private static boolean isInsideRoot(String rootPath, File file) {
        if (rootPath == null) {
            return false;
        }
        try {
            String basePath = new File(rootPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops sibling names from matching: with root /data/in,
            // /data/in2/a is rejected while /data/in/a passes. Canonical paths also resolve ..
            // segments, and any IOException or a null root counts as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
