/*
 * Builds and posts tap-to-dismiss notifications on one channel, which the constructor creates
 * before anything is posted. ProgressNotifier reuses the same channel setup. Each call to show
 * takes a fresh id from a counter shared by all instances, so notifications pile up rather than
 * replace each other.
 */
package com.lanreno.file.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts one notification per call in the files channel; tapping it fires the given intent and
 * removes it.
 */
public class NotificationHelper {

    static final String CHANNEL_ID = "files";
    /**
     * Starts at 1 and is static, so helpers in one process do not reuse each other's ids; for
     * example, three show calls post ids 1, 2 and 3.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final NotificationManager mManager;

    public NotificationHelper(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(mManager);
    }

    public void show(String title, String text, PendingIntent pendingIntent, int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        mManager.notify(sNextId.getAndIncrement(), builder.build());
    }

    static void createChannel(NotificationManager manager) {
        // Channels exist only from Android O, and earlier releases ignore the channel id given to
        // the builder. Creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Files",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
