/*
 * Draws a scale bar labelled with a length in micrometres, horizontal, vertical or both depending
 * on mPostion. On each draw, computeLayout converts mScaleWith to a pixel length from the ratio of
 * real to shown width in info and the divisor in scale[0]. It then places the bar ends near the
 * bottom-left of the shown area, and both drawing methods use the four points it fills. info must
 * be set before draw runs while show is true, since computeLayout reads it every time.
 */
package com.lanreno.overlay2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.GestureDetector;

import com.lanreno.overlay2.view.MeasureViewInfo;

/**
 * scale ruler 标尺
 */
public class ScaleRuler extends Overlay2 {
    /**
     * 是否要显示
     */
    protected boolean show = false;

    private Context mContext;
    private int mColor;
    private int m_leftPadding = 0;
    private int m_topPadding = 0;
    private int mShowWidth;
    private int mShowHeight;

    // 用于提供参数
    public MeasureViewInfo info;
    /**
     * Length printed in the label and converted to the bar's pixel length; values below 11 switch
     * both bars to shorter ticks.
     */
    public int mScaleWith = 100; // 尺寸大小,默认是100,表示100um

    private GestureDetector mGestureDetector;
    // scale ruler 位置偏移量
    private int mOffset = 0;
    // 标尺与水平或者垂直线段或者线条的距离
    private int mTextOffset = 10;

    // 标尺边的长度
    private int mSideOffset = 5;

    private String mUnit = "μm";

    // 默认放在底部
    public int mPostion = 0;

    /**
     * [0] and [1] are the left and right ends of the horizontal bar, [2] and [3] the lower and
     * upper ends of the vertical bar.
     */
    private PointF[] mPointts = new PointF[4];

    /**
     * Extra divisor applied to the pixel length; the constructor sets both entries to 1.
     */
    public float[] scale;


    public ScaleRuler() {
        for(int i = 0; i < 4; i++) {
            mPointts[i] = new PointF();
        }

        m_paint.setTextSize(13);
        m_paint.setStrokeWidth(1);
        m_paint.setAntiAlias(true);

        scale = new float[2];
        scale[0] = 1.0f;
        scale[1] = 1.0f;
    }

    public void setColor(int col) {
        m_paint.setColor(col);
    }

    public void setTextSize(int sz) {
        // Stored on m_paint; the draw methods copy this size into the paint they receive before
        // writing the label.
        m_paint.setTextSize(1.0f * sz);
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        // When hidden, draw returns 1 and draws nothing.
        if (!this.show) {
            return 1;
        }

        computeLayout();

        if (mPostion == 0) {
            drawHorizontalScale(canvas, paint);
            drawVerticalScale(canvas, paint);
        }else if (mPostion == 1) {
            drawHorizontalScale(canvas, paint);
        }else if (mPostion == 2) {
            drawVerticalScale(canvas, paint);
        }

        return 1;
    }

    private boolean computeLayout() {
        float[] scale = new float[2];
        // The local scale array hides the field; here scale[0] is real units per shown pixel,
        // while this.scale[0] below reads the field.
        scale[0] = (float) info.getRealWidth() / info.getShowWidth();
        int[] vals = new int[4];
        vals[0] = info.getShowWidth();
        vals[1] = info.getShowHeight();
        // vals has four entries, so this branch always runs, and entries 2 and 3 are never set
        // here, so both paddings become 0.
        if (vals.length == 4) {
            m_leftPadding = vals[2];
            m_topPadding = vals[3];
        }

        // With a real width of 2000, a shown width of 1000, mScaleWith 100 and this.scale[0] 1,
        // the ratio is 2 and the bar spans 50 pixels.
        float scaleWidth = (mScaleWith / scale[0])/ this.scale[0];

        mShowWidth = vals[0];
        mShowHeight = vals[1];

        mPointts[0].x = m_leftPadding + mOffset;
        // Places the bar 40 pixels above the bottom of the shown area.
        mPointts[0].y = mShowHeight + m_topPadding - mOffset-40;

        mPointts[1].x = mPointts[0].x + scaleWidth;
        mPointts[1].y = mPointts[0].y;

        mPointts[2].x = mPointts[0].x;
        // The vertical bar starts at the horizontal bar's left end (they coincide while mOffset is
        // 0) and rises by the same pixel length.
        mPointts[2].y = mPointts[0].y - mOffset;

        mPointts[3].x = mPointts[2].x;
        mPointts[3].y = mPointts[2].y - scaleWidth;

        return true;
    }

