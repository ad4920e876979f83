/*
 * Measures a box that holds the bar and its label, places the box in the chosen corner one margin
 * in, and draws both inside it. The bar's length comes from the calibration along its own
 * direction, multiplied by the ratio.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A bar `length` calibrated units long, with its length written beside it, in one corner of the
 * preview. Orientation 0 is across, 1 down; position 0 top left, 1 top right, 2 bottom left, 3
 * bottom right (the entries of R.array.scale_bar_orientation and scale_bar_position).
 */
public class ScaleBarView extends OverlayView {

    private int mLength = 100;
    private int mOrientation = 0;
    private int mPosition = 1;
    private int mFontSize = 20;

    public ScaleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLength(int length) {
        mLength = length;
        invalidate();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
        invalidate();
    }

    @Override
    protected void draw(Canvas canvas, RectF area, float ratio) {
        // Any orientation other than 1 draws across.
        boolean across = mOrientation != 1;
        // With length 100, 0.5 units per pixel across and ratio 1, the bar is 200 px long.
        float bar = mLength / (across ? mUnitsPerPixelX : mUnitsPerPixelY) * ratio;
        float thickness = dp(3f) * ratio;
        float gap = dp(4f) * ratio;
        float margin = dp(16f) * ratio;
        String label = String.valueOf(mLength);
        mPaint.setTextSize(dp(mFontSize) * ratio);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float textWidth = mPaint.measureText(label);

        float boxWidth = across ? Math.max(bar, textWidth) : thickness + gap + textWidth;
        float boxHeight = across ? textHeight + gap + thickness : Math.max(bar, textHeight);
        // Even positions go left and odd positions right; 0 and 1 go to the top and the rest to
        // the bottom, so position 3 is right and bottom.
        float left = mPosition % 2 == 0 ? area.left + margin : area.right - margin - boxWidth;
        float top = mPosition < 2 ? area.top + margin : area.bottom - margin - boxHeight;

        mPaint.setStyle(Paint.Style.FILL);
        if (across) {
            // Across, the label sits above and the bar along the box bottom. The label is centred
            // on the bar, and its baseline at top minus the negative ascent puts the text's top on
            // the box top.
            canvas.drawRect(left, top + textHeight + gap, left + bar, top + boxHeight, mPaint);
            canvas.drawText(label, left + (bar - textWidth) / 2f, top - metrics.ascent, mPaint);
        } else {
            // Down, the bar runs along the box's left side, and the label sits to its right,
            // centred on the bar's middle.
            canvas.drawRect(left, top, left + thickness, top + bar, mPaint);
            canvas.drawText(label, left + thickness + gap, top + (bar + textHeight) / 2f - metrics.descent, mPaint);
        }
    }
}
