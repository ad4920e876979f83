package com.lanreno.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Nv21ToBitmapTest {

    @Test
    public void convertsEachPixelWithItsBlocksColour() {
        // 4 x 2: the left block white (Y 235, neutral), the right block red (Y 81, V 240, U 90)
        byte[] nv21 = {
                (byte) 235, (byte) 235, 81, 81,
                (byte) 235, (byte) 235, 81, 81,
                (byte) 128, (byte) 128, (byte) 240, 90};
        Nv21ToBitmap converter = new Nv21ToBitmap(RuntimeEnvironment.getApplication());
        Bitmap bitmap = converter.convert(nv21, 4, 2);
        assertEquals(4, bitmap.getWidth());
        int white = bitmap.getPixel(1, 1);
        assertTrue(Integer.toHexString(white), Color.red(white) > 250 && Color.green(white) > 250 && Color.blue(white) > 250);
        int red = bitmap.getPixel(2, 0);
        assertTrue(Integer.toHexString(red), Color.red(red) > 240 && Color.green(red) < 15 && Color.blue(red) < 15);

        // too short for the size
        assertNull(converter.convert(Arrays.copyOf(nv21, 11), 4, 2));
    }
}
