package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the bingoogolapple QR code library's scan box: a square frame in the middle of the
 * preview, with a tip below it. The box is BOX_SCALE of the shorter side, the same part of the
 * view as of a preview frame, so getScanBoxAreaRect gives the frame's pixels inside it.
 */
public class ScanBoxView extends View {

    private static final float BOX_SCALE = 0.7f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOnlyDecodeScanBoxArea = false;
    private String mTipText = "";

    public ScanBoxView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public boolean getIsOnlyDecodeScanBoxArea() {
        return mOnlyDecodeScanBoxArea;
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText == null ? "" : tipText;
        postInvalidate();
    }

    /** The box in an area of the given size: a centred square. */
    public Rect getScanBoxAreaRect(int width, int height) {
        int side = (int) (Math.min(width, height) * BOX_SCALE);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library's scan box also draws corner marks and a moving scan line; this stub draws
        // only a plain rectangle outline and the tip text.
        Rect box = getScanBoxAreaRect(getWidth(), getHeight());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        canvas.drawRect(box, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float y = box.bottom + mPaint.getTextSize() * 2;
        for (String line : mTipText.split("\n")) {
            canvas.drawText(line, getWidth() / 2f, y, mPaint);
            y += mPaint.getTextSize() * 1.5f;
        }
    }
}
