package com.lanreno.file.files;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.lanreno.file.R;
import com.lanreno.media.storage.MediaStorage;
import com.lanreno.media.util.MediaPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {

    private Application app;
    private File root;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = MediaStorage.getDocumentsDir(app);
        // FileProvider keeps its roots in a static cache: each test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MediaPrefs.clearFiles(root.getAbsolutePath());
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(File file) {
        Intent intent = new Intent();
        intent.putExtra(FileReceiver.FILE_NAME, file.getName());
        intent.putExtra(FileReceiver.FILE_PATH, file.getPath());
        new FileReceiver().onReceive(app, intent);
    }

    @Test
    public void fileInsideRootIsNotifiedAndCountedUnread() throws IOException {
        File file = FileListActivityTest.write(root, "slide.jpg");
        receive(file);

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.new_file_received),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("slide.jpg", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.file_provider_authorities), view.getData().getAuthority());
        assertEquals("image/jpeg", view.getType());
        assertTrue(UnreadUtils.hasUnread(app));
    }

    @Test
    public void fileOutsideRootIsIgnored() throws IOException {
        // A sibling folder whose name starts with the root's, and a path that climbs out of it.
        File sibling = new File(root.getParentFile(), root.getName() + "2");
        receive(FileListActivityTest.write(sibling, "a.txt"));
        FileListActivityTest.write(root.getParentFile(), "b.txt");
        receive(new File(root, "../b.txt"));

        assertEquals(0, notifications.getAllNotifications().size());
        assertFalse(UnreadUtils.hasUnread(app));
    }
}
