/*
 * Robolectric tests that run UsbImageFragment inside a minimal landscape BaseActivity host, with
 * TextureView drawing sent into bitmaps by UvcImageFragmentTest's ShadowTexture. setUp selects a
 * calibration, installs the encoder at 1280 x 720, stores a loopback server address, starts a
 * TeacherServer there and enables the hub. Each test can then check frames reaching both the
 * teacher and the hub. The polling, view-search and hub helpers come from UvcImageFragmentTest,
 * and saved() reads a saved file's path from the latest toast. tearDown pauses, stops and destroys
 * the activity, and only then closes the server.
 */
package com.lanreno.panthera.fragment;

import static com.lanreno.panthera.fragment.UvcImageFragmentTest.clickForDialog;
import static com.lanreno.panthera.fragment.UvcImageFragmentTest.find;
import static com.lanreno.panthera.fragment.UvcImageFragmentTest.hubFrame;
import static com.lanreno.panthera.fragment.UvcImageFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.Wait;
import com.lanreno.camera.preview.UsbCamera;
import com.lanreno.common.util.AppUtils;
import com.lanreno.common.utils.PreferenceUtils;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.sdk.server.TeacherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The USB engine (universal_uvc_camera_engine off) with the stand-in USB camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = UvcImageFragmentTest.ShadowTexture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbImageFragmentTest {

    /** The main screen's frame, showing the fragment FeatureFlags picks with the USB engine. */
    public static class HostActivity extends BaseActivity {
        /**
         * Whatever this returns ends up at R.id.container, where the second test looks it up. A
         * new instance per call gives each activity build its own fragment.
         */
        @Override
        protected Fragment getContentFragment() {
            return UsbImageFragment.newInstance();
        }

        /**
         * Left empty. The tests reach the fragment's views through activity.findViewById.
         */
        @Override
        protected void initView(View view) {
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<HostActivity> mController;
    /**
     * Created in setUp before any activity exists, so a listener is ready for the first frame.
     * Always closed in tearDown.
     */
    private TeacherServer mTeacher;

    @Before
    public void setUp() throws Exception {
        UvcImageFragmentTest.selectCalibration();
        StandInAvcEncoder.install(1280, 720);
        // The USB engine sends frames to the address stored under KEY_SERVER_ADDRESS. Loopback
        // points them at the teacher server started on the next line.
        PreferenceUtils.putString(mApp, AppUtils.KEY_SERVER_ADDRESS, "127.0.0.1");
        mTeacher = UvcImageFragmentTest.startTeacher();
        HubSettings.enableHub();
    }

    @After
    public void tearDown() {
        // Null when a test failed before building the activity. The teacher is closed either way,
        // because setUp always creates it.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mTeacher.close();
    }

    /**
     * Waits up to 15 s for any toast, checks that it starts with "Saved as " and returns the rest
     * as a file. For example, "Saved as d/a.jpg" gives d/a.jpg.
     */
    private static File saved() throws Exception {
        idleUntil("the saved notice", () -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(text, text.startsWith("Saved as "));
        return new File(text.substring("Saved as ".length()));
    }

    @Test
    public void showsSharesCapturesMirroredAndRecords() throws Exception {
        mController = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = mController.get();
        final View loading = activity.findViewById(R.id.loading);
        // Both conditions are needed: the loading view hidden and at least one ShadowTexture draw.
        // Together they mean the preview runs before the teacher is polled.
        idleUntil("the camera's frames", () -> loading.getVisibility() == View.GONE
                && UvcImageFragmentTest.ShadowTexture.sDraws > 0);

        // each JPEG frame goes to the teacher as it came, and to the hub
        byte[] packet = mTeacher.poll(10000);
        assertNotNull("no frame reached the teacher", packet);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the teacher got the camera's JPEG bytes
        // unchanged.
        assertEquals(0xFF, packet[0] & 0xff);
        assertEquals(0xD8, packet[1] & 0xff);
        // hubFrame() stays null until the hub is bound. The 720 height matches the size the
        // encoder was installed with.
        Wait.waitFor("the hub's frames", () -> hubFrame() != null);
        assertEquals(720, hubFrame().height);

        // Opens the image-adjust dialog and ticks the checkbox labelled with the mirror string, so
        // the capture below is flipped horizontally.
        find(clickForDialog(activity.findViewById(R.id.image_adjust_btn)).getWindow().getDecorView(),
                CheckBox.class, activity.getString(R.string.mirror)).performClick();
        // Cleared so saved() waits for this capture's toast rather than an earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.capture_btn).performClick();
        File picture = saved();
        assertTrue(picture.getName().endsWith(".jpg"));
        Bitmap photo = BitmapFactory.decodeFile(picture.getPath());
        // The photo keeps the 1280 width given to the encoder in setUp.
        assertEquals(1280, photo.getWidth());
        // mirrored: the camera's black corner block is now on the right
        assertTrue(Color.red(photo.getPixel(1270, 10)) < 60);
        // Pixels are sampled 10 px in from each top corner. A red value below 60 marks the dark
        // block, and above 100 marks the rest of the picture.
        assertTrue(Color.red(photo.getPixel(10, 10)) > 100);

        View record = activity.findViewById(R.id.record_btn);
        record.performClick();
        // a frame is drawn, then recorded: two frames drawn mean one is in the recording
        final int drawn = UvcImageFragmentTest.ShadowTexture.sDraws;
        // The draw count was read after the click, so both draws counted here happen while
        // recording.
        idleUntil("two recorded frames", () -> UvcImageFragmentTest.ShadowTexture.sDraws >= drawn + 2);
        ShadowToast.reset();
        // The second click stops recording. saved() then returns the .mp4 path from its toast.
        record.performClick();
        File video = saved();
        assertTrue(video.getName().endsWith(".mp4"));
        assertTrue(video.length() > 0);
    }

    @Test
    public void aReconnectPendingAtThePauseLeavesTheCameraClosed() throws Exception {
        // The fragment and its UsbCamera are fetched by reflection so the camera's own preview
        // callback can be fired directly.
        mController = Robolectric.buildActivity(HostActivity.class).setup();
        Fragment fragment = mController.get().getSupportFragmentManager().findFragmentById(R.id.container);
        UsbCamera camera = ReflectionHelpers.getField(fragment, "mUsbCamera");
        // the camera reports an error just before the screen pauses
        ((Camera2.PreviewCallback) ReflectionHelpers.getField(camera, "mPreviewCallBack")).onError();
        // Pausing before the looper runs leaves whatever onError queued still pending at the
        // pause.
        mController.pause();
        // Runs the queued work after the pause. mCamera still null afterwards shows it did not
        // reopen the camera.
        ShadowLooper.idleMainLooper();

        assertNull(ReflectionHelpers.getField(camera, "mCamera"));
    }
}
