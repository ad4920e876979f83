/*
 * Inserts a MeasureImageView with its own Overlay next to the content container in onCreate,
 * styles it from DynamicMeasureSettings and restyles it when the settings dialog reports a change.
 * The view has zero size until centerMeasureView is called with the preview size; from then on it
 * is centred over the preview and given view info in which image and view sizes are equal.
 */
package com.lanreno.panthera.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanreno.overlay2.Overlay;
import com.lanreno.overlay2.OverlayManager;
import com.lanreno.overlay2.view.MeasureImageView;
import com.lanreno.overlay2.view.MeasureInfo;
import com.lanreno.overlay2.view.MeasureViewInfo;
import com.lanreno.overlay2.view.SettingsDialog;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.DynamicMeasureSettings;

/**
 * A BaseActivity with a measure view over its content: the area where measurements are made,
 * kept the size of the preview and centred on the screen.
 */
public abstract class DynamicMeasureBaseActivity extends BaseActivity {
    private MeasureImageView mMeasureView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Just above the content container, under the bars.
        View container = findViewById(R.id.container);
        // Needs super.onCreate to have set a layout containing R.id.container, otherwise container
        // is null here.
        ViewGroup parent = (ViewGroup) container.getParent();
        mMeasureView = new MeasureImageView(this);
        // Only the Overlay is kept; the manager itself is not stored.
        mMeasureView.setOverlay(new OverlayManager(this).getOverlay());
        // Styled before the view is added, so the first draw already uses the stored settings.
        applyMeasureSettings();
        // Index plus one draws it over the container; the zero size keeps it invisible until
        // centerMeasureView.
        parent.addView(mMeasureView, parent.indexOfChild(container) + 1,
                new RelativeLayout.LayoutParams(0, 0));
    }

    private void applyMeasureSettings() {
        Overlay overlay = mMeasureView.m_overlay;
        // The settings are stored as strings; Float.parseFloat throws NumberFormatException on
        // text that is not a number.
        overlay.setTextSize(Float.parseFloat(DynamicMeasureSettings.getTextSize()));
        overlay.setLineWidth(Float.parseFloat(DynamicMeasureSettings.getLineWidth()));
        overlay.setLineColor(DynamicMeasureSettings.getLineColor());
    }

    /**
     * Opens the measure settings on the stored values; each change is stored and restyles the
     * measures.
     */
    protected void showMeasureSettings() {
        SettingsDialog dialog = new SettingsDialog(this);
        dialog.setTextSize(DynamicMeasureSettings.getTextSize());
        dialog.setLineWidth(DynamicMeasureSettings.getLineWidth());
        dialog.setLineColor(DynamicMeasureSettings.getLineColor());
        dialog.setOnChangedListener(new SettingsDialog.OnChangedListener() {
            @Override
            public void onSettingsChanged(String textSize, String lineWidth, int lineColor) {
                DynamicMeasureSettings.setTextSize(textSize);
                DynamicMeasureSettings.setLineWidth(lineWidth);
                DynamicMeasureSettings.setLineColor(lineColor);
                // Stored first so that applyMeasureSettings, which reads DynamicMeasureSettings,
                // sees the new values.
                applyMeasureSettings();
            }
        });
        dialog.show();
    }

    /**
     * Gives the measure view the preview's size, centred. Called on every layout pass of the
     * preview, so it changes the layout only when the size changes.
     */
    public void centerMeasureView(int width, int height) {
        ViewGroup.LayoutParams current = mMeasureView.getLayoutParams();
        // Example: a preview at 1280 × 720 calls this on each layout pass; only the first call
        // with that size changes anything.
        if (current.width == width && current.height == height) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // RelativeLayout params and rule, the same kind of params passed when the view was added
        // in onCreate.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMeasureView.setLayoutParams(layoutParams);

        MeasureViewInfo viewInfo = new MeasureViewInfo();
        viewInfo.setShowWidth(width);
        viewInfo.setShowHeight(height);
        viewInfo.setViewWidth(width);
        viewInfo.setViewHeight(height);
        // Real size equals shown size, so real over shown width is 1 and lengths come out in
        // preview pixels.
        viewInfo.setRealWidth(width);
        viewInfo.setRealHeight(height);
        MeasureInfo info = new MeasureInfo();
        info.setMeasureViewInfo(viewInfo);
        mMeasureView.updateMeasureInfo(info);
    }
}
