/*
 * Exercises FileReceiver in two ways. End to end, the teacher side from FromTheLauncher sends
 * files to the logged-in student, and the test checks the notifications, the unread flag, the file
 * list and the intent that opens a file. Directly, onReceive is called with FILE_NAME and
 * FILE_PATH extras for paths outside the documents root, which must have no effect. setUp does the
 * same per-test reset as FileListActivityTest and keeps the shadow notification manager for
 * reading posted notifications.
 */
package com.lanreno.file.files;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.lanreno.camera.Wait;
import com.lanreno.file.R;
import com.lanreno.media.storage.MediaStorage;
import com.lanreno.media.util.MediaPrefs;
import com.lanreno.panthera.FromTheLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /**
     * Builds the intent that the receiver reads and calls onReceive directly with the application
     * context, without a real broadcast.
     */
    private void receive(File file) {
        Intent intent = new Intent();
        intent.putExtra(FileReceiver.FILE_NAME, file.getName());
        intent.putExtra(FileReceiver.FILE_PATH, file.getPath());
        new FileReceiver().onReceive(app, intent);
    }

    @Test
    public void theTeachersFilesAreNotifiedUnreadListedAndOneOpens() throws Exception {
        FromTheLauncher launched = new FromTheLauncher(true);
        // The finally block closes the launcher even when an assertion fails.
        try {
            File notes = FileListActivityTest.write(folder.getRoot(), "notes.txt");
            // To the student the launcher logged in, once the log-in has reached the teacher.
            Wait.waitFor("student 1 at the teacher's server", () -> launched.teacher.sendFile("1", notes));
            // Once the first file has been accepted, the second must be accepted at once.
            assertTrue(launched.teacher.sendFile("1", FileListActivityTest.write(folder.getRoot(), "slide.jpg")));
            Wait.waitFor("two notifications", () -> {
                // The looper is idled inside the condition so main-thread work posted when a file
                // arrives runs between checks; exactly two notifications are expected.
                ShadowLooper.idleMainLooper();
                return notifications.getAllNotifications().size() == 2;
            });
            List<String> texts = new ArrayList<>();
            for (Notification notification : notifications.getAllNotifications()) {
                assertEquals(app.getString(R.string.new_file_received),
                        notification.extras.getString(Notification.EXTRA_TITLE));
                Intent open = shadowOf(notification.contentIntent).getSavedIntent();
                assertEquals(Intent.ACTION_VIEW, open.getAction());
                // The MIME type follows the extension, for example notes.txt gives text/plain and
                // slide.jpg gives image/jpeg. The texts are sorted because the notifications come
                // in no fixed order.
                texts.add(notification.extras.getString(Notification.EXTRA_TEXT) + " " + open.getType());
            }
            Collections.sort(texts);
            assertEquals("[notes.txt text/plain, slide.jpg image/jpeg]", texts.toString());
            assertTrue(UnreadUtils.hasUnread(app));

            // Chooses the open-files item from the launcher's menu; opening the list clears the
            // unread flag set when the files arrived.
            FileListActivity activity = launched.choose(R.id.open_files, FileListActivity.class);
            assertFalse(UnreadUtils.hasUnread(app));
            RecyclerView list = activity.findViewById(R.id.list);
            List<String> shown = FileListActivityTest.names(list);
            Collections.sort(shown);
            assertEquals("[notes.txt, slide.jpg]", shown.toString());
            // Tapping a row must start ACTION_VIEW for a content URI under the app's FileProvider
            // authority, ending in the file name, with the file's MIME type and a read grant so
            // the viewing app can open it.
            FileListActivityTest.row(list, "notes.txt").performClick();
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(R.string.file_provider_authorities), view.getData().getAuthority());
            assertEquals("notes.txt", view.getData().getLastPathSegment());
            assertEquals("text/plain", view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The copy under the root holds the same bytes as the file the teacher sent.
            assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(new File(root, "notes.txt").toPath()));
        } finally {
            launched.close();
        }
    }

    @Test
    public void fileOutsideRootIsIgnored() throws IOException {
        // A sibling folder whose name starts with the root's, and a path that climbs out of it.
        File sibling = new File(root.getParentFile(), root.getName() + "2");
        receive(FileListActivityTest.write(sibling, "a.txt"));
        FileListActivityTest.write(root.getParentFile(), "b.txt");
        // root/../b.txt resolves to the b.txt written just above in the root's parent, so only the
        // path itself places it outside the root.
        receive(new File(root, "../b.txt"));

        assertEquals(0, notifications.getAllNotifications().size());
        assertFalse(UnreadUtils.hasUnread(app));
    }
}
