/*
 * JUnit tests for libCalibrationCircle.Calibration, which takes an ARGB pixel array, its width and
 * height, and a two-int array. The helper image draws each test shape by testing every pixel
 * centre against an ellipse equation. The tests then check the boolean returned, the width and
 * height written into size, and whether pixels were marked.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The circle finder on pixel arrays drawn here; plain JUnit (no Android classes used). */
public class libCalibrationCircleTest {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /** A w*h image of ground colour with a filled ellipse (or ring, when ring > 0) of ink. */
    private static int[] image(int w, int h, int ground, int ink, double cx, double cy,
                               double rx, double ry, double ring) {
        // Row-major: pixel (x, y) sits at index y * w + x.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Measures from the pixel's centre, scaled so that the ellipse edge lies at
                // distance 1.
                double dx = (x + 0.5 - cx) / rx;
                double dy = (y + 0.5 - cy) / ry;
                double d = Math.sqrt(dx * dx + dy * dy);
                // ring / rx turns a thickness in pixels into that scaled distance, so ring 3 with
                // rx 30 keeps pixels with d from 0.9 to 1.
                boolean inside = d <= 1 && (ring <= 0 || d >= 1 - ring / rx);
                pixels[y * w + x] = inside ? ink : ground;
            }
        }
        return pixels;
    }

    @Test
    public void findsDrawnCirclesOfKnownSizeAndMarksThem() {
        // a filled disk 100 px across, a 60 px ring 3 px thick next to a smaller dot, and an
        // ellipse 80 x 70 (pixels that are not square)
        int[] disk = image(300, 200, WHITE, BLACK, 150, 100, 50, 50, 0);
        int[] size = new int[2];
        // size receives the found width and height in pixels.
        assertTrue(libCalibrationCircle.Calibration(disk, 300, 200, size));
        assertArrayEquals(new int[]{100, 100}, size);
        // the outline is drawn just outside the circle, and the circle itself is left alone
        assertEquals(0xFFFF0000, disk[100 * 300 + 150 + 51]);
        assertEquals(BLACK, disk[100 * 300 + 150]);

        int[] ring = image(300, 200, WHITE, BLACK, 100, 100, 30, 30, 3);
        // A 10 x 10 px filled square beside the ring; the ring's 60 px diameter is what must be
        // reported.
        for (int y = 95; y < 105; y++) {
            for (int x = 225; x < 235; x++) {
                ring[y * 300 + x] = BLACK;
            }
        }
        assertTrue(libCalibrationCircle.Calibration(ring, 300, 200, size));
        assertArrayEquals(new int[]{60, 60}, size);

        int[] ellipse = image(200, 200, WHITE, BLACK, 100, 100, 40, 35, 0);
        assertTrue(libCalibrationCircle.Calibration(ellipse, 200, 200, size));
        assertArrayEquals(new int[]{80, 70}, size);
    }

    @Test
    public void findsNoCircleWhereThereIsNone() {
        int[] size = {0, 0};

        // Ground and ink are the same grey, so the image is uniform.
        int[] blank = image(120, 80, 0xFFC0C0C0, 0xFFC0C0C0, 60, 40, 20, 20, 0);
        int[] before = blank.clone();
        assertFalse(libCalibrationCircle.Calibration(blank, 120, 80, size));
        // Without a circle the pixels stay untouched and size keeps its zeros.
        assertArrayEquals(before, blank);
        assertArrayEquals(new int[]{0, 0}, size);

        // a square is not round
        int[] square = new int[200 * 200];
        Arrays.fill(square, WHITE);
        for (int y = 50; y < 150; y++) {
            Arrays.fill(square, y * 200 + 50, y * 200 + 150, BLACK);
        }
        assertFalse(libCalibrationCircle.Calibration(square, 200, 200, size));

        // a circle cut by the image's edge cannot be measured
        int[] cut = image(200, 200, WHITE, BLACK, 20, 100, 50, 50, 0);
        // Centred at x = 20 with radius 50, the disk reaches 30 px past the left edge.
        assertFalse(libCalibrationCircle.Calibration(cut, 200, 200, size));

        // a bright circle on a dark ground is found only once inverted
        int[] bright = image(200, 200, BLACK, WHITE, 100, 100, 40, 40, 0);
        assertFalse(libCalibrationCircle.Calibration(bright, 200, 200, size));
    }
}
