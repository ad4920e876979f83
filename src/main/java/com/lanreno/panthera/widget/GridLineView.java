/*
 * Converts a grid size in calibrated units into pixels through OverlayView's calibration and
 * ratio, then draws the inner lines of the grid across the area.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A grid over the preview whose cells are width by height calibrated units, from the top left.
 * Cells narrower than two pixels are not drawn.
 */
public class GridLineView extends OverlayView {

    private int mGridWidth = 100;
    private int mGridHeight = 100;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        mGridWidth = width;
        invalidate();
    }

    public void setHeight(int height) {
        mGridHeight = height;
        invalidate();
    }

    @Override
    protected void draw(Canvas canvas, RectF area, float ratio) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f) * ratio);
        // With grid 100, 0.5 units per pixel and ratio 1, a cell is 200 px; on a picture twice the
        // preview width it is 400 px.
        float cellWidth = mGridWidth / mUnitsPerPixelX * ratio;
        float cellHeight = mGridHeight / mUnitsPerPixelY * ratio;
        // The 2 px floor also keeps the loop finite when a zero or negative size would make the
        // step 0 or less.
        if (cellWidth >= 2) {
            // Lines start one cell in from the edge, so none is drawn on the area's left or top
            // border.
            for (float x = area.left + cellWidth; x < area.right; x += cellWidth) {
                canvas.drawLine(x, area.top, x, area.bottom, mPaint);
            }
        }
        if (cellHeight >= 2) {
            for (float y = area.top + cellHeight; y < area.bottom; y += cellHeight) {
                canvas.drawLine(area.left, y, area.right, y, mPaint);
            }
        }
    }
}
