/*
 * Binds the four ruler overlay views found in a parent layout to the values saved in
 * RulerSettings, and renders those overlays into captured bitmaps. The constructor and
 * setPreviewSize() both push the stored color, size, layout and visibility into the views, while
 * setUnitsPerPixel() forwards only the scale. drawOverlays() draws the overlays onto a copy of an
 * image. createSettingsDialog() hands the same view instances to a dialog so that edits made there
 * show up live.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.RulerSettings;

/**
 * Manage cross line, grid line, scale bar, date overlays
 */
public class RulerOverlayBuilder {

    private Context mContext = null;

    private CrossLineView mCrossLineView = null;
    private GridLineView mGridLineView = null;
    private ScaleBarView mScaleBarView = null;
    private DateView mDateView = null;


    /**
     * parentView must contain all four overlay ids; later calls use these views without null
     * checks.
     */
    public RulerOverlayBuilder(Context context, View parentView) {
        mContext = context;

        mCrossLineView = parentView.findViewById(R.id.crosslineview);
        mGridLineView = parentView.findViewById(R.id.gridlineview);
        mScaleBarView = parentView.findViewById(R.id.scalebarview);
        mDateView = parentView.findViewById(R.id.dateview);

        applySettings();
    }

    public void setPreviewSize(int width, int height) {
        mCrossLineView.setPreviewSize(width, height);
        mGridLineView.setPreviewSize(width, height);
        mScaleBarView.setPreviewSize(width, height);
        mDateView.setPreviewSize(width, height);
        // Stored settings are pushed to the views again after every size change, not only at
        // construction.
        applySettings();
    }

    /**
     * Only forwards the scale; settings are not reapplied here.
     */
    public void setUnitsPerPixel(float x, float y) {
        mCrossLineView.setUnitsPerPixel(x, y);
        mGridLineView.setUnitsPerPixel(x, y);
        mScaleBarView.setUnitsPerPixel(x, y);
        mDateView.setUnitsPerPixel(x, y);
    }

    /**
     * Reads every value fresh from RulerSettings, so a value saved elsewhere reaches the views on
     * the next call.
     */
    private void applySettings() {

        mCrossLineView.setColor(RulerSettings.getCrossLineColor(mContext));
        mCrossLineView.setShowCenterPoint(RulerSettings.isCrossLineLocation());
        mCrossLineView.setVisibility(RulerSettings.isCrossLineVisible() ? View.VISIBLE : View.GONE);
        mGridLineView.setColor(RulerSettings.getGridLineColor(mContext));
        mGridLineView.setWidth(RulerSettings.getGridLineWidth());
        mGridLineView.setHeight(RulerSettings.getGridLineHeight());
        mGridLineView.setVisibility(RulerSettings.isGridLineVisible() ? View.VISIBLE : View.GONE);
        mScaleBarView.setColor(RulerSettings.getScaleBarColor(mContext));
        mScaleBarView.setLength(RulerSettings.getScaleBarLength());
        mScaleBarView.setOrientation(RulerSettings.getScaleBarOrientation());
        mScaleBarView.setPosition(RulerSettings.getScaleBarPosition());
        mScaleBarView.setFontSize(RulerSettings.getScaleBarFontSize());
        mScaleBarView.setVisibility(RulerSettings.isScaleBarVisible() ? View.VISIBLE : View.GONE);
        mDateView.setVisibility(RulerSettings.isDateWatermarkVisible() ? View.VISIBLE : View.GONE);
    }

    public Bitmap drawOverlays(Bitmap sourceBitmap) {

        // Drawing goes onto a mutable ARGB_8888 copy, which is returned; sourceBitmap itself is
        // not drawn on.
        Bitmap destBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(destBitmap);

        // Visibility comes from RulerSettings rather than from view state. Overlays are drawn in
        // this order, so the date watermark ends up on top, and each is given the source bitmap's
        // size.
        if(RulerSettings.isCrossLineVisible()) {
            mCrossLineView.drawOnCanvas(canvas, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        if(RulerSettings.isGridLineVisible()) {
            mGridLineView.drawOnCanvas(canvas, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        if(RulerSettings.isScaleBarVisible()) {
            mScaleBarView.drawOnCanvas(canvas, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        if(RulerSettings.isDateWatermarkVisible()) {
            mDateView.drawOnCanvas(canvas, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        return destBitmap;
    }

    /**
     * Builds a new dialog on each call, sharing these views, so its toggles change what is on
     * screen immediately.
     */
    public RulerSettingsDialog createSettingsDialog() {
        RulerSettingsDialog rulerSettingsDialog = new RulerSettingsDialog(mContext);
        rulerSettingsDialog.setCrossLineView(mCrossLineView);
        rulerSettingsDialog.setGridLineView(mGridLineView);
        rulerSettingsDialog.setScaleBarView(mScaleBarView);
        rulerSettingsDialog.setDateView(mDateView);
        return rulerSettingsDialog;
    }
}
