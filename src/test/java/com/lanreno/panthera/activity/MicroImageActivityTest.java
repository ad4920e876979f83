/*
 * Tests MicroImageActivity: the fragment it shows, the thumbnail of the newest saved image, bars
 * that hide on a timer, the centring of the measure view, and measure settings that style new
 * shapes. The public static helpers set up loopback Wi-Fi, the student and a Wi-Fi camera on a
 * closed port, and walk from the welcome screen to the main screen; FromTheLauncher reuses them.
 * setUp selects the camera before each test, and tearDown destroys whatever controller the test
 * stored, so each test assigns controller.
 */
package com.lanreno.panthera.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.overlay2.view.MeasureImageView;
import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.WifiImageFragment;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.util.StorageDirs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MicroImageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** This device on a Wi-Fi network at 127.0.0.1: student n's camera is at 127.0.0.(100 + n). */
    public static void joinLoopbackWifi() throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // The WifiManager now reports a connection whose address is 127.0.0.1.
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The app's start: the launcher screen, its timer, then the main screen that it opens. */
    public static ActivityController<MicroImageActivity> startAtTheLauncher() {
        Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Advancing the main looper clock 4 seconds lets the welcome screen's delayed start run,
        // so a started intent exists to read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent main = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The main screen is built from the intent the welcome screen started, so it receives what
        // the start passes on.
        return Robolectric.buildActivity(MicroImageActivity.class, main).setup();
    }

    /**
     * The student the welcome screen leaves (Stu01, number 1), on the loopback Wi-Fi, and the
     * Wi-Fi camera selected on a closed port at the student's camera address.
     */
    public static void selectLoopbackCamera() throws IOException {
        joinLoopbackWifi();
        StudentSettings.setName("Stu01");
        StudentSettings.setStudentNo("1");
        int port;
        // The port is released when the try block ends, so a camera at that port refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CameraDeviceApi devices = ComponentManager.getInstance().getCameraDeviceApi();
        devices.setCameraDevice(devices.newCameraDevice("Wi-Fi Camera", "127.0.0.101", port, 1));
    }

    private ActivityController<MicroImageActivity> controller = null;

    @Before
    public void setUp() throws IOException {
        selectLoopbackCamera();
    }

    /** Pausing stops the camera search. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void saveImage(File file, int width, int height, long modified) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The newest image is chosen by modification time, so a failed setLastModified would make
        // the expected order meaningless.
        assertTrue(file.setLastModified(modified));
    }

    private static int thumbnailWidth(MicroImageActivity activity) {
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.thumbnail);
        return ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheWifiImageAndTheNewestSavedImage() throws IOException {
        File dir = StorageDirs.getMediaDir(app);
        saveImage(new File(dir, "older.jpg"), 80, 80, 1000000L);
        // The modification times of 1,000,000 and 2,000,000 ms make "newer.jpg" the newest at 160
        // px wide.
        saveImage(new File(dir, "newer.jpg"), 160, 80, 2000000L);

        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiImageFragment);
        // An eighth of the newest image's width.
        assertEquals(20, thumbnailWidth(activity));

        // As a fragment does after saving; a video is no image.
        saveImage(new File(dir, "newest.jpg"), 240, 80, 3000000L);
        // The new file gets the current time, which is later than 3,000,000 ms, so counting it
        // would make it the newest entry.
        assertTrue(new File(dir, "video.mp4").createNewFile());
        activity.refreshThumbnail();
        // 240 / 8 = 30, so the thumbnail comes from "newest.jpg".
        assertEquals(30, thumbnailWidth(activity));
    }

    @Test
    public void theBarsHideAfterTheTimerAndATapBringsThemBack() {
        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();
        View toolbar = activity.findViewById(R.id.toolbar);
        View bottom = activity.findViewById(R.id.bottom);
        assertTrue(toolbar.isShown() && bottom.isShown());

        // After 3 seconds on the looper clock the hide timer has fired.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());

        // The tap shows the bars and starts the timer again, so another 3 seconds hides them a
        // second time.
        activity.findViewById(R.id.container).performClick();
        assertTrue(toolbar.isShown() && bottom.isShown());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void theMeasureViewIsCentredOnThePreview() {
        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();
        // The view takes the given preview size and is centred in its parent.
        activity.centerMeasureView(640, 480);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) measureView(activity).getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(480, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    private static MeasureImageView measureView(MicroImageActivity activity) {
        View container = activity.findViewById(R.id.container);
        ViewGroup parent = (ViewGroup) container.getParent();
        // The measure view is the sibling placed directly after the container.
        return (MeasureImageView) parent.getChildAt(parent.indexOfChild(container) + 1);
    }

    /** A drag on the measure view draws a rectangle in the overlay's style. */
    private static void assertNextShape(MicroImageActivity activity, float textSize, float lineWidth, int color) {
        MeasureImageView view = measureView(activity);
        // A drag from (100,100) to (300,250) with event times 0, 10 and 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 250, 0));
        // The drag leaves the new rectangle selected, so its paint shows the style it was created
        // with.
        Paint paint = view.m_overlay.getSelectedItem().getPaint();
        assertEquals(textSize, paint.getTextSize(), 0);
        assertEquals(lineWidth, paint.getStrokeWidth(), 0);
        assertEquals(color, paint.getColor());
    }

    /** The Measure button opens the measure settings; they show the stored values. */
    private static Dialog openMeasureSettings(MicroImageActivity activity, String textSize, String lineWidth, int color) {
        activity.findViewById(R.id.measure_settings).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spinners hold strings, so the expected values are strings.
        assertEquals(textSize, ((Spinner) dialog.findViewById(R.id.text_size_spinner)).getSelectedItem());
        assertEquals(lineWidth, ((Spinner) dialog.findViewById(R.id.line_width_spinner)).getSelectedItem());
        // The chosen colour is shown as the background of this view.
        assertEquals(color, ((ColorDrawable) dialog.findViewById(R.id.edit_color_show).getBackground()).getColor());
        return dialog;
    }

    @Test
    public void fromTheLauncherTheMeasureSettingsStyleTheNextShapeAndHoldWhenTheScreenIsMadeAgain() {
        controller = startAtTheLauncher();
        MicroImageActivity activity = controller.get();
        Intent main = activity.getIntent();

        // The defaults, stored by nothing yet.
        Dialog dialog = openMeasureSettings(activity, "18", "2", Color.RED);
        ((Spinner) dialog.findViewById(R.id.text_size_spinner)).setSelection(5);
        // The looper runs the selection listener before the next change.
        ShadowLooper.idleMainLooper();
        ((Spinner) dialog.findViewById(R.id.line_width_spinner)).setSelection(3);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.edit_color_show).performClick();
        ShadowLooper.idleMainLooper();
        // The colour picker is in the platform fragment manager under the tag "color".
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color");
        // The swatch is found by its tag, which holds its colour, here opaque blue.
        picker.getDialog().getWindow().getDecorView().findViewWithTag(0xFF0000FF).performClick();
        ShadowLooper.idleMainLooper();
        assertNextShape(activity, 32, 4, 0xFF0000FF);

        controller.pause().stop().destroy();
        // The screen is rebuilt with the same intent; the style can only survive through stored
        // settings.
        controller = Robolectric.buildActivity(MicroImageActivity.class, main).setup();
        assertNextShape(controller.get(), 32, 4, 0xFF0000FF);
        // The dialog now shows the stored values rather than the defaults.
        openMeasureSettings(controller.get(), "32", "4", 0xFF0000FF);
    }
}
