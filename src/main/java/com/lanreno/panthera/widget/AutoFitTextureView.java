/*
 * Sizes itself in onMeasure to the largest rectangle with the preview's aspect ratio that fits the
 * space it is given. Pictures are drawn by locking the texture canvas, while mirror, flip and zoom
 * form one matrix that applyTransform builds and applies with setTransform, rebuilt on every
 * change of size, mode or zoom. Touches always go to the gesture detector for taps, and to the
 * scale detector only while setIsCanTouch(true) is in effect.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * The camera preview. It keeps the aspect ratio of the preview size it is given, draws still
 * frames onto its texture, mirrors or flips the picture for the image transfer modes, reports
 * taps, and when touch is allowed zooms with two fingers.
 */
public class AutoFitTextureView extends TextureView {

    public interface OnTapClickListener {
        void onClick();
    }

    /**
     * Upper bound of the pinch zoom; the lower bound is 1, no zoom.
     */
    private static final float MAX_ZOOM = 4.0F;

    /**
     * Zero means no ratio is set, and onMeasure then takes the whole space.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private boolean mMirror = false;
    private boolean mFlip = false;
    private float mZoom = 1.0F;
    private boolean mIsCanTouch = false;

    private OnTapClickListener mTapClickListener = null;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is needed for GestureDetector to follow the rest of the
                // gesture and report the tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mTapClickListener != null) {
                    mTapClickListener.onClick();
                }
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply, then are clamped: at 3.5 a factor of 1.5 gives 5.25,
                // held at 4; pinching in never goes below 1.
                mZoom = Math.max(1.0F, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                applyTransform();
                return true;
            }
        });
    }

    /**
     * Sets the ratio the view keeps, e.g. 1280 x 720 in a 1000 x 1000 space measures 1000 x 562.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        requestLayout();
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mPreviewWidth || 0 == mPreviewHeight) {
            setMeasuredDimension(width, height);
        } else if (width < height * mPreviewWidth / mPreviewHeight) {
            setMeasuredDimension(width, width * mPreviewHeight / mPreviewWidth);
        } else {
            // Otherwise height is the limit. Example: 1280 × 720 in a 2000 × 900 space gives 1600
            // × 900.
            setMeasuredDimension(height * mPreviewWidth / mPreviewHeight, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The transform pivots on the centre, which moves with the size.
        applyTransform();
    }

    /**
     * Draws the bitmap centred at its own aspect ratio, with black bars around it.
     */
    public void drawBitmap(Bitmap bitmap) {
        // A zero size would divide by zero in the scale.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Example: a 400 × 400 bitmap in a 1000 × 600 view scales by 1.5 to 600 × 600 at left 200,
        // top 0.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = (int) (bitmap.getWidth() * scale);
        int h = (int) (bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        draw(bitmap, new Rect(left, top, left + w, top + h));
    }

    /**
     * Draws the bitmap over the whole view.
     */
    public void drawFrame(Bitmap bitmap) {
        if (bitmap != null) {
            // Stretched to the whole view, whatever the bitmap's ratio.
            draw(bitmap, new Rect(0, 0, getWidth(), getHeight()));
        }
    }

    private void draw(Bitmap bitmap, Rect dst) {
        // No canvas until the texture is available.
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            // Black clears the previous frame so the bars around a smaller picture stay black.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, dst, null);
            // Each locked canvas must be posted back to release the texture.
            unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Image transfer mode normal (70).
     */
    public void showNormal() {
        setMode(false, false);
    }

    /**
     * Image transfer mode mirror (71): left and right swapped.
     */
    public void showMirrored() {
        setMode(true, false);
    }

    /**
     * Image transfer mode flip (73): upside down.
     */
    public void showFlipped() {
        setMode(false, true);
    }

    /**
     * Image transfer mode mirror and flip (75).
     */
    public void showMirroredAndFlipped() {
        setMode(true, true);
    }

    private void setMode(boolean mirror, boolean flip) {
        mMirror = mirror;
        mFlip = flip;
        applyTransform();
    }

    private void applyTransform() {
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        Matrix matrix = new Matrix();
        // A negative factor mirrors about the pivot at the centre, so the picture stays in place;
        // zoom and mirror share one matrix, e.g. mirrored at zoom 2 gives (-2, 2).
        matrix.setScale(mMirror ? -mZoom : mZoom, mFlip ? -mZoom : mZoom, cx, cy);
        // The transform changes what is shown, frames drawn through draw included.
        setTransform(matrix);
    }

    public void setTapClickListener(OnTapClickListener listener) {
        mTapClickListener = listener;
    }

    /**
     * Off: touches only report taps, and any zoom is undone.
     */
    public void setIsCanTouch(boolean isCanTouch) {
        mIsCanTouch = isCanTouch;
        // Turning touch off resets the zoom and reapplies the matrix, keeping mirror and flip.
        if (!isCanTouch && mZoom != 1.0F) {
            mZoom = 1.0F;
            applyTransform();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsCanTouch) {
            // The scale detector sees events before the tap detector, and only while touch is
            // allowed.
            mScaleDetector.onTouchEvent(event);
        }
        // Taps are reported either way; the result is the gesture detector's, which claims every
        // down.
        return mGestureDetector.onTouchEvent(event);
    }
}