    private void drawHorizontalScale(Canvas canvas, Paint paint) {
        // 底部显示的文本标尺

        int plusScaleLineX = 0;
        //计算是否要加上scale line的刻度额偏移量
        if (mPostion == 1) {
            // Mode 0 shifts the horizontal ticks right by the tick length plus 2. That is 7 pixels
            // by default, or 3 when mScaleWith is below 11, because mSideOffset/3 is integer
            // division and gives 1. Mode 1 applies no shift.
            plusScaleLineX = 0;
        }else {
            if (mScaleWith < 11) {
                plusScaleLineX = mSideOffset/3;
            }else {
                plusScaleLineX = mSideOffset;
            }

            // 将原点往右边偏移2个单位
            plusScaleLineX = plusScaleLineX + 2;
        }

        String value = "" + (mScaleWith) + mUnit;
        paint.setTextSize(m_paint.getTextSize());
        // The label sits 30 pixels below the left end of the bar.
        canvas.drawText(value, mPointts[0].x, mPointts[0].y+30, paint);
        // 两边的竖线
        if (mScaleWith < 11) {

            // Short variant: end ticks hang 1 pixel below the bar line, and the bar itself is
            // drawn along their lower ends.
            canvas.drawLine(mPointts[0].x + plusScaleLineX, mPointts[0].y + mSideOffset / 3, mPointts[0].x + plusScaleLineX, mPointts[0].y, paint);
            canvas.drawLine(mPointts[1].x + plusScaleLineX, mPointts[1].y + mSideOffset / 3, mPointts[1].x + plusScaleLineX, mPointts[1].y, paint);
            canvas.drawLine(mPointts[0].x + plusScaleLineX, mPointts[0].y + mSideOffset / 3, mPointts[1].x + plusScaleLineX, mPointts[1].y + mSideOffset / 3, paint);
        } else {
            // Same layout with 5-pixel ticks and the bar along their lower ends.
            canvas.drawLine(mPointts[0].x + plusScaleLineX, mPointts[0].y + mSideOffset, mPointts[0].x + plusScaleLineX, mPointts[0].y, paint);
            canvas.drawLine(mPointts[1].x + plusScaleLineX, mPointts[1].y + mSideOffset, mPointts[1].x + plusScaleLineX, mPointts[1].y, paint);
            canvas.drawLine(mPointts[0].x + plusScaleLineX, mPointts[0].y + mSideOffset, mPointts[1].x + plusScaleLineX,
                    mPointts[1].y + mSideOffset, paint);
        }
    }

    private void drawVerticalScale(Canvas canvas, Paint paint) {
        // 竖屏模式下，右边的标尺
        canvas.drawLine(mPointts[2].x, mPointts[2].y, mPointts[3].x, mPointts[3].y, paint);
        String value = "" + (mScaleWith) + mUnit;
        // Only in mode 2. In mode 0, drawHorizontalScale has already drawn the same label.
        if (mPostion == 2) {
            paint.setTextSize(m_paint.getTextSize());
            canvas.drawText(value, mPointts[0].x, mPointts[0].y+30, paint);
        }
        if (mScaleWith < 11) {

            // Ticks point right from both ends of the vertical bar, 1 pixel long when mScaleWith
            // is below 11 and 5 pixels otherwise.
            canvas.drawLine(mPointts[2].x, mPointts[2].y, mPointts[2].x + mSideOffset/3, mPointts[2].y, paint);
            canvas.drawLine(mPointts[3].x, mPointts[3].y, mPointts[3].x + mSideOffset/3, mPointts[3].y, paint);
        } else {

            canvas.drawLine(mPointts[2].x, mPointts[2].y, mPointts[2].x + mSideOffset, mPointts[2].y, paint);
            canvas.drawLine(mPointts[3].x, mPointts[3].y, mPointts[3].x + mSideOffset, mPointts[3].y, paint);
        }
    }

}
