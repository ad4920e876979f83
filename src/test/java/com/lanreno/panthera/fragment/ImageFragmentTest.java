package com.lanreno.panthera.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import com.lanreno.calibration.CalibrationApiImpl;
import com.lanreno.calibration.CalibrationListActivity;
import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.camera.CameraSearcher;
import com.lanreno.camera.calibration.CalibrationDbHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.EmptyCalibrateApi;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.media.decoder.Mp4Muxer;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.activity.MicroImageActivityTest;
import com.lanreno.panthera.settings.PictureSettings;
import com.lanreno.panthera.settings.RulerSettings;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Capture and recording from the stand-in Wi-Fi camera on the main screen, in landscape where the
 * overlays exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFragmentTest {
    /**
     * Holds the camera-device database configured in setUp, and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StandInCamera mStandIn;
    private ActivityController<MicroImageActivity> mController;

    @Before
    public void setUp() throws Exception {
        ComponentManager.getInstance().getCameraDeviceApi().configDatabase("cameras.db", folder.getRoot().getPath());

        // student 5's camera, on the loopback Wi-Fi
        MicroImageActivityTest.joinLoopbackWifi();
        StudentSettings.setName("Ann");
        StudentSettings.setStudentNo("5");
        mStandIn = new StandInCamera("127.0.0.105", 0, -1);
        mStandIn.start();
        CameraDeviceApi devices = ComponentManager.getInstance().getCameraDeviceApi();
        devices.setCameraDevice(devices.newCameraDevice("Wi-Fi Camera", "127.0.0.105", mStandIn.getPort(), 1));

        // calibrated on a 640 x 480 picture at 0.5 µm per pixel, 10X
        CaliBeen calibration = new CaliBeen();
        calibration.setName("stage");
        calibration.setObject("10X");
        calibration.setWidth("640");
        calibration.setHeight("480");
        calibration.setPixX("0.5");
        calibration.setPixY("0.5");
        // Only the first row is marked selected. chooseCalibration(1) and (2) pick between these
        // two rows in the tests below.
        calibration.setSelected("true");
        CalibrationDao dao = new CalibrationDao(mApp);
        dao.insert(calibration);
        // and the same at 1 µm per pixel
        calibration.setName("stage 2");
        calibration.setPixX("1.0");
        calibration.setPixY("1.0");
        calibration.setSelected("false");
        dao.insert(calibration);
        dao.close();
        // The current objective matches the calibrations' object, so captures use their scale and
        // carry the 10X prefix.
        ObjectiveXStore.setCurrentObjective("10X");

        RulerSettings.setCrossLineVisible(true);
        RulerSettings.setCrossLineColor(Color.BLUE);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause();
        }
        CameraSearcher.getInstance().stopSearch();
        mStandIn.stop();
    }

    private static void idleUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and drains the main looper each time so posted results are handled.
        // After 15 s it fails, naming what it was waiting for.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private void startScreen() throws Exception {
        mController = Robolectric.buildActivity(MicroImageActivity.class).setup();
        final View loading = mController.get().findViewById(R.id.loading);
        // The loading view is hidden once the camera's frames arrive, which the tests take to mean
        // the screen is ready.
        idleUntil("the camera's frames", () -> loading.getVisibility() == View.GONE);
    }

    /** Clicks the button and returns the file the saved notice names. */
    private File clickUntilSaved(int button) throws Exception {
        // Resetting the toasts first means only a toast raised by this click ends the wait.
        ShadowToast.reset();
        mController.get().findViewById(button).performClick();
        idleUntil("the saved notice", () -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(text, text.startsWith("Saved as "));
        File file = new File(text.substring("Saved as ".length()));
        assertEquals(StorageDirs.getMediaDir(mApp), file.getParentFile());
        return file;
    }

    /** Captures once and returns the JPEG the saved notice names. */
    private File capture() throws Exception {
        startScreen();
        File file = clickUntilSaved(R.id.capture_btn);
        // A calibrated capture is named with its objective, so the name must start "10X_" and end
        // ".jpg".
        assertTrue(file.getName(), file.getName().startsWith("10X_") && file.getName().endsWith(".jpg"));
        return file;
    }

    private float[] scaleOf(File image) {
        // The stored calibration is keyed by the file name without its extension.
        String name = image.getName().substring(0, image.getName().lastIndexOf('.'));
        // This is the camera module's own CalibrationDao, reading through CalibrationDbHelper, not
        // the one imported for inserting.
        return new com.lanreno.camera.calibration.CalibrationDao(
                new CalibrationDbHelper(mApp).getReadableDatabase()).getCalibration(name);
    }

    @Test
    public void captureSavesTheJpegWithItsOverlaysAndScale() throws Exception {
        File file = capture();

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Without max resolution, the saved picture keeps the camera's width of 320.
        assertEquals(320, saved.getWidth());
        // the blue cross line runs through the middle (the camera's picture is light grey and purple)
        int centre = saved.getPixel(10, 120);
        // Sampled at x 10, y 120, the vertical middle of a 240-high picture, where the cross's
        // horizontal arm runs. The hex value is the failure message.
        assertTrue(Integer.toHexString(centre), Color.blue(centre) - Color.red(centre) > 40);
        // a 320 x 240 picture of a 640 x 480 calibration: each pixel covers twice as much
        assertArrayEquals(new float[]{1.0f, 1.0f}, scaleOf(file), 0.0001f);
    }

    @Test
    public void maxResolutionCaptureDoublesThePicture() throws Exception {
        // At max resolution the capture doubles to 640 wide, the calibration's own width, so its
        // 0.5 is stored unchanged: 0.5 × 640 / 640.
        PictureSettings.enableMaxResolutionCapture();
        File file = capture();

        assertEquals(640, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // now the calibration's own size: its scale is kept
        assertArrayEquals(new float[]{0.5f, 0.5f}, scaleOf(file), 0.0001f);
    }

    @Test
    public void captureWithNoCalibrationIsSaved() throws Exception {
        // the API's own default, as when no calibration module is registered
        ComponentManager.getInstance().setCalibrateApi(new EmptyCalibrateApi());
        // The finally block puts back the real calibration API even if the test fails, since
        // ComponentManager is shared by all tests.
        try {
            startScreen();
            File file = clickUntilSaved(R.id.capture_btn);
            // named by its time alone, with no objective
            assertTrue(file.getName(), file.getName().startsWith("20") && file.length() > 0);
        } finally {
            ComponentManager.getInstance().setCalibrateApi(new CalibrationApiImpl());
        }
    }

    /** What one preview pixel covers across, in calibrated units, by the scale bar's reckoning. */
    static float scaleBarUnitsPerPixel(Activity activity) {
        // Read by reflection from the scale bar view's field.
        return ReflectionHelpers.getField(activity.findViewById(R.id.scalebarview), "mUnitsPerPixelX");
    }

    /** Makes the calibration at the position current in the list that CalibrateApi opens. */
    static void chooseCalibration(int position) {
        // Opens the list through CalibrateApi and builds the list activity from the intent it
        // starts. It then clicks the row and destroys the activity. The choice shows on the main
        // screen when that screen next resumes.
        Application app = RuntimeEnvironment.getApplication();
        ComponentManager.getInstance().getCalibrateApi().toCalibrationList(app);
        ActivityController<CalibrationListActivity> list = Robolectric.buildActivity(CalibrationListActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        Shadows.shadowOf((ListView) list.get().findViewById(R.id.calibration_list)).performItemClick(position);
        list.pause().stop().destroy();
    }

    @Test
    public void theScaleBarFollowsTheCalibrationChosenInTheList() throws Exception {
        RulerSettings.setScaleBarVisible(true);
        // Position 2 is stage 2 here: 1 µm × 640 / 320 gives the expected 2.0.
        chooseCalibration(2);
        mController = MicroImageActivityTest.startAtTheLauncher();
        final Activity activity = mController.get();
        // 640 px of 1 µm over the camera's 320 px picture
        idleUntil("stage 2's scale", () -> scaleBarUnitsPerPixel(activity) == 2.0f);

        // The choice is made while the screen is paused, so resuming must pick it up: stage's 0.5
        // µm × 640 / 320 = 1.0.
        mController.pause();
        chooseCalibration(1);
        mController.resume();
        idleUntil("stage's scale", () -> scaleBarUnitsPerPixel(activity) == 1.0f);
    }

    @Test
    public void flipAndMirrorReachTheSocketCamera() throws Exception {
        startScreen();
        // The image-adjust button opens a dialog whose touchables are the flip and mirror boxes.
        mController.get().findViewById(R.id.image_adjust_btn).performClick();
        ShadowLooper.idleMainLooper();
        List<View> boxes = ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables();
        // flip on, mirror on, flip off: each reaches the camera before the next
        for (int box : new int[]{0, 1, 0}) {
            // Each click waits until the camera holds one more command, so the three commands
            // arrive and are checked in click order.
            final int sent = mStandIn.getCommands().size() + 1;
            boxes.get(box).performClick();
            idleUntil("command " + sent, () -> mStandIn.getCommands().size() == sent);
        }
        // A box switched on sends value 1.000000, and switched off sends 0.000000.
        assertTrue(mStandIn.getCommands().get(0).endsWith("id=9963821&group=1&value=1.000000"));
        assertTrue(mStandIn.getCommands().get(1).endsWith("id=9963822&group=1&value=1.000000"));
        assertTrue(mStandIn.getCommands().get(2).endsWith("id=9963821&group=1&value=0.000000"));
    }

    /**
     * Stand-in for the GPU texture that Robolectric lacks: drawing goes into a bitmap, and
     * getBitmap reads it back.
     */
    @Implements(TextureView.class)
    public static class ShadowTexture extends ShadowTextureView {
        @RealObject
        private TextureView mView;
        /**
         * Created on the first lockCanvas at the view's size, at least 1 × 1 so that a view not
         * yet laid out still gets a bitmap. It is kept for later draws and reads.
         */
        private Bitmap mContent = null;

        @Implementation
        protected Canvas lockCanvas() {
            if (mContent == null) {
                mContent = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()),
                        Bitmap.Config.ARGB_8888);
            }
            return new Canvas(mContent);
        }

        /**
         * Posting does nothing, because the drawing is already in mContent.
         */
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }

        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            // Null until something has been drawn; otherwise a scaled, unfiltered copy.
            return mContent == null ? null : Bitmap.createScaledBitmap(mContent, width, height, false);
        }
    }

    @Test
    @Config(shadows = ShadowTexture.class)
    public void recordingThePreviewLeavesAnMp4WithItsFrames() throws Exception {
        StandInAvcEncoder.install(1280, 720);
        startScreen();
        final TextureView texture = mController.get().findViewById(R.id.textureView);
        // Waits for a drawn frame by sampling a 2 × 2 scale of the texture. Green above 50 tells a
        // camera picture from an empty or black texture.
        idleUntil("a frame on the preview", () -> {
            Bitmap shown = texture.getBitmap(2, 2);
            return shown != null && Color.green(shown.getPixel(1, 1)) > 50;
        });
        mController.get().findViewById(R.id.record_btn).performClick();
        // Each recorded frame takes 4 + SAMPLE bytes in the file, as in CameraFragmentTest.
        final int sample = 4 + StandInAvcEncoder.SAMPLE;
        idleUntil("three frames recorded", () -> {
            // The muxer's output path is null until recording begins, so it is checked before the
            // file is measured.
            String path = Mp4Muxer.getInstance().getOutputPath();
            return path != null && new File(path).length() >= 3 * sample;
        });
        // The second click on record stops the recording and raises the saved notice.
        File video = clickUntilSaved(R.id.record_btn);

        assertTrue(video.getName(), video.getName().startsWith("VID_") && video.getName().endsWith(".mp4"));
        byte[] bytes = Files.readAllBytes(video.toPath());
        assertTrue(bytes.length + " bytes", bytes.length >= 3 * sample);
        // the middle of each frame shows the camera's picture, not black (luma 16)
        for (int i = 0; i + sample <= bytes.length; i += sample) {
            // The loop steps one frame block at a time and checks byte 8 of each block against the
            // black level.
            assertTrue((bytes[i + 8] & 0xff) > 50);
        }
    }
}
