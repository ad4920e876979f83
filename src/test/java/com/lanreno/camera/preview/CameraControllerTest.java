/*
 * Exercises CameraController over a Helper that implements a_2. Helper keeps control values in a
 * map, returns 0 for codes never set, reports open through kX, and lists five preview sizes, one
 * of them null. The tests check how prepare builds the small, medium and large preview entries and
 * the capture size from the preview size chosen beforehand. They also check that control setters
 * and getters act only while kX reports open.
 */
package com.lanreno.camera.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jiangdg.a.a_2;
import com.serenegiant.usb.Size;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraControllerTest {

    /** A camera's controls and sizes, open or not. */
    private static class Helper implements a_2 {
        final Map<Integer, Integer> values = new HashMap<>();
        boolean open = true;

        @Override
        public boolean kX() {
            return open;
        }

        @Override
        public int bt(int code) {
            return values.containsKey(code) ? values.get(code) : 0;
        }

        @Override
        public void Z(int code, int value) {
            values.put(code, value);
        }

        @Override
        public List<Size> getSupportedPreviewSizes() {
            // The null entry checks that prepare copes with a gap in the camera's list.
            return Arrays.asList(new Size(1920, 1080), new Size(640, 480), null, new Size(1280, 720), new Size(1280, 960));
        }
    }

    private static String text(CameraSize size) {
        return size.width + "x" + size.height;
    }

    @Test
    public void sizesFollowThePreviewTableAndTheCaptureLevels() {
        CameraController controller = new CameraController(new Helper());
        // The preview size must be set before prepare, so that prepare can match a capture size to
        // it; for this 16:9 preview the capture size becomes 1920x1080.
        controller.setPreviewSize(1280, 720);
        controller.prepare();
        // preview sizes keep the camera's order; the 16:9 preview takes level 2 for pictures
        assertEquals(Arrays.asList(2, 1, 0), controller.getPreviewSizeIndexes());
        assertEquals("1920x1080", controller.getCaptureWidth() + "x" + controller.getCaptureHeight());

        // The small entry is 1280x960 and the large one 640x480, so small and large here do not
        // follow pixel count.
        controller.selectPreviewSmall();
        assertEquals("1280x960", controller.getWidth() + "x" + controller.getHeight());
        assertEquals("640x480", text(controller.getPreviewLargeSize()));
        // a capture size once chosen stays
        controller.prepare();
        assertEquals(1920, controller.getCaptureWidth());

        // a 4:3 preview has no level 5 picture: the first 4:3 size is taken
        CameraController other = new CameraController(new Helper());
        other.setPreviewSize(640, 480);
        other.prepare();
        assertEquals(640, other.getCaptureWidth());
    }

    @Test
    public void preparingBeforeAnyPreviewSizeFillsTheListsAndLeavesTheCaptureSizeUnset() {
        CameraController controller = new CameraController(new Helper());
        // With no preview size set, prepare still fills the entries (medium becomes 1280x720) but
        // picks no capture size, so the capture width stays 0.
        controller.prepare();
        assertEquals(0, controller.getCaptureWidth());
        assertEquals("1280x720", text(controller.getPreviewMediumSize()));
    }

    @Test
    public void controlsWorkOnlyWhileTheCameraIsOpen() {
        Helper helper = new Helper();
        CameraController controller = new CameraController(helper);
        controller.setAutoExposure(true);
        assertTrue(controller.isAutoExposure());
        controller.setAutoExposure(false);
        // After setAutoExposure(false), the mode read back while open is 1.
        assertEquals(1, controller.getAutoExposureMode());
        controller.setAutoWhiteBalance(true);
        assertTrue(controller.isAutoWhiteBalance());

        // Once kX reports closed, setters store nothing and getters fall back: brightness reads 0,
        // the exposure mode -1, and auto white balance false.
        helper.open = false;
        controller.setBrightness(40);
        assertEquals(0, controller.getBrightness());
        assertEquals(-1, controller.getAutoExposureMode());
        assertFalse(controller.isAutoWhiteBalance());
        assertFalse(helper.values.containsKey(-2147483647));
    }
}
