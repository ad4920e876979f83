package org.xdty.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the colour picker library's swatch (one stand-in for both colour-picker packages,
 * com.android.colorpicker and org.xdty.preference.colorpicker): a round patch of one colour, ringed
 * while it is the selected one; a tap reports its colour.
 */
public class ColorPickerSwatch extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    private final boolean mChecked;
    private final int mStrokeWidth;
    private final int mStrokeColor;

    public ColorPickerSwatch(Context context, final int color, boolean checked, int strokeWidth,
                             int strokeColor, final OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mChecked = checked;
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
        setTag(color);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius - mStrokeWidth, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        if (mStrokeWidth > 0) {
            mPaint.setStrokeWidth(mStrokeWidth);
            mPaint.setColor(mStrokeColor);
            canvas.drawCircle(cx, cy, radius - mStrokeWidth / 2f, mPaint);
        }
        // The selected swatch gets a black or white ring, chosen by the colour's luminance, where
        // the library's swatch shows a check-mark image over the colour.
        if (mChecked) {
            mPaint.setStrokeWidth(radius / 5f);
            mPaint.setColor(Color.luminance(mColor) > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2f, mPaint);
        }
    }
}
