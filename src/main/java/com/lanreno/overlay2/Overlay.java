/*
 * Keeps the ordered list of overlays for one view, turns touches into selecting, changing or
 * creating measuring shapes, and pushes scale and style settings to every item. Touch coordinates
 * are divided by mScale, so shapes hold unzoomed coordinates and draw multiplies them back through
 * canvas.scale. touchDown must come before touchMove and touchUp, because only touchDown chooses
 * mSelectedItem. The style fields are copied into each shape createShape builds, so a setter
 * applies to existing and to later shapes alike. Every change ends in notifyChanged so observers
 * redraw.
 */
package com.lanreno.overlay2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanreno.overlay2.measure.PolygonMeasure;
import com.lanreno.overlay2.measure.RectMeasure;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The list of overlays over an image (an ImageOverlay first, then the shapes in the order they
 * were made) with the touch handling that selects, changes and creates shapes. Observers are told
 * after every change so the view redraws.
 */
public class Overlay extends Observable {
    private Context mContext;
    private List<Overlay2> mOverlayList = new ArrayList<>();
    private ImageOverlay mImageOverlay = new ImageOverlay();
    /**
     * The one item that receives drags and ups; null at the start and after touchUp drops an empty
     * shape.
     */
    private Overlay2 mSelectedItem = null;
    private ShapeDefs.ShapeKind mShapeKind = ShapeDefs.ShapeKind.shape_mrect;
    /**
     * Only grows, so names run "1", "2", "3" and the number of a dropped shape is not reused.
     */
    private int mShapeCount = 0;

    private float mScale = 1.0f;
    private float mSizeFromSrc = 1.0f;
    /**
     * Null until setScalebar is called; from then on createShape hands it to every new shape.
     */
    private float[] mScalebar = null;
    // Same defaults as DynamicMeasureSettings.
    private int mLineColor = Color.RED;
    private float mLineWidth = 2;
    private float mTextSize = 18;

    public Overlay(Context context) {
        mContext = context;
        // The image layer sits at index 0, so draw paints it first, under the shapes, and
        // touchDown, which walks from the end, tries it last.
        mOverlayList.add(mImageOverlay);
    }

    public List<Overlay2> getOverlayList() {
        return mOverlayList;
    }

    public Overlay2 getSelectedItem() {
        return mSelectedItem;
    }

    public void setShapeKind(ShapeDefs.ShapeKind kind) {
        mShapeKind = kind;
    }

    /**
     * Draws every overlay at the current scale; a null paint draws each with its own.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        canvas.scale(mScale, mScale);
        for (Overlay2 item : mOverlayList) {
            // A non-null paint overrides every item's own, giving all of them one style; null
            // keeps each item's colour and width.
            item.draw(canvas, paint != null ? paint : item.getPaint());
        }
        canvas.restore();
    }

    /**
     * The selected shape gets the touch first; if it misses, it is unselected and the shapes are
     * tried from the top down. A touch that hits none starts a new shape of the current kind.
     */
    public void touchDown(float x, float y) {
        // Example: at scale 2 a touch at (300, 120) is stored as (150, 60), which draw scales back
        // to (300, 120).
        x /= mScale;
        y /= mScale;
        if (mSelectedItem != null) {
            // A hit on the selected item keeps it selected and skips the search, so it wins over
            // items drawn above it.
            if (mSelectedItem.onDown(x, y)) {
                notifyChanged();
                return;
            }
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
        }
        // Newest first: the item added last is drawn on top, so it is the one a touch meets first.
        for (int i = mOverlayList.size() - 1; i >= 0; i--) {
            Overlay2 item = mOverlayList.get(i);
            if (item.onDown(x, y)) {
                mSelectedItem = item;
                item.setSelected(true);
                notifyChanged();
                return;
            }
        }
        // The list starts with the image layer again after a screen has used it up and cleared it.
        if (mOverlayList.isEmpty()) {
            mOverlayList.add(mImageOverlay);
        }
        // Reached only when no item, the image layer included, claimed the touch.
        Overlay2 shape = createShape();
        // Appended last, so it draws on top and is the first tried on the next touchDown.
        mOverlayList.add(shape);
        shape.onDown(x, y);
        // A rectangle's far corner starts on the touch, so a tap without a drag stays empty.
        shape.onDrag(x, y);
        // setSelected only moves ShapeUnSelect to ShapeSelected, so any other state the shape is
        // in after onDown and onDrag is left as it is.
        shape.setSelected(true);
        mSelectedItem = shape;
        notifyChanged();
    }

