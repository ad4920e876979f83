/*
 * Works in four passes over one image. It converts each pixel to a grey level while building a
 * histogram, then picks a threshold from that histogram. It flood-fills each dark region to find
 * its bounding box and whether it reaches the border. Finally it keeps the largest box that passes
 * the size, aspect and roundness tests, and that box's size is the measured diameter. All working
 * data lives in local arrays, so calls share no state, but each call allocates three arrays the
 * size of the image.
 */
package com.lanreno.calibration;

/**
 * Finds the calibration circle in an image: the biggest dark round shape that does not touch the
 * image's edge (a bright circle on a dark ground needs the image inverted first). Dark means
 * darker than the threshold that best splits the image's grey levels in two (Otsu's method).
 */
public class libCalibrationCircle {

    private static final int MARK_COLOR = 0xFFFF0000;
    /** Less grey-level spread than this is a blank image. */
    private static final int MIN_CONTRAST = 32;
    /**
     * Regions narrower or shorter than this many pixels are skipped.
     */
    private static final int MIN_DIAMETER = 8;
    /** Width to height (either way round) allowed for a circle seen through unequal pixels. */
    private static final float MAX_ASPECT = 1.25f;
    /** Filled area over the area of the ellipse in its bounding box: 1 for a circle. */
    private static final float MIN_ROUNDNESS = 0.85f;
    /**
     * A roundness above this means the shape fills more of its box than an ellipse does; a full
     * rectangle scores 4/pi, about 1.27.
     */
    private static final float MAX_ROUNDNESS = 1.15f;

