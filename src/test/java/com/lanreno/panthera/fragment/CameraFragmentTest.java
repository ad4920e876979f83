/*
 * Robolectric test of photo capture and video recording in the phone-camera fragment. It runs with
 * native graphics so the saved JPEG can be decoded and its pixels read. The host activity shows
 * the fragment, the surface callbacks are fired by hand to start the preview, and frames are
 * pushed through the shadow camera's preview callback. Each saved file is found through the toast
 * that names it, and savedFile checks that it lies in the app's media directory.
 */
package com.lanreno.panthera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.utils.PreferenceUtils;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {

    /** A BaseActivity showing the phone camera, as MicroImageActivity.replaceFragment would. */
    public static class HostActivity extends BaseActivity {
        @Override
        protected Fragment getContentFragment() {
            return CameraFragment.newInstance();
        }

        @Override
        protected void initView(View view) {
        }
    }

    @Before
    public void setUp() {
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), AppUtils.KEY_SERVER_ADDRESS, "127.0.0.1");
        StandInAvcEncoder.install(320, 240);
    }

    private static File savedFile() {
        // The toast reads "Saved as " followed by the full path. Any other text fails, with that
        // text as the message.
        String text = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(text, text.startsWith("Saved as "));
        File file = new File(text.substring("Saved as ".length()));
        assertEquals(StorageDirs.getMediaDir(RuntimeEnvironment.getApplication()), file.getParentFile());
        return file;
    }

    @Test
    public void capturesAndRecordsThePreview() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        CameraView cameraView = activity.findViewById(R.id.camera);
        // The surface is never created under Robolectric, so the holder callbacks are called by
        // hand to start the preview.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
        ShadowCamera camera = Shadows.shadowOf(cameraView.getCamera());
        assertTrue(camera.isPreviewing());
        assertEquals(320, cameraView.getCameraSize().width);

        // a white NV21 frame: luma 235, neutral chroma
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // 128 fills the chroma; the first 320 × 240 = 76800 bytes, the luma plane, are then
        // overwritten with 235.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, 320 * 240, (byte) 235);
        camera.invokePreviewCallback(frame);

        // The capture saves the last frame given to the preview callback.
        activity.findViewById(R.id.capture_btn).performClick();
        Bitmap photo = BitmapFactory.decodeFile(savedFile().getPath());
        assertEquals(320, photo.getWidth());
        // The low byte of an ARGB pixel is blue; above 240 shows the white frame survived
        // conversion.
        assertTrue((photo.getPixel(10, 10) & 0xff) > 240);

        View record = activity.findViewById(R.id.record_btn);
        record.performClick();
        // Capture is disabled while recording.
        assertFalse(activity.findViewById(R.id.capture_btn).isEnabled());
        for (int i = 0; i < 3; i++) {
            camera.invokePreviewCallback(frame);
        }
        record.performClick();
        // Idling lets the stop finish and the saved notice appear.
        ShadowLooper.idleMainLooper();

        File video = savedFile();
        assertTrue(video.getName().endsWith(".mp4"));
        // Three frames at 4 + SAMPLE bytes each make up the whole file.
        assertEquals(3 * (4 + StandInAvcEncoder.SAMPLE), video.length());
        assertEquals(View.GONE, activity.findViewById(R.id.timer).getVisibility());
    }
}
