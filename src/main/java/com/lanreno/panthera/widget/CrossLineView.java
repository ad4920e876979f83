/*
 * Draws two lines through the centre of the area it is given, so the same code serves the screen
 * and a captured picture through OverlayView's area and ratio.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A cross through the middle of the preview, with a dot on its centre when asked.
 */
public class CrossLineView extends OverlayView {

    private boolean mShowCenterPoint = false;

    public CrossLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowCenterPoint(boolean show) {
        mShowCenterPoint = show;
        invalidate();
    }

    @Override
    protected void draw(Canvas canvas, RectF area, float ratio) {
        // The style is set on every draw because the shared paint is left at FILL after the dot.
        mPaint.setStyle(Paint.Style.STROKE);
        // The line is 1.5 dp on screen; on a picture three times the preview width, ratio 3 makes
        // it 4.5 dp worth of pixels.
        mPaint.setStrokeWidth(dp(1.5f) * ratio);
        canvas.drawLine(area.left, area.centerY(), area.right, area.centerY(), mPaint);
        canvas.drawLine(area.centerX(), area.top, area.centerX(), area.bottom, mPaint);
        if (mShowCenterPoint) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(area.centerX(), area.centerY(), dp(5f) * ratio, mPaint);
        }
    }
}
