/*
 * Rectangle shape defined by two corner points that shows its width, height, area and perimeter
 * through a MeasureShape. updateRectMetrics derives those values from the corners with per-axis
 * scaling. The touch callbacks and restoreRecord call it so the numbers follow the corners, and
 * draw hands the corners to the measure shape on each call. saveRecord and restoreRecord use the
 * same keys, so a saved map restores the corners and the draw state.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanreno.overlay2.RectShape;
import com.lanreno.overlay2.ShapeDefs;

import java.util.HashMap;
import java.util.Map;

public class RectMeasure extends RectShape{
	//x scale, y scale
    float[] m_scalebar=new float[]{1.0f,1.0f};

	/**
	 * Creates the MeasureShape that receives the corners, metrics and styling forwarded by the
	 * overrides below.
	 */
	public RectMeasure(Context context){
		super();
		m_measureShape=new MeasureShape(context);
	}
	
	@Override
    public int draw(Canvas canvas, Paint paint) {
		// The rectangle is painted first and the measure text after it. If super.draw returns 2,
		// or the corners coincide, drawing ends with 2 before any text is painted.
		if(super.draw(canvas, paint)==2) return 2;
        if(m_ptPoints[1].x==m_ptPoints[0].x&&m_ptPoints[1].y==m_ptPoints[0].y){
            return 2;
        }
		
		m_measureShape.setDrawState(m_eDraw);
        m_measureShape.setRectPoints(m_ptPoints[0],m_ptPoints[1]);
        m_measureShape.draw(canvas, paint);//draw text and metrics

		return 1;
    }

    @Override
    public Boolean onDown(float x, float y) {
        Boolean bDown= super.onDown(x,y);
        if(bDown) {
            m_measureShape.setDrawState(m_eDraw);
        }
        return bDown;
    }

    @Override
    public void onDrag(float x, float y) {
        // Metrics are computed from the corners as they stand before super.onDrag handles this
        // move.
        if(m_eDraw==ShapeDefs.DrawState.ShapeChanging)
        {
            updateRectMetrics();
            m_measureShape.setRectPoints(m_ptPoints[0], m_ptPoints[1]);
        }
        super.onDrag(x, y);
    }

    @Override
    public void onUp(float x, float y) {
        // The measure shape gets the draw state from before super.onUp runs. Only an unselected
        // state afterwards skips the metric refresh, so a rectangle mid-creation would still be
        // refreshed.
        m_measureShape.setDrawState(m_eDraw);
        super.onUp(x, y);
        if(m_eDraw != ShapeDefs.DrawState.ShapeUnSelect)
        {
            updateRectMetrics();
            if(m_eDraw != ShapeDefs.DrawState.ShapeUnSelect)
                m_measureShape.setRectPoints(m_ptPoints[0], m_ptPoints[1]);
        }
    }

    private void updateRectMetrics(){
        // Corners (10,20) and (40,60) with scale 0.5 and m_fSizeFromSrc 1 give width 15, height
        // 20, area 300 and perimeter 70. abs lets either corner come first.
        float width=Math.abs((m_ptPoints[1].x - m_ptPoints[0].x)*m_scalebar[0]*m_fSizeFromSrc);
        float height=Math.abs((m_ptPoints[1].y - m_ptPoints[0].y)*m_scalebar[1]*m_fSizeFromSrc);

        m_measureShape.setMeasureWidth(width);
        m_measureShape.setMeasureHeight(height);
        // Area and perimeter reuse the already scaled width and height, so each axis scale is
        // applied once.
        m_measureShape.setArea(width*height);
        m_measureShape.setPerimeter((width+height)*2);
    }

    @Override
    public Boolean setLineColor(int lineColor){
        if(m_measureShape!=null) {
            m_measureShape.setLineColor(lineColor);
        }
        super.setLineColor(lineColor);
        return true;
    }

    @Override
    public void setZoom(float fzoom){
        if(m_measureShape!=null) {
            m_measureShape.setZoom(fzoom);
        }
        super.setZoom(fzoom);
    }

    @Override
    public void setScalebar(float[] scale){
        if(m_measureShape!=null) {
            m_measureShape.setScalebar(scale);
            // m_scalebar is replaced only when m_measureShape exists, and it then refers to the
            // caller's array.
            m_scalebar=scale;
        }
        super.setScalebar(scale);
    }

    @Override
    public void setTextSize(float textsize){
        if(m_measureShape!=null) {
            m_measureShape.setTextSize(textsize);
        }
        super.setTextSize(textsize);
    }

    @Override
    public Map<String, Object> saveRecord() {
        // A fresh map is built on each save, holding the corners as floats and the draw state as a
        // DrawState, before super.saveRecord produces the result.
        m_recordObj = new HashMap<String, Object>();
        m_recordObj.put("type", this.getClass().getName());
        m_recordObj.put("startx", m_ptPoints[0].x);
        m_recordObj.put("starty", m_ptPoints[0].y);
        m_recordObj.put("endx", m_ptPoints[1].x);
        m_recordObj.put("endy", m_ptPoints[1].y);
        m_recordObj.put("drawtype", m_eDraw);

        return super.saveRecord();
    }

    @Override
    public void restoreRecord(HashMap<String, Object> hist) {
        // Each value must be the Float that saveRecord stored: the casts unbox it, so a missing
        // key or a value of another type throws.
        m_ptPoints[0].x = (float) hist.get("startx");
        m_ptPoints[0].y = (float) hist.get("starty");
        m_ptPoints[1].x = (float) hist.get("endx");
        m_ptPoints[1].y = (float) hist.get("endy");
        m_eDraw = (ShapeDefs.DrawState) hist.get("drawtype");

        // Corners and draw state are set before super.restoreRecord runs, and the metrics are
        // recomputed after it so they match the restored corners.
        super.restoreRecord(hist);

        updateRectMetrics();
    }

    @Override
    public void setSelected(boolean bSelected) {
        m_measureShape.setSelected(bSelected);
        super.setSelected(bSelected);
    }

    @Override
    public void setName(String name) {
        m_measureShape.setName(name);
        super.setName(name);
    }
}
