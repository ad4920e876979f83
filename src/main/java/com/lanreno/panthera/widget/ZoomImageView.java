/*
 * Keeps one Matrix as the only record of where the picture sits. fitImage resets it to the fitted,
 * centred size whenever the drawable or the view size changes, and the pinch, double-tap and drag
 * handlers only add scaling and translation on top. Every gesture change ends in keepInBounds,
 * which pulls the picture back and hands the matrix to the view. The fitted scale is both the
 * lowest zoom allowed and the base of the double-tap toggle.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that fits its picture to the view, zooms with two fingers or a double tap, pans while
 * zoomed and reports a single tap.
 */
public class ZoomImageView extends AppCompatImageView {
    /**
     * A multiple of the fitted scale, not of the image's own pixels: with a fit of 0.25 the
     * picture can grow to 1.25.
     */
    private static final float MAX_SCALE = 5f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private float mFitScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private SingleTapListener mSingleTapListener = null;

    public interface SingleTapListener {
        void onSingleTap();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted size and twice that size around the tap.
                float target = getCurrentScale() > mFitScale * 1.01f ? mFitScale : mFitScale * DOUBLE_TAP_SCALE;
                zoomBy(target / getCurrentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to move the picture with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }
        });
    }

    public void setOnSingleTapListener(SingleTapListener listener) {
        mSingleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event feeds the pinch detector, but taps, double taps and drags are only detected
        // while no pinch is under way, so a two-finger zoom does not also pan. Returning true
        // keeps the rest of the gesture coming to this view.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    // Scales the picture to fit the view and centres it.
    private void fitImage() {
        Drawable drawable = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before layout the size is 0, so nothing is fitted yet; onSizeChanged fits the picture
        // once the view is measured.
        if (drawable == null || vw == 0 || vh == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Example: a 2000x2000 picture in a 1000x500 view gets min(0.5, 0.25) = 0.25, is drawn
        // 500x500 and is shifted 250 right to centre it.
        mFitScale = Math.min((float) vw / dw, (float) vh / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only scaling that is equal on both axes and translation are ever applied, so the X scale
        // entry is the zoom level.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getCurrentScale();
        // Example: fit 0.25, current 1.0 and factor 2 ask for 2.0, which is clamped to 1.25, so
        // the matrix is scaled by 1.25 around the focus point.
        float target = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, scale * factor));
        mMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInBounds();
    }

    // Centres the picture on an axis where it is smaller than the view, else keeps the view covered.
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // Example in a 1000-wide view: a 500-wide picture at left 100 moves by 150 to sit at 250;
        // a 1250-wide one at left 50 moves by -50 to meet the left edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }
}
