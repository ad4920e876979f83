/*
 * Polygon shape that keeps a MeasureShape in step with its points and passes its styling to it.
 * The touch callbacks and restoreRecord push the current draw state and measure point to
 * m_measureShape and recompute the perimeter and area. Once the polygon is finished, draw paints
 * those values as text. Lengths are scaled per axis by m_scalebar and by m_fSizeFromSrc, so
 * setScalebar changes every later result.
 */
package com.lanreno.overlay2.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanreno.overlay2.PolygonShape;
import com.lanreno.overlay2.ShapeDefs;

import java.util.HashMap;

/**
 * Polygon shape that also shows its perimeter and area through m_measureShape. Lengths are scaled
 * by m_scalebar and m_fSizeFromSrc.
 */
public class PolygonMeasure extends PolygonShape{
    //x scale, y scale
    float[] m_scalebar=new float[]{1.0f,1.0f};

    /**
     * Creates the MeasureShape that holds this polygon's text and metrics; the overrides below
     * forward their settings to it.
     */
    public PolygonMeasure(Context context)
    {
        super();
        m_measureShape=new MeasureShape(context);
    }

    @Override
    public int draw(Canvas canvas,Paint paint){
        // A polygon whose first two points coincide counts as not yet drawn: it returns 2 and
        // paints neither the metrics nor the outline.
        if(m_ptPoints[1].x==m_ptPoints[0].x&&m_ptPoints[1].y==m_ptPoints[0].y){
            return 2;
        }
        m_measureShape.setDrawState(m_eDraw);
        // Bounds and the measure point are refreshed only after the polygon is finished. The
        // metrics text is painted before the outline, so the outline sits on top.
        if(m_isFinish) {
            calcBounds();
            m_measureShape.setMeasurePoint(m_ptMeasure);
            m_measureShape.draw(canvas, paint);//draw text and metrics
        }
        super.draw(canvas,paint);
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
        // Metrics are recomputed from the points as they stand before super.onDrag handles this
        // move.
        if(m_eDraw==ShapeDefs.DrawState.ShapeChanging)
        {
            updateMetrics();
            m_measureShape.setMeasurePoint(m_ptMeasure);
        }
        super.onDrag(x, y);
    }

    @Override
    public void onUp(float x, float y) {
        // The measure shape gets the draw state as it is before super.onUp runs. Metrics are
        // refreshed only when the state afterwards is neither unselected nor mid-creation.
        m_measureShape.setDrawState(m_eDraw);
        super.onUp(x, y);
        if(m_eDraw != ShapeDefs.DrawState.ShapeUnSelect && m_eDraw != ShapeDefs.DrawState.ShapeMidCreating)
        {
            updateMetrics();
            if(m_eDraw != ShapeDefs.DrawState.ShapeUnSelect) {
                m_measureShape.setMeasurePoint(m_ptMeasure);
            }
        }
    }

    private void updateMetrics(){
        float calcPerimeter=computePerimeter();
        float calcArea=computeArea();
        m_measureShape.setPerimeter(calcPerimeter);
        m_measureShape.setArea(calcArea);
    }

    //shoelace formula
    private float computeArea(){
        // Sums the cross product of each vertex with the next, wrapping to the first. The square
        // (0,0),(2,0),(2,2),(0,2) gives 0+4+4+0 = 8, halved to 4. abs makes the result the same
        // for either winding order, and the scale enters as x scale times y scale times
        // m_fSizeFromSrc squared.
        float sum=0;
        for(int i=0;i<m_nPtSize;i++){
            int j=(i+1)%m_nPtSize;
            PointF p0=m_ptPoints[i];
            PointF p1=m_ptPoints[j];
            sum+=(p0.x*p1.y-p0.y*p1.x);
        }

        return Math.abs(sum/2*(m_scalebar[0]*m_scalebar[1]*m_fSizeFromSrc*m_fSizeFromSrc));
    }

    private float computePerimeter(){
        // Fewer than two points give 0. The loop adds the edge between each pair of consecutive
        // points, and the last step closes the polygon back to the first point. The square above
        // therefore has perimeter 8, and two points count their segment twice.
        if(m_nPtSize<2) return 0;
        float sum=0.0f;

        for(int i=1;i<m_nPtSize;i++)
        {
            PointF p1=m_ptPoints[i-1];
            PointF p2=m_ptPoints[i];
            sum+=segmentLength(p1,p2);
        }

        sum+=segmentLength(m_ptPoints[m_nPtSize-1],m_ptPoints[0]);
        return sum;
    }


    /**
     * Each axis difference is scaled before squaring, so the x and y scales may differ.
     */
    private float segmentLength(PointF point1, PointF point2){
        // For dx=3, dy=4 with scale 1 and m_fSizeFromSrc 1, the length is 5.
        float w=(point2.x-point1.x)*m_scalebar[0]*m_fSizeFromSrc;
        float h=(point2.y-point1.y)*m_scalebar[1]*m_fSizeFromSrc;

        return (float)Math.sqrt(w*w+h*h);
    }

    @Override
    public Boolean setLineColor(int lineColor){
        if(m_measureShape!=null){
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
        if(m_measureShape!=null){
            m_measureShape.setScalebar(scale);
            // m_scalebar is replaced only when m_measureShape exists. It then refers to the
            // caller's array itself, so later writes to that array change the lengths computed
            // here.
            m_scalebar=scale;
        }
        super.setScalebar(scale);
    }

    @Override
    public void setTextSize(float textsize){
        if(m_measureShape!=null){
            m_measureShape.setTextSize(textsize);
        }
        super.setTextSize(textsize);
    }

    @Override
    public void setSelected(boolean bSelected) {
        m_measureShape.setSelected(bSelected);
        super.setSelected(bSelected);
    }

    @Override
    public void restoreRecord(HashMap<String, Object> hist) {
        super.restoreRecord(hist);

        // After super restores the state, the measure point is pushed only when the shape is
        // neither unselected nor mid-creation, while perimeter and area are recomputed in every
        // case.
        if(m_eDraw != ShapeDefs.DrawState.ShapeUnSelect && m_eDraw != ShapeDefs.DrawState.ShapeMidCreating)
            m_measureShape.setMeasurePoint(m_ptMeasure);

        updateMetrics();
    }

    @Override
    public void setName(String name) {
        m_measureShape.setName(name);
        super.setName(name);
    }
}