    /**
     * pixels holds w*h ARGB colours, row by row. On success outSize gets the circle's width and
     * height in pixels, its outline is drawn in red just outside it in pixels, and true is
     * returned. Without a circle nothing is changed and false is returned.
     */
    public static boolean Calibration(int[] pixels, int w, int h, int[] outSize) {
        int n = w * h;
        // An empty or negative size returns at once, without touching outSize or pixels.
        if (n <= 0) {
            return false;
        }

        int[] gray = new int[n];
        int[] histogram = new int[256];
        int min = 255;
        int max = 0;
        for (int i = 0; i < n; i++) {
            int p = pixels[i];
            // Integer luma uses the weights 299, 587 and 114, which sum to 1000, so g stays within
            // 0..255 and can index histogram; alpha is ignored. For example, pure red gives
            // 255*299/1000 = 76.
            int g = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            gray[i] = g;
            histogram[g]++;
            min = Math.min(min, g);
            max = Math.max(max, g);
        }
        // For example, grey levels spanning only 100 to 120 differ by 20 and fail before any
        // region search.
        if (max - min < MIN_CONTRAST) {
            return false;
        }
        // Pixels at or below this level count as dark, matching the <= tests below.
        int threshold = otsuThreshold(histogram, n);

        // 8-connected regions of dark pixels, each found by a breadth-first fill.
        boolean[] seen = new boolean[n];
        // One queue serves every region because seen lets each pixel enter at most once. After a
        // fill, queue[0..tail) holds exactly that region's pixels, which filledArea reads.
        int[] queue = new int[n];
        int bestArea = 0;
        int bestMinX = 0;
        int bestMinY = 0;
        int bestW = 0;
        int bestH = 0;
        // Scanning in index order meets each region first at its earliest pixel, and seen stops
        // later starts inside the region from filling it again.
        for (int start = 0; start < n; start++) {
            if (seen[start] || gray[start] > threshold) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            int minX = w;
            int minY = h;
            int maxX = -1;
            int maxY = -1;
            boolean touchesEdge = false;
            // This is a breadth-first fill: head chases tail, and the bounding box and edge flag
            // grow as each pixel is taken from the queue.
            while (head < tail) {
                int i = queue[head++];
                int x = i % w;
                int y = i / w;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    // A region that reaches any border row or column is rejected below.
                    touchesEdge = true;
                }
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx;
                        int ny = y + dy;
                        // The dx = dy = 0 cell is the pixel itself, which is already seen and so
                        // adds nothing.
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
                            continue;
                        }
                        int j = ny * w + nx;
                        if (!seen[j] && gray[j] <= threshold) {
                            seen[j] = true;
                            queue[tail++] = j;
                        }
                    }
                }
            }

            int regionW = maxX - minX + 1;
            int regionH = maxY - minY + 1;
            // The cheap tests come first: border contact, minimum size, a box no larger than the
            // best so far (so ties keep the earlier region), and aspect. For example, a 40 by 52
            // box fails because 52 > 1.25 * 40 = 50.
            if (touchesEdge || regionW < MIN_DIAMETER || regionH < MIN_DIAMETER
                    || regionW * regionH <= bestArea
                    || Math.max(regionW, regionH) > MAX_ASPECT * Math.min(regionW, regionH)) {
                continue;
            }
            // Roundness is the filled area over the area of the ellipse inscribed in the box. For
            // example, a clean disc in a 40 by 40 box fills about 1257 pixels against pi/4*1600 ≈
            // 1257, giving roundness near 1. A solid square gives 1600/1257 ≈ 1.27 and fails.
            float roundness = filledArea(queue, tail, w, minY, regionH)
                    / (float) (Math.PI / 4 * regionW * regionH);
            // Only a region that passes roundness replaces the best, so a larger but non-round
            // region never raises bestArea and cannot block smaller round ones.
            if (roundness >= MIN_ROUNDNESS && roundness <= MAX_ROUNDNESS) {
                bestArea = regionW * regionH;
                bestMinX = minX;
                bestMinY = minY;
                bestW = regionW;
                bestH = regionH;
            }
        }

        // bestArea stays 0 unless some region passed every test, because accepted boxes are at
        // least 8 by 8.
        if (bestArea == 0) {
            return false;
        }
        // outSize needs room for at least two entries. The values are box sizes in whole pixels,
        // counting both end pixels.
        outSize[0] = bestW;
        outSize[1] = bestH;
        // The centre is the box's middle in pixel coordinates and the radii are half the box
        // sizes. For example, minX 10 with width 40 gives cx = 10 + 19.5 = 29.5 and rx = 20.
        markEllipse(pixels, w, h, bestMinX + (bestW - 1) / 2f, bestMinY + (bestH - 1) / 2f,
                bestW / 2f, bestH / 2f);
        return true;
    }

    // The grey level that maximises the variance between the two classes it splits.
    private static int otsuThreshold(int[] histogram, int total) {
        // The total sum of grey levels lets the mean above each cut be found by subtraction within
        // a single later pass.
        long sumAll = 0;
        for (int g = 0; g < 256; g++) {
            sumAll += (long) g * histogram[g];
        }
        long sumBelow = 0;
        int countBelow = 0;
        double bestVariance = -1;
        // This stays 0 only if no cut is scored. The contrast check before this call guarantees at
        // least two distinct levels, so at least one cut is always scored.
        int threshold = 0;
        for (int g = 0; g < 256; g++) {
            countBelow += histogram[g];
            // Levels below the darkest pixel give an empty lower class and are skipped.
            if (countBelow == 0) {
                continue;
            }
            int countAbove = total - countBelow;
            // Once every pixel is at or below g, the upper class is empty and no higher cut can
            // split the image.
            if (countAbove == 0) {
                break;
            }
            sumBelow += (long) g * histogram[g];
            double meanBelow = (double) sumBelow / countBelow;
            double meanAbove = (double) (sumAll - sumBelow) / countAbove;
            // This is the between-class variance up to the constant factor 1/total². Because the
            // comparison is a strict >, the lowest g wins among equal scores.
            double variance = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = g;
            }
        }
        return threshold;
    }

    // The region's area with its holes filled: the span from its first to its last pixel, row by row.
    private static int filledArea(int[] region, int size, int w, int minY, int rows) {
        // There is one entry per box row; a row with no pixel keeps last at -1 and adds nothing to
        // the area.
        int[] first = new int[rows];
        int[] last = new int[rows];
        java.util.Arrays.fill(first, Integer.MAX_VALUE);
        java.util.Arrays.fill(last, -1);
        for (int k = 0; k < size; k++) {
            // The row is counted from the box top, while x stays an absolute column, which works
            // because only span widths are summed.
            int row = region[k] / w - minY;
            int x = region[k] % w;
            first[row] = Math.min(first[row], x);
            last[row] = Math.max(last[row], x);
        }
        int area = 0;
        for (int row = 0; row < rows; row++) {
            if (last[row] >= 0) {
                // Counting spans instead of pixels fills interior holes. For example, a ring row
                // from x 10 to 49 counts 40 even when its middle is light.
                area += last[row] - first[row] + 1;
            }
        }
        return area;
    }

    // A two-pixel red ring just outside the ellipse with these centre and radii.
    private static void markEllipse(int[] pixels, int w, int h, float cx, float cy, float rx, float ry) {
        // The step count grows with the radii so that neighbouring points stay dense. For example,
        // rx = ry = 20 gives 8*40 + 64 = 384 steps around an outer ring about 138 pixels long.
        int steps = (int) (8 * (rx + ry)) + 64;
        for (int s = 0; s < steps; s++) {
            double angle = 2 * Math.PI * s / steps;
            for (int ring = 1; ring <= 2; ring++) {
                // The radii are widened by 1 and 2, so the two marked rings sit outside the
                // measured edge.
                int x = Math.round((float) (cx + (rx + ring) * Math.cos(angle)));
                int y = Math.round((float) (cy + (ry + ring) * Math.sin(angle)));
                // Points that fall outside the image are dropped, so a circle near the border gets
                // only a partial ring.
                if (x >= 0 && y >= 0 && x < w && y < h) {
                    pixels[y * w + x] = MARK_COLOR;
                }
            }
        }
    }
}
