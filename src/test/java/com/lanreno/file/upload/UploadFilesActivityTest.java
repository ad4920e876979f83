/*
 * Runs the upload flow from the launcher. pick opens UploadFilesActivity from the main menu,
 * clicks add, and answers its ACTION_GET_CONTENT request with a ClipData of file URIs. send clicks
 * send and then runs the TasksService that the screen started, by hand, because the test has to
 * call handleIntent itself. One test checks that the teacher's server receives the files; the
 * other checks that the progress notification still finishes when no server is there. setUp makes
 * AsyncTask work run in place, so the screen is already updated when a click returns.
 */
package com.lanreno.file.upload;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.lanreno.camera.Wait;
import com.lanreno.file.R;
import com.lanreno.file.files.FileListActivityTest;
import com.lanreno.file.service.TasksService;
import com.lanreno.panthera.FromTheLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadFilesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * tearDown closes this without a null check, so every test must assign it first.
     */
    private FromTheLauncher launched = null;

    @Before
    public void setUp() {
        // The uploader's background work runs in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        launched.close();
    }

    /** Main menu, "Upload files": picks the files (a multiple pick arrives as ClipData). */
    private UploadFilesActivity pick(File... files) {
        // The first file starts the ClipData and the rest are added as items, so at least one file
        // must be given.
        UploadFilesActivity activity = launched.choose(R.id.upload_files, UploadFilesActivity.class);
        activity.findViewById(R.id.add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the pick to the activity as the result of the request it started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        return activity;
    }

    /** Sends, and runs the service that the screen starts. */
    private void send(UploadFilesActivity activity) {
        activity.findViewById(R.id.send).performClick();
        // The click must have started TasksService. buildIntentService with that intent, followed
        // by create and handleIntent, runs its work on the test thread, and idling the looper lets
        // main-thread work that it posted run afterwards.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TasksService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(TasksService.class, service).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoPickedFilesReachTheTeacherAndALongNameIsHeldBack() throws Exception {
        launched = new FromTheLauncher(true);
        File report = FileListActivityTest.write(folder.getRoot(), "report.pdf");
        File cells = FileListActivityTest.write(folder.getRoot(), "cells.png");
        // A name of 49 'n' characters is the one the screen holds back.
        char[] name = new char[49];
        Arrays.fill(name, 'n');
        File longName = FileListActivityTest.write(folder.getRoot(), new String(name));
        // A URI that gives no file is left out.
        UploadFilesActivity activity = pick(report, cells, longName, new File(folder.getRoot(), "gone.txt"));
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());

        send(activity);
        // After sending, the toast explains the name that was held back, the screen stays open,
        // and only that one item remains while the other two go out.
        assertEquals(app.getString(R.string.tip_file_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, list.getAdapter().getItemCount());

        // The files reach the server asynchronously. getFiles maps each file name to the bytes
        // received.
        Wait.waitFor("two files at the teacher's server", () -> launched.teacher.getFiles().size() == 2);
        Map<String, byte[]> received = launched.teacher.getFiles();
        assertArrayEquals(Files.readAllBytes(report.toPath()), received.get("report.pdf"));
        assertArrayEquals(Files.readAllBytes(cells.toPath()), received.get("cells.png"));
    }

    @Test
    public void withoutTheTeachersServerTheProgressStillFinishes() throws Exception {
        // False means no teacher's server, so the upload cannot reach anyone.
        launched = new FromTheLauncher(false);
        UploadFilesActivity activity = pick(FileListActivityTest.write(folder.getRoot(), "report.pdf"));

        send(activity);
        // The screen finishes when no item is held back.
        assertTrue(activity.isFinishing());
        List<Notification> shown =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.upload_files), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The text ends in " 1/1": one file of one was handled even though nothing received it.
        // The notification is not ongoing, so it does not stay pinned.
        assertEquals(app.getString(R.string.upload_files_progress) + " 1/1",
                shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
