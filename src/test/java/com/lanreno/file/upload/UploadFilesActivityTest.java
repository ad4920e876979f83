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

import com.lanreno.common.util.AppUtils;
import com.lanreno.component.ComponentManager;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadFilesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The uploader's background work runs in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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

        // The service hands the file to the classroom link, whose progress the receiver shows.
        Robolectric.buildIntentService(TasksService.class, service).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertEquals(shortName.length(), new File(AppUtils.getRootDir(app), "upload/report.pdf").length());
        List<Notification> shown =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.upload_files), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.upload_files_progress) + " 1/1",
                shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
