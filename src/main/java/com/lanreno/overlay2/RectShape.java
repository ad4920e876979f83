/*
 * Draws an axis-aligned rectangle from two opposite corners: m_ptPoints[0] is set by the first tap
 * and m_ptPoints[1] follows the drag. After creation, selectAt reorders the corner coordinates so
 * that whichever corner was grabbed becomes point 1. onDrag can then resize by moving point 1
 * alone while point 0 stays the fixed anchor. A tap inside the box instead starts a move, which
 * onDrag turns into per-event translations, and onUp settles every active state into the selected
 * one.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

public class RectShape extends Overlay2 {
    public RectShape() {
        // Exactly two corners; the rectangle is never stored as left/top/right/bottom, so the
        // points may be in any order.
        m_nPtSize = 2;
        m_ptPoints = new PointF[m_nPtSize];
        for (int i = 0; i < m_nPtSize; i++) {
            m_ptPoints[i] = new PointF();
        }
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone || !hasValidPoints()) {
            return 2;
        }
        // Draws left and right edges at each point's x, then top and bottom edges at each point's
        // y, which gives the same rectangle whichever corner holds the larger values.
        canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[0].x, m_ptPoints[1].y, paint);
        canvas.drawLine(m_ptPoints[1].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[1].y, paint);
        canvas.drawLine(m_ptPoints[0].x, m_ptPoints[0].y, m_ptPoints[1].x, m_ptPoints[0].y, paint);
        canvas.drawLine(m_ptPoints[0].x, m_ptPoints[1].y, m_ptPoints[1].x, m_ptPoints[1].y, paint);
        // Handles go on all four corners in every drawn state except unselected, including while
        // creating; the two corners that are not stored are built in a temporary point.
        if (!(m_eDraw == ShapeDefs.DrawState.ShapeUnSelect)) {
            drawControlPoint(canvas, m_ptPoints[0], paint);
            drawControlPoint(canvas, m_ptPoints[1], paint);
            PointF pt = new PointF();
            pt.x = m_ptPoints[0].x;
            pt.y = m_ptPoints[1].y;
            drawControlPoint(canvas, pt, paint);
            pt.x = m_ptPoints[1].x;
            pt.y = m_ptPoints[0].y;
            drawControlPoint(canvas, pt, paint);
        }
        return 1;
    }

    @Override
    public Boolean onDown(float x, float y) {
        // The first tap fixes point 0; point 1 keeps its old coordinates until the first drag.
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone) {
            m_eDraw = ShapeDefs.DrawState.ShapeCreating;
            m_ptPoints[0].x = x;
            m_ptPoints[0].y = y;
            Log.d("Shape", "pt[0].x = " + x + "pt[0].y = " + y);

            return true;
        } else {
            return selectAt(x, y);
        }
    }

    @Override
    public void onDrag(float x, float y) {
        // Creating and changing both move point 1; when changing, selectAt has already made point
        // 1 the grabbed corner.
        if ((m_eDraw == ShapeDefs.DrawState.ShapeCreating) || (m_eDraw == ShapeDefs.DrawState.ShapeChanging)) {
            m_ptPoints[1].x = x;
            m_ptPoints[1].y = y;
            Log.d("Shape", "pt[1].x = " + x + "pt[1].y = " + y);
        } else if (m_eDraw == ShapeDefs.DrawState.ShapeMoving) {
            PointF pt = new PointF();
            pt.x = x;
            pt.y = y;
            // Each drag applies only the change since the last event; a drag from (20, 20) to (26,
            // 18) shifts both corners by (6, -2).
            float change_x = pt.x - m_ptMoveStart.x;
            float change_y = pt.y - m_ptMoveStart.y;
            m_ptMoveStart = pt;
            translate(change_x, change_y);
        }
    }

    @Override
    public void onUp(float x, float y) {
        // States other than unplaced and unselected end as selected.
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone) {

        } else if (m_eDraw == ShapeDefs.DrawState.ShapeUnSelect) {

        } else {
            m_eDraw = ShapeDefs.DrawState.ShapeSelected;
        }
    }

    protected Boolean selectAt(float x, float y) {
        PointF pt = new PointF();
        pt.x = x;
        pt.y = y;
        PointF[] rect = getBoundsPoints();

        Boolean judge = true;
        float temp_x, temp_y;
        // rect[1] holds the padded minimum corner and rect[0] the padded maximum, so any tap more
        // than 36 units outside the rectangle fails this test.
        if (pt.x >= rect[1].x && pt.x <= rect[0].x && pt.y >= rect[1].y && pt.y <= rect[0].y) {
            // corner at (pt0.x, pt0.y): swap both corners so point 1 follows the drag
            if (pt.x >= m_ptPoints[0].x - 36 && pt.x <= m_ptPoints[0].x + 36
                    && pt.y >= m_ptPoints[0].y - 36 && pt.y <= m_ptPoints[0].y + 36) {
                // With pt0 (0, 0) and pt1 (100, 50), a tap near (0, 0) leaves pt0 (100, 50) and
                // pt1 (0, 0), so dragging now moves the grabbed corner.
                temp_x = m_ptPoints[0].x;
                temp_y = m_ptPoints[0].y;
                float temp1_x = m_ptPoints[1].x;
                float temp1_y = m_ptPoints[1].y;
                m_ptPoints[0].x = temp1_x;
                m_ptPoints[0].y = temp1_y;
                m_ptPoints[1].x = temp_x;
                m_ptPoints[1].y = temp_y;
                m_eDraw = ShapeDefs.DrawState.ShapeChanging;
                return judge;
            }
            // corner at (pt1.x, pt0.y): swap the y coordinates
            if (pt.x >= m_ptPoints[1].x - 36 && pt.x <= m_ptPoints[1].x + 36
                    && pt.y >= m_ptPoints[0].y - 36 && pt.y <= m_ptPoints[0].y + 36) {
                // For the same rectangle, a tap near (100, 0) gives pt0 (0, 50) and pt1 (100, 0).
                temp_x = m_ptPoints[0].x;
                temp_y = m_ptPoints[0].y;
                float temp1_x = m_ptPoints[1].x;
                float temp1_y = m_ptPoints[1].y;
                m_ptPoints[0].y = temp1_y;
                m_ptPoints[0].x = temp_x;
                m_ptPoints[1].x = temp1_x;
                m_ptPoints[1].y = temp_y;
                m_eDraw = ShapeDefs.DrawState.ShapeChanging;

                return judge;
            }
            // corner at (pt0.x, pt1.y): swap the x coordinates
            if (pt.x >= m_ptPoints[0].x - 36 && pt.x <= m_ptPoints[0].x + 36
                    && pt.y >= m_ptPoints[1].y - 36 && pt.y <= m_ptPoints[1].y + 36) {
                // For the same rectangle, a tap near (0, 50) gives pt0 (100, 0) and pt1 (0, 50).
                temp_x = m_ptPoints[0].x;
                temp_y = m_ptPoints[0].y;
                float temp1_x = m_ptPoints[1].x;
                float temp1_y = m_ptPoints[1].y;
                m_ptPoints[0].x = temp1_x;
                m_ptPoints[0].y = temp_y;
                m_ptPoints[1].x = temp_x;
                m_ptPoints[1].y = temp1_y;
                m_eDraw = ShapeDefs.DrawState.ShapeChanging;
                return judge;
            }
            // Point 1 is already the grabbed corner, so nothing is swapped. The four corner tests
            // run in this order, and the first match wins when a small rectangle makes their zones
            // overlap.
            if (pt.x >= m_ptPoints[1].x - 36 && pt.x <= m_ptPoints[1].x + 36
                    && pt.y >= m_ptPoints[1].y - 36 && pt.y <= m_ptPoints[1].y + 36) {
                m_eDraw = ShapeDefs.DrawState.ShapeChanging;

                return judge;
            }
            // A tap that passes the outer test but no corner test moves the shape. RectF.contains
            // excludes the right and bottom padded edges, so a tap exactly on them falls through
            // and deselects.
            if (isInside(pt, rect[1], rect[0])) {
                m_ptMoveStart = pt;
                m_eDraw = ShapeDefs.DrawState.ShapeMoving;
                return judge;
            }
        }
        // Outside the padded box the shape becomes unselected and the tap is not consumed.
        m_eDraw = ShapeDefs.DrawState.ShapeUnSelect;
        return false;
    }

    /**
     * Returns the larger coordinates plus 36 in element 0 and the smaller coordinates minus 36 in
     * element 1; corners (0, 0) and (100, 50) give (136, 86) and (-36, -36).
     */
    protected PointF[] getBoundsPoints() {
        PointF[] container = new PointF[2];

        PointF first_point = new PointF();
        PointF second_point = new PointF();
        if (m_ptPoints[0].x > m_ptPoints[1].x) {
            first_point.x = m_ptPoints[0].x + 36;
            second_point.x = m_ptPoints[1].x - 36;
        } else {
            first_point.x = m_ptPoints[1].x + 36;
            second_point.x = m_ptPoints[0].x - 36;
        }
        if (m_ptPoints[0].y > m_ptPoints[1].y) {
            first_point.y = m_ptPoints[0].y + 36;
            second_point.y = m_ptPoints[1].y - 36;
        } else {
            first_point.y = m_ptPoints[1].y + 36;
            second_point.y = m_ptPoints[0].y - 36;
        }
        container[0] = first_point;
        container[1] = second_point;
        return container;
    }

    protected Boolean isInside(PointF pt, PointF p1, PointF p2) {
        // Callers pass the minimum corner first so that left and top are below right and bottom;
        // RectF.contains returns false for an inverted or empty rectangle.
        if (new RectF(p1.x, p1.y, p2.x, p2.y).contains(pt.x, pt.y)) {
            return true;
        }
        return false;
    }

    @Override
    protected void translate(float dx, float dy) {
        // Both corners move by the same amount; no cached bounds need refreshing because
        // getBoundsPoints reads the points directly.
        m_ptPoints[0].x += dx;
        m_ptPoints[0].y += dy;
        m_ptPoints[1].x += dx;
        m_ptPoints[1].y += dy;
    }
}
