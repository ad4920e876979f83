/*
 * Robolectric tests run MicroImageActivity against StandInCamera servers on loopback addresses.
 * Each test uses a camera-device database in a temporary folder and a student number set in setUp.
 * A test selects a camera entry, starts the activity, and polls the main looper until frames, a
 * status broadcast, an error text or the media list appears. Tests that want no connection point
 * the entry at a port just freed by closedPort. tearDown pauses the activity, stops the camera
 * search, then stops the StandInCamera.
 */
package com.lanreno.panthera.fragment;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.camera.CameraSearcher;
import com.lanreno.camera.wifi.Microscope;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.activity.MicroImageActivityTest;
import com.lanreno.panthera.activity.WelcomeActivity;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.standin.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WifiImageFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StandInCamera mStandIn;
    private ActivityController<MicroImageActivity> mController;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own database in the TemporaryFolder, so entries saved by one test are
        // gone in the next.
        ComponentManager.getInstance().getCameraDeviceApi().configDatabase("cameras.db", folder.getRoot().getPath());

        // Student 5's camera, on the loopback Wi-Fi.
        MicroImageActivityTest.joinLoopbackWifi();
        StudentSettings.setStudentNo("5");
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // The activity is only paused here. The search is stopped on its own because
            // CameraSearcher is a singleton that outlives the activity.
            mController.pause();
        }
        CameraSearcher.getInstance().stopSearch();
        if (mStandIn != null) {
            mStandIn.stop();
        }
    }

    private void selectCamera(int port) {
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // Makes an entry named "Wi-Fi Camera" at a loopback address and the given port the current
        // camera.
        api.setCameraDevice(api.newCameraDevice("Wi-Fi Camera", "127.0.0.105", port, 1));
    }

    private static int closedPort() throws Exception {
        // Port 0 asks the OS for a free port. The socket closes on return, so nothing of this test
        // listens there when the activity connects.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private MicroImageActivity start() {
        mController = Robolectric.buildActivity(MicroImageActivity.class).setup();
        return mController.get();
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Unlike UvcImageFragmentTest.idleUntil, this idles before each check, so a condition met only
     * by queued work passes on the first pass.
     */
    private static void idleUntil(String what, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void findsTheStandInCameraShowsItsFramesAndBroadcastsAStatusChange() throws Exception {
        // SocketCamera polls the status on port 8088 of the camera's address: another test run on
        // this machine may hold it for a while.
        for (int i = 0; ; i++) {
            // Port 0 for frames lets getPort() report the chosen one, while status stays on 8088.
            // A BindException retries up to 100 times, 200 ms apart.
            mStandIn = new StandInCamera("127.0.0.105", 0, 8088);
            try {
                mStandIn.start();
                break;
            } catch (BindException e) {
                // Stops the half-started camera before the next attempt builds a new one.
                mStandIn.stop();
                assertTrue("port 8088 stays taken", i < 100);
                Thread.sleep(200);
            }
        }
        // The status then changes to (4, 80). The broadcast check below looks for objectiveLens 4,
        // so it passes only after that change.
        mStandIn.setStatus(1, 50);
        selectCamera(mStandIn.getPort());

        MicroImageActivity activity = start();
        final TextView loading = (TextView) activity.findViewById(R.id.loading);

        idleUntil("loading hidden", () -> loading.getVisibility() == View.GONE);
        assertTrue(mStandIn.getFramesServed() > 0);

        mStandIn.setStatus(4, 80);
        idleUntil("state 4.80", () -> {
            List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
            // Only the latest broadcast counts, so an earlier state intent cannot satisfy the
            // wait.
            Intent last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
            return last != null && "com.lanreno.sdk.microscope.state".equals(last.getAction())
                    && ((Microscope) last.getParcelableExtra(Microscope.EXTRA)).objectiveLens == 4;
        });
        // The camera's SeqNo goes back on the status socket.
        idleUntil("SeqNo echoed", () -> !mStandIn.getStatusSeqNos().isEmpty());
        // Only the first echoed number is checked, and only that it is positive.
        assertTrue(mStandIn.getStatusSeqNos().get(0) > 0);
    }

    @Test
    public void theDefaultCameraIsTheStudentsAndMovesWithTheUser() throws Exception {
        // A fresh install: student 7's camera at 127.0.0.107, on the default port.
        StudentSettings.setName("Ann");
        StudentSettings.setStudentNo("7");
        // Frames on 8080 and -1 for the status port. The test sets only a name and number, so the
        // activity must derive this address from student 7.
        mStandIn = new StandInCamera("127.0.0.107", 8080, -1);
        mStandIn.start();

        mController = MicroImageActivityTest.startAtTheLauncher();
        final View loading = mController.get().findViewById(R.id.loading);
        idleUntil("student 7's frames", () -> loading.getVisibility() == View.GONE);
        assertTrue(mStandIn.getFramesServed() > 0);

        // Switch user, to number 8.
        mController.get().findViewById(R.id.main_menu).performClick();
        // The menu opens a popup window, and switch_user is looked up in its content view.
        Shadows.shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.switch_user).performClick();
        // The log-out runs in the background, then opens the form.
        idleUntil("the form", () -> Shadows.shadowOf(mApp).peekNextStartedActivity() != null);
        // The old screen is torn down before the form is built from the intent it started.
        mController.pause().stop().destroy();
        WelcomeActivity form = Robolectric.buildActivity(WelcomeActivity.class,
                Shadows.shadowOf(mApp).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.student_no_edt)).setText("8");
        form.findViewById(R.id.login_btn).performClick();
        // Student 8's camera starts before the new screen is built. It is stopped in finally
        // because tearDown only stops mStandIn.
        final StandInCamera next = new StandInCamera("127.0.0.108", 8080, -1);
        next.start();
        try {
            mController = Robolectric.buildActivity(MicroImageActivity.class,
                    Shadows.shadowOf(mApp).getNextStartedActivity()).setup();
            // The "Wi-Fi Camera" entry now holds student 8's address.
            assertEquals("127.0.0.108", ComponentManager.getInstance().getCameraDeviceApi()
                    .queryCameraDevice("Wi-Fi Camera").getIp());
            idleUntil("student 8's frames", () -> next.getFramesServed() > 0);
        } finally {
            next.stop();
        }
    }

    @Test
    public void theCurrentCameraIsShownWhenTheWiFiCameraEntryIsGone() throws Exception {
        // the user's own entry is current, and the default entry was deleted from the list
        mStandIn = new StandInCamera("127.0.0.105", 0, -1);
        mStandIn.start();
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // Only a "Bench camera" entry is current. This test's fresh database holds no "Wi-Fi
        // Camera" entry.
        api.setCameraDevice(api.newCameraDevice("Bench camera", "127.0.0.105", mStandIn.getPort(), 1));

        final View loading = start().findViewById(R.id.loading);
        idleUntil("its frames", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void withNothingListeningShowsUnableToConnect() throws Exception {
        // A freed port with nothing listening, so connecting fails.
        selectCamera(closedPort());

        MicroImageActivity activity = start();
        final TextView loading = (TextView) activity.findViewById(R.id.loading);
        final String unable = activity.getString(R.string.unable_connect_camera);

        // contentEquals compares against the CharSequence the TextView holds, whatever its type.
        idleUntil("error text", () -> unable.contentEquals(loading.getText()));
        assertEquals(View.VISIBLE, loading.getVisibility());
    }

    @Test
    public void portraitListsTheSavedJpegsNewestFirstAndATapZoomsOne() throws Exception {
        // The camera cannot connect here; only the media list is under test.
        selectCamera(closedPort());
        File dir = StorageDirs.getMediaDir(mApp);
        dir.mkdirs();
        // Modification times 100 s apart put old.jpg before new.jpg. other.png is newest but not a
        // JPEG, so the list should hold two rows.
        writeJpeg(new File(dir, "old.jpg"), 40, 1000000000000L);
        writeJpeg(new File(dir, "new.jpg"), 80, 1000000100000L);
        writeJpeg(new File(dir, "other.png"), 60, 1000000200000L);

        MicroImageActivity activity = start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        idleUntil("two images", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand at 480 x 800 so the list has child views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.getChildAt(0).performClick();

        final ImageView zoom = (ImageView) activity.findViewById(R.id.ziv);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // The tap hides the list and shows the zoom view at once, before the image has loaded.
        assertEquals(View.GONE, list.getVisibility());
        // The first row is the newest image, the 80 x 30 one (the older one is 40 x 30).
        idleUntil("zoomed image", () -> zoom.getDrawable() != null);
        float ratio = (float) zoom.getDrawable().getIntrinsicWidth() / zoom.getDrawable().getIntrinsicHeight();
        // 80/30 ≈ 2.67 against 40/30 ≈ 1.33, so a 0.1 tolerance tells the two apart.
        assertEquals(80f / 30, ratio, 0.1f);
    }

    /**
     * Writes a JPEG width x 30 pixels at quality 90, then sets its modification time, which orders
     * the list.
     */
    private static void writeJpeg(File file, int width, long modified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
    }
}
