/*
 * Holds what every overlay shares: the first m_nPtSize points of m_ptPoints, the DrawState that
 * decides whether handles show, a stroke paint and a text size adjusted for zoom. Overlay drives
 * instances through onDown, onDrag and onUp, whose base versions ignore touches, and pushes zoom
 * and style through the setters. drawOnImage reuses draw on a canvas mapped to image pixels and
 * forces the unselected state for the time of the call. saveRecord and restoreRecord carry the
 * name and style through a map the subclasses also fill.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.overlay2.measure.MeasureShape;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every entry in the overlay list: the points of the shape in view coordinates, its draw
 * state, its paint and, for the measuring shapes, the MeasureShape that shows the metrics.
 */
public abstract class Overlay2 {
    /** Radius of the handle drawn on a corner or vertex, in view pixels at zoom 1. */
    protected static final float CONTROL_POINT_RADIUS = 10;

    /**
     * Allocated by the subclasses; only the first m_nPtSize entries are read here.
     */
    protected PointF[] m_ptPoints;
    /** Number of entries of m_ptPoints in use. */
    protected int m_nPtSize = 0;
    protected ShapeDefs.DrawState m_eDraw = ShapeDefs.DrawState.ShapeDrawNone;
    /** Last touch of a move, see onDrag of the shapes. */
    protected PointF m_ptMoveStart = new PointF();
    /**
     * Created on the first saveRecord and reused after it, so repeated saves write into the same
     * map.
     */
    protected Map<String, Object> m_recordObj;
    protected Paint m_paint;
    protected MeasureShape m_measureShape;
    /** Image pixels per view pixel: turns a length on the view into a length on the image. */
    protected float m_fSizeFromSrc = 1.0f;
    protected float m_fZoom = 1.0f;
    /**
     * Text size in screen pixels; the paint holds it divided by the zoom.
     */
    protected float m_fTextSize;
    protected String m_strName = "";

    public Overlay2() {
        m_paint = new Paint();
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        // These defaults stand until Overlay or restoreRecord applies another style.
        m_paint.setColor(0xFFFF0000);
        m_paint.setStrokeWidth(2);
        m_fTextSize = 18;
        m_paint.setTextSize(m_fTextSize);
    }

    /**
     * Draws the shape in view coordinates. Returns 1 when drawn, 2 when there is nothing to draw.
     */
    public abstract int draw(Canvas canvas, Paint paint);

    /**
     * Draws the shape onto the full-size image: the canvas is mapped from view to image
     * coordinates ((x + paddingLeft) * width / showWidth, (y + paddingTop) * height / showHeight),
     * and the shape is drawn as unselected, so no handles go into the image.
     */
    public int drawOnImage(Canvas canvas, Paint paint, int width, int height, MeasureViewInfo info) {
        // Without the shown sizes the mapping would divide by zero, so nothing is drawn and 2 is
        // returned, as for an empty shape.
        if (info == null || info.getShowWidth() <= 0 || info.getShowHeight() <= 0) {
            return 2;
        }
        // The state is saved and put back after draw so the selection on screen survives
        // rendering.
        ShapeDefs.DrawState state = m_eDraw;
        if (state != ShapeDefs.DrawState.ShapeDrawNone) {
            // ShapeDrawNone is left as it is, so a shape not yet drawn still draws nothing.
            m_eDraw = ShapeDefs.DrawState.ShapeUnSelect;
        }
        canvas.save();
        // Scale then translate, so the padding is added in view units before scaling. Example:
        // shown width 800, image width 1600 and left padding 10 put a point at x 100 at (100 + 10)
        // × 2 = 220.
        canvas.scale((float) width / info.getShowWidth(), (float) height / info.getShowHeight());
        canvas.translate(info.getPaddingLeft(), info.getPaddingTop());
        int ret = draw(canvas, paint);
        canvas.restore();
        m_eDraw = state;
        return ret;
    }

    public Paint getPaint() {
        return m_paint;
    }

    public Boolean onDown(float x, float y) {
        // Base overlays never claim a touch, so Overlay's search passes over them.
        return false;
    }

    public void onDrag(float x, float y) {
    }

