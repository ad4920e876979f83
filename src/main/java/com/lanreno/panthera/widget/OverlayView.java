/*
 * Subclasses implement only draw(canvas, area, ratio), so one drawing routine serves both the
 * screen and the picture. onDraw and drawOnCanvas differ only in the area and ratio they pass to
 * it.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the four ruler overlays share. On screen an overlay draws over the preview, centred in the
 * view at the preview size; drawOnCanvas draws the same overlay over a whole picture, with every
 * length scaled by the picture's width over the preview's. setUnitsPerPixel gives the
 * calibration: the length, in calibrated units, that one preview pixel covers across (x) and down
 * (y); until then one unit is one pixel.
 */
abstract class OverlayView extends View {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mUnitsPerPixelX = 1f;
    protected float mUnitsPerPixelY = 1f;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        invalidate();
    }

    public void setUnitsPerPixel(float x, float y) {
        // Values of zero or less are ignored, since subclasses divide by these values.
        if (x > 0 && y > 0) {
            mUnitsPerPixelX = x;
            mUnitsPerPixelY = y;
            invalidate();
        }
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void drawOnCanvas(Canvas canvas, int width, int height) {
        // Falls back to the view width when the preview size is unknown. A preview 640 wide on a
        // picture 1920 wide gives ratio 3, and the ratio is 1 if both widths are 0.
        float base = mPreviewWidth > 0 ? mPreviewWidth : getWidth();
        draw(canvas, new RectF(0, 0, width, height), base > 0 ? width / base : 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = mPreviewWidth > 0 ? mPreviewWidth : getWidth();
        float h = mPreviewHeight > 0 ? mPreviewHeight : getHeight();
        // Centres the preview rectangle: a 1080x720 view with a 640x480 preview gives left 220 and
        // top 120.
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        draw(canvas, new RectF(left, top, left + w, top + h), 1f);
    }

    /**
     * Draws into area; ratio turns preview pixels into the canvas's pixels.
     */
    protected abstract void draw(Canvas canvas, RectF area, float ratio);

    /**
     * Multiplies dp values by the screen density; on a captured picture the ratio scales them
     * further.
     */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
