/*
 * Keeps one builder and one fixed id. start shows an indeterminate bar, and each update rebuilds
 * and replaces that same notification instead of adding a new one. start must run first, because
 * it sets the icon and title that every later update keeps.
 */
package com.lanreno.file.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * One notification that shows the upload progress as "done of total" files. It stays while the
 * upload runs and can be swiped away once done.
 */
public class ProgressNotifier {

    private static final int NOTIFICATION_ID = 0x0F11E5;

    private final NotificationManager mManager;
    private final NotificationCompat.Builder mBuilder;

    public ProgressNotifier(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.createChannel(mManager);
        mBuilder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID);
    }

    public void start(String title, int smallIcon) {
        // setOnlyAlertOnce stops the repeated notify calls from update from sounding again.
        mBuilder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public void update(int size, int progress, String text) {
        // For example, 3 of 5 shows "text 3/5" and stays ongoing; at 5 of 5 the bar is full and
        // ongoing is cleared, so the user can swipe it away.
        mBuilder.setContentText(text + " " + progress + "/" + size)
                .setProgress(size, progress, false)
                .setOngoing(progress < size);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
