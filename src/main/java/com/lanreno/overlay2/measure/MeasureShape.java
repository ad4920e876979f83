/*
 * Draws a block of text with a shape's measurements next to a point the owning shape sets. The
 * owner pushes the values through the setters and controls visibility through setDrawState; draw
 * prints nothing in ShapeDrawNone. Each line comes from a string resource formatted with the value
 * and the unit, which changes from px to μm once setScalebar is called.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.overlay2.Overlay2;
import com.lanreno.overlay2.R;
import com.lanreno.overlay2.ShapeDefs;

import java.util.Locale;

/**
 * The metrics of a measuring shape, drawn as lines of text from a point beside the shape: its
 * name, then width and height (rectangles only), area and perimeter. Lengths are in pixels until
 * a scale bar is set, then in micrometres.
 */
public class MeasureShape extends Overlay2 {
    private static final float TEXT_GAP = 6;

    /**
     * Needed by format to read the string resources.
     */
    private Context mContext;
    private PointF mMeasurePoint = new PointF();
    private boolean mIsRect = false;
    private float mWidth, mHeight, mArea, mPerimeter;
    private String mUnit = "px";

    public MeasureShape(Context context) {
        mContext = context;
        // Fill style, so the text is solid rather than outlined by the inherited stroke style.
        m_paint.setStyle(Paint.Style.FILL);
    }

    public void setDrawState(ShapeDefs.DrawState state) {
        m_eDraw = state;
    }

    /**
     * A rectangle's corners, in either order: the text goes beside the lower right corner.
     */
    public void setRectPoints(PointF pt0, PointF pt1) {
        mIsRect = true;
        // Example: corners (200, 50) and (80, 140) give (200, 140), so the text sits by the lower
        // right corner whichever way the drag went.
        mMeasurePoint.set(Math.max(pt0.x, pt1.x), Math.max(pt0.y, pt1.y));
    }

    public void setMeasurePoint(PointF pt) {
        mMeasurePoint.set(pt.x, pt.y);
    }

    public void setMeasureWidth(float width) {
        mWidth = width;
    }

    public void setMeasureHeight(float height) {
        mHeight = height;
    }

    public void setArea(float area) {
        mArea = area;
    }

    public void setPerimeter(float perimeter) {
        mPerimeter = perimeter;
    }

    @Override
    public void setScalebar(float[] scale) {
        // The unit changes whatever array is passed; nothing here sets it back to px.
        mUnit = "μm";
        super.setScalebar(scale);
    }

    /**
     * Draws with its own fill paint (colour and text size set through the setters), not the
     * outline's.
     */
    @Override
    public int draw(Canvas canvas, Paint paint) {
        if (m_eDraw == ShapeDefs.DrawState.ShapeDrawNone) {
            return 2;
        }
        // The gap is divided by the zoom so it stays 6 pixels on screen.
        float x = mMeasurePoint.x + TEXT_GAP / m_fZoom;
        float lineHeight = m_paint.getFontSpacing();
        // drawText takes the baseline, so starting one line down keeps the first line below the
        // measure point instead of above it.
        float y = mMeasurePoint.y + lineHeight;
        // An empty name adds no blank line; the block moves up by one line.
        if (m_strName != null && m_strName.length() > 0) {
            canvas.drawText(m_strName, x, y, m_paint);
            y += lineHeight;
        }
        if (mIsRect) {
            canvas.drawText(format(R.string.measure_width, mWidth, mUnit), x, y, m_paint);
            y += lineHeight;
            canvas.drawText(format(R.string.measure_height, mHeight, mUnit), x, y, m_paint);
            y += lineHeight;
        }
        canvas.drawText(format(R.string.measure_area, mArea, mUnit), x, y, m_paint);
        y += lineHeight;
        canvas.drawText(format(R.string.measure_perimeter, mPerimeter, mUnit), x, y, m_paint);
        return 1;
    }

    private String format(int resId, float value, String unit) {
        // Locale.US keeps a dot as the decimal separator whatever the device language; the
        // resource must take the float first and the unit second.
        return String.format(Locale.US, mContext.getString(resId), value, unit);
    }
}
