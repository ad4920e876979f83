/*
 * Keeps the colour in its own paint rather than in the view's background, so only the circle is
 * filled and the rectangle around it is not.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view drawn on a round patch of its background colour (the colour swatch of the ruler
 * item settings).
 */
public class CircleTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred with a radius of half the shorter side; a 40x30 view gets radius
        // 15 at (20,15). It is drawn before super.onDraw so the text lands on top.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
        super.onDraw(canvas);
    }
}
