/*
 * Builds a polygon from successive taps, then lets the user drag a single vertex or move the whole
 * shape. Each onDown adds a point until a tap lands near the first point; that tap closes the
 * outline, computes the bounding box and selects the shape. Later taps go through selectAt, which
 * sets the draw state that onDrag reads to choose between editing one vertex and translating every
 * point, and onUp returns both edits to the selected state. Points live in a preallocated array of
 * which only the first m_nPtSize entries count; saveRecord and restoreRecord map them to and from
 * x0, y0, x1, y1 keys.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PolygonShape extends Overlay2 {

    /**
     * Capacity of the point array, fixed at construction; once m_nPtSize reaches it, onDown
     * returns false before any state check.
     */
    protected int MAX_COUNT = 512;
    // control point OF CHANGING
    protected PointF m_ptChange;
    /**
     * Axis-aligned box around the points, rebuilt by calcBounds; selectAt tests taps against this
     * box, not the outline, to decide whether they move the shape.
     */
    protected RectF m_rcBounds;
    protected boolean m_isFinish;
    /**
     * Bottom-right corner of the bounding box (max x, max y), saved as draw_x and draw_y.
     */
    protected PointF m_ptMeasure;

    public PolygonShape()
    {
        m_nPtSize = 0;
        // Every slot gets its own PointF up front, so adding a point only fills in coordinates and
        // never allocates.
        m_ptPoints = new PointF[MAX_COUNT];
        for (int i = 0; i < MAX_COUNT; i++) {
            m_ptPoints[i] = new PointF();
        }
        m_ptChange = new PointF();
        m_rcBounds = new RectF();
        m_isFinish = false;
        m_ptMeasure = new PointF();
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {

        // Returns 2 without drawing while nothing has been placed, otherwise 1.
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone) {
            return 2;
        }
        // Joins consecutive points; with fewer than two points this loop draws nothing.
        for (int i = 0; i < m_nPtSize - 1; i++) {
            canvas.drawLine(m_ptPoints[i].x, m_ptPoints[i].y, m_ptPoints[i + 1].x, m_ptPoints[i + 1].y, paint);
        }
        // Only a closed polygon gets the edge from the last point back to the first.
        if (m_isFinish) {
            canvas.drawLine(m_ptPoints[m_nPtSize - 1].x, m_ptPoints[m_nPtSize - 1].y, m_ptPoints[0].x, m_ptPoints[0].y, paint);
        }
        // Vertex handles are drawn in the selected, moving, mid-creation and changing states, but
        // not when unselected.
        if (m_eDraw == ShapeDefs.DrawState.ShapeSelected) {
            for (int i = 0; i < m_nPtSize; i++) {
                drawControlPoint(canvas, m_ptPoints[i], paint);
            }
        }
        if (m_eDraw == ShapeDefs.DrawState.ShapeMoving) {
            for (int i = 0; i < m_nPtSize; i++) {
                drawControlPoint(canvas, m_ptPoints[i], paint);
            }
        }
        if (m_eDraw == ShapeDefs.DrawState.ShapeMidCreating) {
            for (int i = 0; i < m_nPtSize; i++) {
                drawControlPoint(canvas, m_ptPoints[i], paint);
            }
        }
        if (m_eDraw == ShapeDefs.DrawState.ShapeChanging) {
            for (int i = 0; i < m_nPtSize; i++) {
                drawControlPoint(canvas, m_ptPoints[i], paint);
            }
        }
        return 1;
    }

    /**
     * Seeds the extremes from point 0, which exists even when m_nPtSize is 0 because every slot is
     * preallocated, so an empty shape gets a zero-size box at that point.
     */
    protected void calcBounds() {
        float nMaxX = m_ptPoints[0].x;
        float nMinX = m_ptPoints[0].x;
        float nMaxY = m_ptPoints[0].y;
        float nMinY = m_ptPoints[0].y;

        for (int i = 0; i < m_nPtSize; i++) {
            if (m_ptPoints[i].x > nMaxX) {
                nMaxX = m_ptPoints[i].x;
            }
            if (m_ptPoints[i].x < nMinX) {
                nMinX = m_ptPoints[i].x;
            }
            if (m_ptPoints[i].y > nMaxY) {
                nMaxY = m_ptPoints[i].y;
            }
            if (m_ptPoints[i].y < nMinY) {
                nMinY = m_ptPoints[i].y;
            }
        }
        m_rcBounds.top = nMinY;
        m_rcBounds.bottom = nMaxY;
        m_rcBounds.left = nMinX;
        m_rcBounds.right = nMaxX;
        m_ptMeasure.x = nMaxX;
        m_ptMeasure.y = nMaxY;
    }

    @Override
    public Boolean onDown(float x, float y) {
        if (m_nPtSize >= MAX_COUNT) {
            return false;
        }
        // The first tap starts creation and stores point 0.
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone) {
            m_eDraw = ShapeDefs.DrawState.ShapeMidCreating;
            m_ptPoints[m_nPtSize].x = x;
            m_ptPoints[m_nPtSize].y = y;
            m_nPtSize++;
            Log.d("Shape", "pt:" + m_nPtSize);

            return true;
        }
        if (m_eDraw == ShapeDefs.DrawState.ShapeMidCreating) {
            // Closing needs at least three points and a tap within 36 units of point 0 on both
            // axes; with a first point at (100, 100), a tap at (130, 70) closes the shape while
            // (140, 100) adds another point. Closing adds no point.
            if (m_nPtSize > 2 && isNearStart(x, y)) {
                m_isFinish = true;
                calcBounds();
                m_eDraw = ShapeDefs.DrawState.ShapeSelected;
                return true;
            }
            m_ptPoints[m_nPtSize].x = x;
            m_ptPoints[m_nPtSize].y = y;
            m_nPtSize++;
            Log.d("Shape", "pt:" + m_nPtSize);
            return true;
        }
        // Once creation is finished, every tap is a hit test.
        return selectAt(x, y);
    }

    @Override
    public void onDrag(float x, float y) {
        if (m_eDraw == ShapeDefs.DrawState.ShapeChanging) {
            // Writes through the vertex reference set in selectAt, then refreshes the box so body
            // hit-tests follow the edited shape.
            m_ptChange.x = x;
            m_ptChange.y = y;
            calcBounds();
        }
        if (m_eDraw == ShapeDefs.DrawState.ShapeMoving) {
            PointF pt = new PointF();
            pt.x = x;
            pt.y = y;
            // Moves by the change since the previous drag event, then stores this event as the new
            // reference; a drag from (10, 10) to (15, 12) shifts every point by (5, 2).
            float change_x = pt.x - m_ptMoveStart.x;
            float change_y = pt.y - m_ptMoveStart.y;
            m_ptMoveStart = pt;
            translate(change_x, change_y);
        }
    }

    @Override
    public void onUp(float x, float y) {
        // Lifting the finger while creating keeps that state, so the next tap adds another point.
        if (m_eDraw == ShapeDefs.DrawState.ShapeMidCreating) {
            return;
        }
        // Unplaced and unselected shapes stay as they are; changing or moving ends in the selected
        // state.
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone || m_eDraw == ShapeDefs.DrawState.ShapeUnSelect) {
        } else {
            m_eDraw = ShapeDefs.DrawState.ShapeSelected;
        }
    }

    protected Boolean selectAt(float x, float y)
    {
        PointF pt = new PointF();
        pt.x = x;
        pt.y = y;
        // Vertices are tested first, in index order, and the first one within 36 units on both
        // axes wins, so where handles overlap the lower index is grabbed.
        for (int i = 0; i < m_nPtSize; i++) {
            if (pt.x >= m_ptPoints[i].x - 36 && pt.x <= m_ptPoints[i].x + 36) {
                if (pt.y >= m_ptPoints[i].y - 36 && pt.y <= m_ptPoints[i].y + 36) {
                    m_ptChange = m_ptPoints[i];
                    m_eDraw = ShapeDefs.DrawState.ShapeChanging;
                    return true;
                }
            }
        }
        // If no vertex is hit, the tap is tested against the bounding box, where RectF.contains
        // counts the left and top edges but not the right and bottom ones.
        if (containsPoint(pt)) {
            m_ptMoveStart = pt;
            m_eDraw = ShapeDefs.DrawState.ShapeMoving;
            return true;
        }
        // A tap outside both the handles and the box deselects the shape and returns false.
        m_eDraw = ShapeDefs.DrawState.ShapeUnSelect;
        return false;
    }

    protected Boolean containsPoint(PointF pt) {
        if (m_rcBounds.contains(pt.x, pt.y)) {
            return true;
        }
        return false;
    }


    private Boolean isNearStart(float x, float y) {
        PointF pt = new PointF();
        pt.x = x;
        pt.y = y;
        if (pt.x >= m_ptPoints[0].x - 36 && pt.x <= m_ptPoints[0].x + 36) {
            if (pt.y >= m_ptPoints[0].y - 36 && pt.y <= m_ptPoints[0].y + 36) {
                return true;
            }
        }
        return false;
    }


    /**
     * Shifts every stored point, then rebuilds the box that later hit-tests depend on.
     */
    @Override
    protected void translate(float dx, float dy) {
        for (int i = 0; i < m_nPtSize; i++) {
            m_ptPoints[i].x += dx;
            m_ptPoints[i].y += dy;
        }
        calcBounds();
    }

    @Override
    public Map<String, Object> saveRecord(){
        m_recordObj = new HashMap<>();
        // Stores the class name so the record identifies which shape type wrote it.
        m_recordObj.put("type",this.getClass().getName());
        String strX,strY;
        // One x and one y key per point, indexed from 0; two points give x0, y0, x1, y1.
        for (int i = 0; i < m_nPtSize; i++) {
            strX = String.format("x%d", i);
            m_recordObj.put(strX, m_ptPoints[i].x);
            strY = String.format("y%d", i);
            m_recordObj.put(strY, m_ptPoints[i].y);
        }
        m_recordObj.put("draw_x",m_ptMeasure.x);
        m_recordObj.put("draw_y",m_ptMeasure.y);
        m_recordObj.put("drawtype", m_eDraw);
        m_recordObj.put("ptSize", m_nPtSize);
        m_recordObj.put("isfinish",m_isFinish);

        return super.saveRecord();
    }

    @Override
    public void restoreRecord(HashMap<String, Object> record){
        // Every key read here must be present with the boxed type saveRecord wrote. A missing key
        // makes the unboxing throw NullPointerException, and a different boxed type throws
        // ClassCastException. ptSize must not exceed MAX_COUNT, or the loop runs past the array.
        m_nPtSize = (int) record.get("ptSize");
        String strX,strY;
        for (int i = 0; i < m_nPtSize; i++) {
            strX = String.format("x%d", i);
            m_ptPoints[i].x = (float) record.get(strX);
            strY = String.format("y%d", i);
            m_ptPoints[i].y = (float) record.get(strY);

        }
        // m_rcBounds is not rebuilt here, so hit-testing of the body uses whatever box it
        // already holds.
        m_eDraw = (ShapeDefs.DrawState) record.get("drawtype");
        m_isFinish = (boolean) record.get("isfinish");
        m_ptMeasure.x = (float) record.get("draw_x");
        m_ptMeasure.y = (float) record.get("draw_y");

        super.restoreRecord(record);
    }
}
