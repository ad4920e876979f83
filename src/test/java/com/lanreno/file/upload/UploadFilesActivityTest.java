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

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.EmptyDigiLabApi;
import com.lanreno.file.R;
import com.lanreno.file.files.FileListActivityTest;
import com.lanreno.file.service.TasksService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadFilesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private final List<String> uploaded = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentManager.getInstance().setDigiLabApi(new EmptyDigiLabApi() {
            @Override
            public void uploadFiles(List<String> paths) {
                uploaded.addAll(paths);
            }
        });
    }

    @Test
    public void picksFilesAndUploadsThoseWithShortNames() throws Exception {
        ComponentManager.getInstance().getFileTransferApi().toUploadFiles();
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(UploadFilesActivity.class, started).setup().get();

        activity.findViewById(R.id.add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File shortName = FileListActivityTest.write(folder.getRoot(), "report.pdf");
        char[] name = new char[49];
        Arrays.fill(name, 'n');
        File longName = FileListActivityTest.write(folder.getRoot(), new String(name));
        // A multiple pick arrives as ClipData; a URI that gives no file is left out.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(shortName));
        clip.addItem(new ClipData.Item(Uri.fromFile(longName)));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(folder.getRoot(), "gone.txt"))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.send).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TasksService.class.getName(), service.getComponent().getClassName());
        assertEquals(app.getString(R.string.tip_file_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(1, list.getAdapter().getItemCount());

        Robolectric.buildIntentService(TasksService.class, service).create().handleIntent();
        assertEquals(Arrays.asList(shortName.getAbsolutePath()), uploaded);
    }

    @Test
    public void progressIsShownInOneNotification() {
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        progress(2, 0);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.upload_files), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        progress(2, 1);
        progress(2, 2);
        assertEquals(1, notifications.getAllNotifications().size());
        notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.upload_files_progress) + " 2/2",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    private void progress(int size, int progress) {
        Intent intent = new Intent();
        intent.putExtra("upload_files_size", size);
        intent.putExtra("upload_files_progress", progress);
        new UploadFilesReceiver().onReceive(app, intent);
    }
}