    public void onUp(float x, float y) {
    }

    protected void translate(float dx, float dy) {
        // Entries past m_nPtSize are left alone.
        for (int i = 0; i < m_nPtSize; i++) {
            m_ptPoints[i].x += dx;
            m_ptPoints[i].y += dy;
        }
    }

    /**
     * A handle: a circle around the point, kept the same size on screen at any zoom.
     */
    protected void drawControlPoint(Canvas canvas, PointF pt, Paint paint) {
        // Example: at zoom 2 the radius is 5 canvas units, which the scaled canvas draws as 10
        // screen pixels.
        canvas.drawCircle(pt.x, pt.y, CONTROL_POINT_RADIUS / m_fZoom, paint);
    }

    /**
     * True when the points in use span something: at least two of them differ.
     */
    protected boolean hasValidPoints() {
        // Starts at 1 and compares with point 0, so zero or one point in use returns false.
        for (int i = 1; i < m_nPtSize; i++) {
            if (m_ptPoints[i].x != m_ptPoints[0].x || m_ptPoints[i].y != m_ptPoints[0].y) {
                return true;
            }
        }
        return false;
    }

    public Boolean setLineColor(int lineColor) {
        m_paint.setColor(lineColor);
        return true;
    }

    public void setTextSize(float textSize) {
        m_fTextSize = textSize;
        // Example: 18 at zoom 2 puts 9 on the paint, drawn as 18 on the scaled canvas; setZoom
        // recomputes from m_fTextSize, so the order of the two calls does not matter.
        m_paint.setTextSize(textSize / m_fZoom);
    }

    /**
     * The zoom the canvas is drawn at: handles and text are divided by it to keep their size on
     * screen.
     */
    public void setZoom(float fzoom) {
        m_fZoom = fzoom;
        m_paint.setTextSize(m_fTextSize / m_fZoom);
    }

    /**
     * Units per image pixel on x and y (from the calibration). The measuring shapes keep it
     * themselves; other overlays have no use for it.
     */
    public void setScalebar(float[] scale) {
    }

    public void setName(String name) {
        m_strName = name;
    }

    /**
     * Selecting a shape at rest shows its handles; unselecting a drawn shape hides them.
     */
    public void setSelected(boolean bSelected) {
        // Selecting leaves ShapeDrawNone and the creating, changing and moving states as they are;
        // unselecting turns any drawn state into ShapeUnSelect.
        if (!bSelected && m_eDraw != ShapeDefs.DrawState.ShapeDrawNone) {
            m_eDraw = ShapeDefs.DrawState.ShapeUnSelect;
        } else if (bSelected && m_eDraw == ShapeDefs.DrawState.ShapeUnSelect) {
            m_eDraw = ShapeDefs.DrawState.ShapeSelected;
        }
    }

    /**
     * The shapes fill m_recordObj with their points and state, then call this to add the name and
     * the style.
     */
    public Map<String, Object> saveRecord() {
        if (m_recordObj == null) {
            m_recordObj = new HashMap<>();
        }
        m_recordObj.put("name", m_strName);
        // Colour goes in as a boxed int, width and text size as boxed floats; restoreRecord casts
        // back to exactly these types.
        m_recordObj.put("color", m_paint.getColor());
        m_recordObj.put("linewidth", m_paint.getStrokeWidth());
        m_recordObj.put("textsize", m_fTextSize);
        return m_recordObj;
    }

    /**
     * Reads back what saveRecord added; a record without these keys keeps the current style.
     */
    public void restoreRecord(HashMap<String, Object> record) {
        // Each key is optional; a value of another type throws ClassCastException, and a null
        // colour, width or size fails on unboxing.
        if (record.containsKey("name")) {
            setName((String) record.get("name"));
        }
        if (record.containsKey("color")) {
            // Goes through setLineColor and setTextSize so their overrides and the zoom division
            // apply.
            setLineColor((int) record.get("color"));
        }
        if (record.containsKey("linewidth")) {
            m_paint.setStrokeWidth((float) record.get("linewidth"));
        }
        if (record.containsKey("textsize")) {
            setTextSize((float) record.get("textsize"));
        }
    }
}
