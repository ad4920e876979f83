/*
 * Robolectric tests run MicroImageActivity in landscape with a USB camera added to the shadow
 * UsbManager. They check that the activity picks UvcImageFragment, draws frames, captures,
 * records, follows the chosen calibration's scale bar, changes preview size and mirror, and feeds
 * the hub and the teacher. ShadowTexture swaps TextureView's canvas for a view-sized bitmap and
 * counts posts in static fields, which the tests poll to see frames flowing. The static helpers
 * here (plugging in a camera, setting a calibration, polling the looper, finding views, clicking
 * for dialogs, reading the hub frame, starting the teacher) are also used by UsbImageFragmentTest.
 * setUp resets the static draw state, because it outlives each test.
 */
package com.lanreno.panthera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanreno.calibration.CalibrationApiImpl;
import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.camera.Wait;
import com.lanreno.camera.hub.HubFrame;
import com.lanreno.camera.hub.HubManager;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.CalibrationInfo;
import com.lanreno.component.sdk.calibration.EmptyCalibrateApi;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.media.storage.AppDirs;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.activity.MicroImageActivityTest;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.settings.RulerSettings;
import com.lanreno.panthera.settings.UsbPictureSettings;
import com.lanreno.sdk.server.TeacherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
import java.net.InetAddress;
import java.util.concurrent.Callable;

