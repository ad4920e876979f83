/*
 * Touch input builds Paths, and onDraw retires them by age. mPaths and mTimes are parallel lists
 * with one time per stroke, giving when that stroke was last extended. onDraw walks both lists
 * together: it fades each stroke, drops the expired ones and keeps asking for frames until none
 * remain.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A laser pointer over the preview: the finger draws red strokes that fade out and vanish
 * LIFETIME_MS after they were drawn.
 */
public class DisappearingDoodleView extends View {

    private static final long LIFETIME_MS = 1500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> mPaths = new ArrayList<>();
    /**
     * Matched by index with mPaths; every add or remove touches both lists.
     */
    private final List<Long> mTimes = new ArrayList<>();
    /**
     * The stroke under the finger, or null between strokes. onDraw never removes it while it is
     * active.
     */
    private Path mCurrent = null;

    public DisappearingDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new Path();
                mCurrent.moveTo(event.getX(), event.getY());
                mPaths.add(mCurrent);
                mTimes.add(SystemClock.uptimeMillis());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    mCurrent.lineTo(event.getX(), event.getY());
                    // The current stroke is always the last one added, so its time is the last
                    // entry; moving the finger keeps it fresh.
                    mTimes.set(mTimes.size() - 1, SystemClock.uptimeMillis());
                }
                break;
            default:
                // Up, cancel or any other action ends the stroke, which then starts to fade.
                mCurrent = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<Path> paths = mPaths.iterator();
        Iterator<Long> times = mTimes.iterator();
        while (paths.hasNext()) {
            Path path = paths.next();
            long age = now - times.next();
            if (age >= LIFETIME_MS && path != mCurrent) {
                paths.remove();
                times.remove();
            } else {
                // Opacity falls linearly with age. Age 0 gives 255, and age 750 ms gives
                // 255*750/1500 = 127. A current stroke past its lifetime draws at 0 until it is
                // released.
                mPaint.setAlpha((int) (255 * (LIFETIME_MS - Math.min(age, LIFETIME_MS)) / LIFETIME_MS));
                canvas.drawPath(path, mPaint);
            }
        }
        if (!mPaths.isEmpty()) {
            // Keeps redrawing each frame while strokes remain, so the fading goes on without
            // further touches.
            postInvalidateOnAnimation();
        }
    }
}