    public void touchMove(float x, float y) {
        if (mSelectedItem != null) {
            // With nothing selected the drag is ignored.
            mSelectedItem.onDrag(x / mScale, y / mScale);
            notifyChanged();
        }
    }

    /**
     * A shape that comes to rest without spanning anything (a tap with no drag) is dropped.
     */
    public void touchUp(float x, float y) {
        if (mSelectedItem != null) {
            mSelectedItem.onUp(x / mScale, y / mScale);
            // Only a shape that onUp left in ShapeSelected is checked; one in any other state,
            // such as ShapeMidCreating, is kept even with a single point. Example: a tap that
            // leaves both rectangle corners at (50, 50) fails hasValidPoints, so the rectangle is
            // removed.
            if (mSelectedItem.m_eDraw == ShapeDefs.DrawState.ShapeSelected && !mSelectedItem.hasValidPoints()) {
                mOverlayList.remove(mSelectedItem);
                mSelectedItem = null;
            }
            notifyChanged();
        }
    }

    private Overlay2 createShape() {
        Overlay2 shape;
        if (mShapeKind == ShapeDefs.ShapeKind.shape_mpolygon) {
            shape = new PolygonMeasure(mContext);
        } else {
            shape = new RectMeasure(mContext);
        }
        // Incremented before naming, so the first shape is "1".
        mShapeCount++;
        shape.setName(String.valueOf(mShapeCount));
        // The new shape gets the current zoom and style so it matches the shapes already present.
        shape.setZoom(mScale);
        shape.setLineColor(mLineColor);
        shape.getPaint().setStrokeWidth(mLineWidth);
        shape.setTextSize(mTextSize);
        // Without a calibration the shape keeps its own default.
        if (mScalebar != null) {
            shape.setScalebar(mScalebar);
        }
        // Set directly, as setViewInfo does, since Overlay2 has no setter for it.
        shape.m_fSizeFromSrc = mSizeFromSrc;
        return shape;
    }

    /**
     * Moves every shape by (dx, dy) view pixels.
     */
    public void offset(float dx, float dy) {
        for (Overlay2 item : mOverlayList) {
            // Every item, the image layer too, goes through translate; the base version shifts the
            // first m_nPtSize points.
            item.translate(dx, dy);
        }
        notifyChanged();
    }

    /**
     * The zoom the overlays are drawn at (touches are divided by it) and the canvas size.
     */
    public void setScale(float scale, int canvasWidth, int canvasHeight) {
        mScale = scale;
        // Each item divides its handle radius and text size by the zoom, so they keep their size
        // on screen.
        for (Overlay2 item : mOverlayList) {
            item.setZoom(scale);
        }
        // Unlike the style setters, this does not notify observers.
        setCanvasSize(canvasWidth, canvasHeight);
    }

    public void setCanvasSize(int width, int height) {
        mImageOverlay.setWidth(width);
        mImageOverlay.setHeight(height);
    }

    /**
     * Lengths drawn on the view count in image pixels: real width over shown width.
     */
    public void setViewInfo(MeasureViewInfo viewInfo) {
        // A zero or negative width would divide by zero or give a negative ratio, so such view
        // info is ignored and the old ratio kept.
        if (viewInfo.getShowWidth() <= 0 || viewInfo.getRealWidth() <= 0) {
            return;
        }
        mSizeFromSrc = (float) viewInfo.getRealWidth() / viewInfo.getShowWidth();
        for (Overlay2 item : mOverlayList) {
            item.m_fSizeFromSrc = mSizeFromSrc;
        }
    }

    /**
     * Units per image pixel on x and y, from the calibration; without it lengths are in pixels.
     */
    public void setScalebar(float[] scalebar) {
        // Stored, even when null, so shapes created later get the same calibration.
        mScalebar = scalebar;
        for (Overlay2 item : mOverlayList) {
            item.setScalebar(scalebar);
        }
        notifyChanged();
    }

    public void setLineColor(int color) {
        mLineColor = color;
        for (Overlay2 item : mOverlayList) {
            item.setLineColor(color);
        }
        notifyChanged();
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
        for (Overlay2 item : mOverlayList) {
            // The width goes straight to each item's paint, as there is no setter for it on the
            // items.
            item.getPaint().setStrokeWidth(width);
        }
        notifyChanged();
    }

    public void setTextSize(float size) {
        mTextSize = size;
        for (Overlay2 item : mOverlayList) {
            item.setTextSize(size);
        }
        notifyChanged();
    }

    private void notifyChanged() {
        // Observable only notifies after setChanged, and notifyObservers clears the flag again, so
        // the two calls belong together.
        setChanged();
        notifyObservers();
    }
}
