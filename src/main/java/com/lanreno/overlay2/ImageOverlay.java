/*
 * Acts as the first layer in each draw pass. draw and drawOnImage both only narrow the canvas clip
 * to the stored width and height, and that clip stays in effect for the shapes drawn later on the
 * same canvas.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.view.MeasureViewInfo;

/**
 * The image layer, always first in the overlay list: it stands for the picture the shapes lie on.
 * It draws nothing itself but clips the canvas to the picture's size, so the shapes drawn after it
 * stay inside the picture. A size of 0 leaves the canvas unclipped.
 */
public class ImageOverlay extends Overlay2 {
    private int mWidth = 0;
    private int mHeight = 0;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        if (mWidth <= 0 || mHeight <= 0) {
            // When either side is 0 or less, for example 800 by 0, the canvas is left untouched
            // and the result is 2; a clip returns 1.
            return 2;
        }
        canvas.clipRect(0, 0, mWidth, mHeight);
        return 1;
    }

    /**
     * On the image the size is already the image's (see MainActivity.drawOverlays), so the clip is
     * made on the canvas as it is.
     */
    @Override
    public int drawOnImage(Canvas canvas, Paint paint, int width, int height, MeasureViewInfo info) {
        // The width, height and info arguments are not used.
        return draw(canvas, paint);
    }
}