/** The main screen with USB on: the UVC engine shows the stand-in USB camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = UvcImageFragmentTest.ShadowTexture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UvcImageFragmentTest {

    /** Drawing goes into a bitmap the size of the view (Robolectric has no GPU texture). */
    @Implements(TextureView.class)
    public static class ShadowTexture extends ShadowTextureView {
        /**
         * Volatile because draws may be counted on another thread while the test thread polls.
         * Reset to 0 in setUp.
         */
        static volatile int sDraws = 0;
        /**
         * The last posted bitmap, or null before any post. start() treats a width above 1 as a
         * real frame, since 1 x 1 comes from a view not yet laid out.
         */
        static volatile Bitmap sContent = null;
        @RealObject
        private TextureView mView;
        private Bitmap mDrawing;

        @Implementation
        protected Canvas lockCanvas() {
            // Math.max(1, …) keeps createBitmap from getting a zero size before layout, which it
            // rejects. A fresh bitmap on every lock leaves the posted sContent untouched while the
            // next frame is drawn.
            mDrawing = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
            return new Canvas(mDrawing);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            // Publishes the bitmap drawn since lockCanvas. The canvas argument is not used, since
            // drawing went into mDrawing.
            sContent = mDrawing;
            sDraws++;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MicroImageActivity> mController;
    private TeacherServer mTeacher;

    /** Plugs a USB camera into the device, which can host USB. */
    static void plugInUsbCamera(Application app) {
        // Both the USB host feature and the listed device are set, so a check on either sees USB.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // A UsbDevice with no configurations, plus a serial reader that gives the same serial to
        // any package.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2757, 0x1303, 0xEF, 2, 1,
                "Lanreno", "USB microscope", "1.0", new UsbConfiguration[0], "1", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // The true argument grants permission for the device, so no permission request is needed.
        Shadows.shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** A calibration is current, as saving a picture needs. */
    static void selectCalibration() {
        // Whatever context is passed, the current calibration is always 10X, 1280 x 720 and 0.5
        // per pixel on both axes.
        ComponentManager.getInstance().setCalibrateApi(new EmptyCalibrateApi() {
            @Override
            public CalibrationInfo getCalibration(Context context) {
                CalibrationInfo info = new CalibrationInfo();
                info.setObject("10X");
                info.setWidth("1280");
                info.setHeight("720");
                info.setPixX("0.5");
                info.setPixY("0.5");
                return info;
            }
        });
    }

    static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 15 s, idling the main looper after each failed check so
        // posted work runs. A condition already true returns before any idle or sleep.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search: the root is tested before its children, the first match in child order
     * wins, and null comes back when no view of that type has exactly that text.
     */
    static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling the looper lets the click show its dialog. If the click opened none, the latest
     * dialog returned may be an earlier one.
     */
    static Dialog clickForDialog(View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The frame the hub keeps, or null without a hub. */
    static HubFrame hubFrame() {
        // Walks HubManager's mCameraHub to its dispatcher's mLatestFrame by reflection. Tests
        // compare these objects by identity to tell whether feeding went on.
        Object hub = ReflectionHelpers.getField(HubManager.getInstance(), "mCameraHub");
        return hub == null ? null : (HubFrame) ReflectionHelpers.getField(
                ReflectionHelpers.getField(hub, "mDispatcher"), "mLatestFrame");
    }

    /** The teacher's server on the port the fragments use; another test run may hold it a while. */
    static TeacherServer startTeacher() throws Exception {
        // At most 101 binds, 100 ms apart (about 10 s), before the BindException is rethrown. Any
        // other exception passes through at once.
        for (int i = 0; ; i++) {
            try {
                return new TeacherServer(TeacherServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** This device's Wi-Fi address, where the UVC engine finds the teacher side. */
    private void setWifiAddress(String address) throws Exception {
        // The shadow connection info gets the new address, so anything reading WifiManager sees
        // it.
        WifiManager wifi = mApp.getSystemService(WifiManager.class);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        Shadows.shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
        Shadows.shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    @Before
    public void setUp() throws Exception {
        StandInAvcEncoder.install(1280, 720);
        setWifiAddress("127.0.0.2"); // loopback, where no teacher listens
        plugInUsbCamera(mApp);
        selectCalibration();
        // The preview starts at 1280 x 720. The capture test expects this to give a 1920-wide
        // picture, and the size test changes it from here.
        UsbPictureSettings.setPreviewWidth(1280);
        UsbPictureSettings.setPreviewHeight(720);
        // These statics survive between tests. Without the reset, start() could accept a frame
        // left by a previous test.
        ShadowTexture.sDraws = 0;
        ShadowTexture.sContent = null;
    }

    @After
    public void tearDown() {
        // mController is null if a test failed early. mTeacher is set only by the test that needs
        // a teacher.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        if (mTeacher != null) {
            mTeacher.close();
        }
    }

    private MicroImageActivity start() throws Exception {
        mController = Robolectric.buildActivity(MicroImageActivity.class).setup();
        MicroImageActivity activity = mController.get();
        // With a USB camera present the activity is expected to pick UvcImageFragment. This fails
        // at once if it chose another fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UvcImageFragment);
        final View loading = activity.findViewById(R.id.loading);
        idleUntil("the camera's frames", () -> loading.getVisibility() == View.GONE
                && ShadowTexture.sContent != null && ShadowTexture.sContent.getWidth() > 1);
        return activity;
    }

    @Test
    public void showsTheUsbCameraTakesAPictureAndRecords() throws Exception {
        MicroImageActivity activity = start();
        Bitmap shown = ShadowTexture.sContent;
        // the middle of the picture is a magenta bar (or the white line crossing it)
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The hex colour is the failure message. Requiring red and blue both above 200 accepts the
        // magenta bar or the white line.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.blue(middle) > 200);

        // the library writes the picture at the capture size that matches the 1280 x 720 preview,
        // and the screen saves it
        ShadowToast.reset();
        activity.findViewById(R.id.capture_btn).performClick();
        File cache = AppDirs.getCacheDir(activity);
        // Waits until exactly one JPEG is in the cache directory.
        idleUntil("the picture", () -> cache.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
        File picture = cache.listFiles((dir, name) -> name.endsWith(".jpg"))[0];
        // decodeFile gives null while the JPEG is only partly written, so this waits for the whole
        // file.
        Wait.waitFor("the whole picture", () -> BitmapFactory.decodeFile(picture.getPath()) != null);
        assertEquals(1920, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        idleUntil("the saved picture", () -> ShadowToast.getTextOfLatestToast() != null);
        // The saved copy's path follows "Saved as " in the toast. A non-empty file there shows the
        // save finished.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().toString().substring("Saved as ".length())).length() > 0);

        View record = activity.findViewById(R.id.record_btn);
        record.performClick();
        // a frame is drawn, then recorded: two frames drawn mean one is in the recording
        final int drawn = ShadowTexture.sDraws;
        // The count was taken after the record click, so these two draws come after recording
        // began.
        idleUntil("two recorded frames", () -> ShadowTexture.sDraws >= drawn + 2);
        ShadowToast.reset();
        record.performClick();
        idleUntil("the saved notice", () -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(text, text.startsWith("Saved as ") && text.endsWith(".uvc.mp4"));
        File video = new File(text.substring("Saved as ".length()));
        assertTrue(video.length() > 0);
        // Both the .uvc.mp4 file and uvc.h264 in the same folder must be non-empty.
        assertTrue(new File(video.getParentFile(), "uvc.h264").length() > 0);
    }

    @Test
    public void theScaleBarFollowsTheCalibrationChosenInTheList() throws Exception {
        // the app's own calibrations, 1280 px of 0.5 and of 2 µm, both at 10X
        ComponentManager.getInstance().setCalibrateApi(new CalibrationApiImpl());
        // Two calibrations that differ only in pixel size, each named after it, both for the 10X
        // objective made current below.
        CalibrationDao dao = new CalibrationDao(mApp);
        for (String pixel : new String[]{"0.5", "2.0"}) {
            CaliBeen calibration = new CaliBeen();
            calibration.setName(pixel);
            calibration.setObject("10X");
            calibration.setWidth("1280");
            calibration.setHeight("720");
            calibration.setPixX(pixel);
            calibration.setPixY(pixel);
            dao.insert(calibration);
        }
        dao.close();
        ObjectiveXStore.setCurrentObjective("10X");
        RulerSettings.setScaleBarVisible(true);
        // Position 2 should give 2.0 per pixel on the first wait, and position 1 later gives 0.5.
        ImageFragmentTest.chooseCalibration(2);

        // Started through MicroImageActivityTest's launcher path rather than buildActivity.
        mController = MicroImageActivityTest.startAtTheLauncher();
        final MicroImageActivity activity = mController.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UvcImageFragment);
        idleUntil("the 2 µm scale", () -> ImageFragmentTest.scaleBarUnitsPerPixel(activity) == 2.0f);

        // The choice changes while paused, so the second wait shows resume reloads the calibration
        // instead of keeping the one read at creation.
        mController.pause();
        ImageFragmentTest.chooseCalibration(1);
        mController.resume();
        idleUntil("the 0.5 µm scale", () -> ImageFragmentTest.scaleBarUnitsPerPixel(activity) == 0.5f);
    }

    @Test
    public void changesThePreviewSizeAndTheMirrorMode() throws Exception {
        MicroImageActivity activity = start();

        Dialog sizes = clickForDialog(activity.findViewById(R.id.camera_setting_btn));
        // Picking 640 x 480 stores the width in UsbPictureSettings at once, as the next line
        // checks.
        find(sizes.getWindow().getDecorView(), RadioButton.class, "640 x 480").performClick();
        assertEquals(640, UsbPictureSettings.getPreviewWidth());
        final int draws = ShadowTexture.sDraws;
        // frames of the new size fit the setting, so they are drawn
        idleUntil("frames at 640 x 480", () -> ShadowTexture.sDraws > draws + 3);
        Bitmap shown = ShadowTexture.sContent;
        // A 4:3 frame has 4 x height equal to 3 x width; 480 x 360 gives 1440 on both sides. The
        // width is the failure message.
        assertEquals(4 * shown.getHeight(), 3 * shown.getWidth(), shown.getWidth());

        Dialog flipMirror = clickForDialog(activity.findViewById(R.id.image_adjust_btn));
        find(flipMirror.getWindow().getDecorView(), CheckBox.class, activity.getString(R.string.mirror)).performClick();
        // Runs the looper so the mirror change reaches the TextureView's transform.
        ShadowLooper.idleMainLooper();
        float[] values = new float[9];
        ((TextureView) activity.findViewById(R.id.textureView)).getTransform(null).getValues(values);
        // A horizontal mirror only: the X scale is negative and the Y scale stays positive.
        assertTrue(values[Matrix.MSCALE_X] < 0 && values[Matrix.MSCALE_Y] > 0);
    }

    @Test
    public void feedsTheHubWhileEnabledAndSendsFramesToTheTeacher() throws Exception {
        // The teacher starts first, then the Wi-Fi address moves to loopback where it listens,
        // replacing setUp's address where nothing listens.
        mTeacher = startTeacher();
        setWifiAddress("127.0.0.1");
        // Enabled before start() so the fragment binds the hub once connected.
        HubSettings.enableHub();

        start();
        byte[] packet = mTeacher.poll(10000);
        assertNotNull("no frame reached the teacher", packet);

        // the hub is bound once the camera has been connected for 2.5 s
        Wait.waitFor("the hub's frames", () -> hubFrame() != null);
        assertEquals(1280, hubFrame().width);
        HubFrame first = hubFrame();
        // A different object than the first frame shows frames keep reaching the hub.
        Wait.waitFor("a newer frame", () -> hubFrame() != first);

        // a frame is drawn, then fed: two frames drawn after the switch mean none is on its way
        HubManager.getInstance().disableHub();
        // Two draws after disabling let any frame already on its way land. kept must then stay the
        // same object for two further draws.
        final int draws = ShadowTexture.sDraws;
        idleUntil("two more frames", () -> ShadowTexture.sDraws >= draws + 2);
        HubFrame kept = hubFrame();
        final int later = ShadowTexture.sDraws;
        idleUntil("two more frames", () -> ShadowTexture.sDraws >= later + 2);
        assertSame(kept, hubFrame());
        // kept differs from first, so feeding ran up to the switch. Staying unchanged above shows
        // it stopped after.
        assertNotSame(first, kept);

        // after a pause and a resume at the same frame size the video goes on to the teacher
        mController.pause();
        // Drains packets sent before the pause, so the poll after resume only counts one sent
        // afterwards.
        while (mTeacher.poll(500) != null) {
            // packets sent before the pause
        }
        mController.resume();
        assertNotNull("no frame reached the teacher after the resume", mTeacher.poll(10000));
    }
}
