package com.lanreno.panthera.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.overlay2.Overlay2;
import com.lanreno.overlay2.view.MeasureImageView;
import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.WifiImageFragment;
import com.lanreno.panthera.settings.DynamicMeasureSettings;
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
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The app's start: the launcher screen, its timer, then the main screen that it opens. */
    public static ActivityController<MicroImageActivity> startAtTheLauncher() {
        Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent main = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
        saveImage(new File(dir, "newer.jpg"), 160, 80, 2000000L);

        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiImageFragment);
        // An eighth of the newest image's width.
        assertEquals(20, thumbnailWidth(activity));

        // As a fragment does after saving; a video is no image.
        saveImage(new File(dir, "newest.jpg"), 240, 80, 3000000L);
        assertTrue(new File(dir, "video.mp4").createNewFile());
        activity.refreshThumbnail();
        assertEquals(30, thumbnailWidth(activity));
    }

    @Test
    public void theBarsHideAfterTheTimerAndATapBringsThemBack() {
        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();
        View toolbar = activity.findViewById(R.id.toolbar);
        View bottom = activity.findViewById(R.id.bottom);
        assertTrue(toolbar.isShown() && bottom.isShown());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());

        activity.findViewById(R.id.container).performClick();
        assertTrue(toolbar.isShown() && bottom.isShown());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void theMeasureViewIsCentredOnThePreviewAndDrawsWithTheStoredStyle() {
        DynamicMeasureSettings.setTextSize("24");
        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = controller.get();
        View container = activity.findViewById(R.id.container);
        ViewGroup parent = (ViewGroup) container.getParent();
        MeasureImageView view = (MeasureImageView) parent.getChildAt(parent.indexOfChild(container) + 1);

        activity.centerMeasureView(640, 480);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(640, params.width);
        assertEquals(480, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 250, 0));
        java.util.List<Overlay2> shapes = view.m_overlay.getOverlayList();
        assertEquals(24, shapes.get(shapes.size() - 1).getPaint().getTextSize(), 0);
    }
}
