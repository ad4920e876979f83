/*
 * Mirrors upload progress in a single progress notification, from broadcasts carrying a total size
 * and a progress value. A progress of 0 creates and starts a fresh ProgressNotifier, kept in a
 * static field so later broadcasts reuse it; positive values update it.
 */
package com.lanreno.file.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.file.R;
import com.lanreno.file.notification.ProgressNotifier;

public class UploadFilesReceiver extends BroadcastReceiver {

    private static final String UPLOAD_FILES_SIZE = "upload_files_size";
    private static final String UPLOAD_FILES_PROGRESS = "upload_files_progress";

    private static ProgressNotifier notificationProgressor;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int size = intent.getIntExtra(UPLOAD_FILES_SIZE, 0);
            int progress = intent.getIntExtra(UPLOAD_FILES_PROGRESS, 0);
            if (0 == progress) {
                notificationProgressor = new ProgressNotifier(context);
                notificationProgressor.start(context.getString(R.string.upload_files), R.drawable.ic_notify);
            } else if (0 < progress) {
                notificationProgressor.update(size, progress, context.getString(R.string.upload_files_progress));
            }
            // When progress equals size the notifier is updated again, so a final step with size 5
            // and progress 5 calls update twice, and size 0 with progress 0 starts and then
            // updates.
            if (size == progress) {
                notificationProgressor.update(size, progress, context.getString(R.string.upload_files_progress));
            }
        }
    }
}
