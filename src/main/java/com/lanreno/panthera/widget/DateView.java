/*
 * Builds the timestamp text each time it draws, so both the screen and drawOnCanvas show the time
 * of that draw.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date and time in the bottom right corner of the preview, renewed every second on
 * screen; a captured picture gets the time it was drawn.
 */
public class DateView extends OverlayView {

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw schedules the next one a second later, which keeps the clock ticking while the
        // view is drawn.
        postInvalidateDelayed(1000);
    }

    @Override
    protected void draw(Canvas canvas, RectF area, float ratio) {
        // Locale.US keeps the digits Western whatever the device language.
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        float margin = dp(16f) * ratio;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(16f) * ratio);
        // The text is right-aligned by its measured width. The baseline is raised by the descent
        // so the bottom of the text sits one margin above the area's bottom.
        canvas.drawText(text, area.right - margin - mPaint.measureText(text),
                area.bottom - margin - mPaint.getFontMetrics().descent, mPaint);
    }
}
