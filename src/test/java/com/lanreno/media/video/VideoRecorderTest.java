package com.lanreno.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.TextureView;

import com.lanreno.media.decoder.Mp4Muxer;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.media.gallery.MediaScanner;
import com.lanreno.panthera.widget.AutoFitTextureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextureView;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoRecorderTest.ShadowTexture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRecorderTest {

    /**
     * Stand-in for the GPU texture that Robolectric lacks: drawing goes into a bitmap, and
     * getBitmap reads it back.
     */
    @Implements(TextureView.class)
    public static class ShadowTexture extends ShadowTextureView {
        private final Bitmap mContent = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);

        @Implementation
        protected Canvas lockCanvas() {
            return new Canvas(mContent);
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }

        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            return Bitmap.createScaledBitmap(mContent, width, height, false);
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void recordsThePreviewIntoAnMp4() throws Exception {
        StandInAvcEncoder.install(64, 36);
        AutoFitTextureView preview = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        preview.layout(0, 0, 64, 36);
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        preview.drawBitmap(frame);

        VideoRecorder recorder = new VideoRecorder(preview, 64, 36);
        recorder.setDirectory(mFolder.getRoot().getPath());
        recorder.startRecording("VID.mp4", VideoRecorder.BITMAP_FORMAT_ABRG);
        Thread.sleep(1500);
        String path = recorder.stopRecording();

        File video = new File(mFolder.getRoot(), "VID.mp4");
        assertEquals(video.getAbsolutePath(), path);
        assertTrue(Mp4Muxer.getInstance().toggle(path, null)); // the recording was closed
        Mp4Muxer.getInstance().close();
        // at least a few frames of white, whose luma is 235
        byte[] bytes = java.nio.file.Files.readAllBytes(video.toPath());
        assertTrue(bytes.length >= 3 * (4 + StandInAvcEncoder.SAMPLE));
        assertEquals(235, bytes[4] & 0xff);

        // the saved video is handed to the media scanner, which reports back
        final AtomicReference<String> scanned = new AtomicReference<>();
        new MediaScanner(RuntimeEnvironment.getApplication(), path, new MediaScanner.ScanCallback() {
            @Override
            public void onScanCompleted(String p, Uri uri) {
                scanned.set(p);
            }
        });
        for (int i = 0; i < 50 && scanned.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(path, scanned.get());
    }
}
