package com.lanreno.camera.wifi;

import android.graphics.Bitmap;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.Wait;
import com.lanreno.standin.camera.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpCameraTest {
    private StandInCamera mStandIn;
    private HttpCamera mCamera;

    @Before
    public void setUp() throws Exception {
        mStandIn = new StandInCamera("127.0.0.1", 0, -1);
        mStandIn.setServeInputJson(false);
        mStandIn.start();
        mCamera = new StreamHttpCamera("127.0.0.1", mStandIn.getPort());
    }

    @After
    public void tearDown() {
        mCamera.stopPreview();
        mStandIn.stop();
    }

    @Test
    public void propertiesArriveByIdAndSetParamPostsTheChangedOne() throws Exception {
        final AtomicReference<Map<String, CameraProperty>> received = new AtomicReference<>();
        mCamera.requestProperties(new WifiCamera.PropertiesListener() {
            @Override
            public void onPropertiesReceived(Map<String, CameraProperty> properties) {
                received.set(properties);
            }
        });
        Wait.waitFor("properties", () -> received.get() != null);
        // The map is keyed by each parameter's getId string, so the lookup goes through
        // CameraParameter rather than a literal key.
        CameraProperty red = received.get().get(CameraParameter.WB_Red.getId());
        assertEquals(255f, red.max, 0);
        assertEquals(128f, red.value, 0);

        mCamera.setParam(200, CameraParameter.WB_Red);
        // The stand-in lists no Gamma control, so nothing goes out for it.
        mCamera.setParam(3, CameraParameter.Gamma);
        // The test waits for the first post, then sleeps 300 ms so that a second post would have
        // time to arrive; the size check below would then catch a post for Gamma.
        Wait.waitFor("post", () -> !mStandIn.getParamPosts().isEmpty());
        Thread.sleep(300);

        List<String> posts = mStandIn.getParamPosts();
        assertEquals(1, posts.size());
        JSONObject json = new JSONObject(posts.get(0));
        // The post carries id and value as JSON strings, with the value written as a float: 200
        // becomes "200.0".
        assertEquals("9963807", json.getString("id"));
        assertEquals("200.0", json.getString("value"));
        // The cached property holds the new value as well.
        assertEquals(200f, mCamera.getProperties().get(CameraParameter.WB_Red.getId()).value, 0);
    }

    @Test
    public void streamsAtTheHubInfoUrlAndReportsALostStreamAndCapture() throws Exception {
        // The hub info gives the stream type and the stream URL that the preview then connects to,
        // along with a 320x240 video size.
        mCamera.parseHubInfo(new JSONObject("{\"model\":\"Panthera\",\"serialno\":\"1\",\"name\":\"m\","
                + "\"firmware\":\"1\",\"pictures\":\"0\",\"streamtype\":\"mjpeg\",\"streamurl\":\"stream\","
                + "\"videowidth\":320,\"videoheight\":240,\"calibration\":{}}"));
        final List<FrameFormat> formats = new CopyOnWriteArrayList<>();
        final AtomicInteger errors = new AtomicInteger();
        mCamera.setPreviewCallBack(new Camera2.PreviewCallback() {
            @Override
            public void onFrame(byte[] frame, int length, FrameFormat format) {
                formats.add(format);
            }

            @Override
            public void onError() {
                errors.incrementAndGet();
            }
        });
        mCamera.startPreview();
        // Two frames are awaited so the stream is plainly running before it is cut; frames from
        // this mjpeg stream are tagged FrameFormat.RBG.
        Wait.waitFor("frames", () -> formats.size() >= 2);
        assertEquals(FrameFormat.RBG, formats.get(0));

        mStandIn.stop();
        Wait.waitFor("error", () -> errors.get() == 1);

        final AtomicReference<Bitmap[]> captured = new AtomicReference<>();
        mCamera.capture(new Camera2.SnapshotCallback() {
            @Override
            public void onCapture(Bitmap bitmap) {
                captured.set(new Bitmap[]{bitmap});
            }
        });
        Wait.waitFor("capture answer", () -> captured.get() != null);
        assertNull(captured.get()[0]);
    }
}
