/*
 * Shows the top-level ruler dialog, with an on/off checkbox for each of the cross line, grid,
 * scale bar and date overlays, plus rows that open detailed settings for the first three. Each
 * checkbox change hides or shows the linked overlay view, when one was set, and saves the new
 * state in RulerSettings. Tapping a row opens a RulerItemSettingsDialog in the matching mode,
 * whose callbacks push edits into the same overlay views, and then closes this dialog. The overlay
 * views come in through the setters, which must be called before the dialog is shown.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.RulerSettings;

public class RulerSettingsDialog extends BaseDialog<RulerSettingsDialog> {


    //checkbox
    private CheckBox crossLineCb = null;
    /**
     * Tappable rows that open item settings; this dialog has no such row for the date overlay.
     */
    private RelativeLayout crossLineRl = null;
    private CheckBox gridLineCb = null;
    private RelativeLayout gridLineRl = null;
    private CheckBox scaleBarCb = null;
    private RelativeLayout scaleBarRl = null;
    private CheckBox dateCb= null;

    /**
     * Live overlay views supplied by RulerOverlayBuilder; the checkbox listeners skip any that are
     * null.
     */
    private CrossLineView crossLineView = null;
    private GridLineView gridLineView = null;
    private ScaleBarView scaleBarView = null;
    private DateView dateView = null;


    public RulerSettingsDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        d(0.5F);
        View inflate = View.inflate(mContext, R.layout.dialog_ruler, null);
        inflate.setBackground(com.flyco.dialog.utils.CornerUtils.cornerDrawable(ContextCompat.getColor(mContext, R.color.translucent_black), e(5.0F)));

        // Only looks up widgets here; all listener wiring waits for setUiBeforShow().
        crossLineCb = inflate.findViewById(R.id.crosslinecb);
        crossLineRl = inflate.findViewById(R.id.layout_crossline);
        gridLineCb = inflate.findViewById(R.id.gridlinecb);
        gridLineRl = inflate.findViewById(R.id.layout_gridline);
        scaleBarCb = inflate.findViewById(R.id.scalebarcb);
        scaleBarRl = inflate.findViewById(R.id.layout_scalebar);
        dateCb = inflate.findViewById(R.id.timestampcb);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {

        // The listener is attached before setChecked() below, so when the stored state differs
        // from the checkbox's initial state the listener runs once and syncs both the view and the
        // setting.
        crossLineCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (crossLineView != null) {
                    crossLineView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                RulerSettings.setCrossLineVisible(isChecked);
            }
        });
        crossLineCb.setChecked(RulerSettings.isCrossLineVisible());
        crossLineRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh item dialog is built on each tap, and this dialog is dismissed right
                // after the item dialog is shown.
                RulerItemSettingsDialog rulerItemSettingsDialog = new RulerItemSettingsDialog(mContext);
                rulerItemSettingsDialog.setMode(RulerItemSettingsDialog.SETTINGS_CROSS_LINE);
                // The item dialog has already saved each value to RulerSettings; these callbacks
                // only update the live view.
                rulerItemSettingsDialog.setCrossLineCallback(new RulerItemSettingsDialog.CrossLineCallback() {
                    @Override
                    public void onShowCenterPointChanged(boolean show) {
                        crossLineView.setShowCenterPoint(show);
                    }
                    @Override
                    public void onColorChanged(int color) {
                        crossLineView.setColor(color);
                    }
                });
                rulerItemSettingsDialog.show();
                dismiss();

            }
        });

        gridLineCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (gridLineView != null) {
                    gridLineView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                RulerSettings.setGridLineVisible(isChecked);
            }
        });
        gridLineCb.setChecked(RulerSettings.isGridLineVisible());
        gridLineRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulerItemSettingsDialog rulerItemSettingsDialog = new RulerItemSettingsDialog(mContext);
                rulerItemSettingsDialog.setMode(RulerItemSettingsDialog.SETTINGS_GRID_LINE);
                // Width and height arrive as typed, after the item dialog has saved them.
                rulerItemSettingsDialog.setGridLineCallback(new RulerItemSettingsDialog.GridLineCallback() {
                    @Override
                    public void onGridWidthChanged(int gridWidth) {
                        gridLineView.setWidth(gridWidth);
                    }

                    @Override
                    public void onGridHeightChanged(int gridHeight) {
                        gridLineView.setHeight(gridHeight);
                    }

                    @Override
                    public void onColorChanged(int color) {
                        gridLineView.setColor(color);
                    }
                });
                rulerItemSettingsDialog.show();
                dismiss();
            }
        });

        scaleBarCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (scaleBarView != null) {
                    scaleBarView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                RulerSettings.setScaleBarVisible(isChecked);
            }
        });
        scaleBarCb.setChecked(RulerSettings.isScaleBarVisible());
        scaleBarRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulerItemSettingsDialog rulerItemSettingsDialog = new RulerItemSettingsDialog(mContext);
                rulerItemSettingsDialog.setMode(RulerItemSettingsDialog.SETTINGS_SCALE_BAR);
                // Orientation and position arrive as spinner indices, and the font size as the
                // value RulerSettings derives from the chosen index.
                rulerItemSettingsDialog.setScaleBarCallback(new RulerItemSettingsDialog.ScaleBarCallback() {
                    @Override
                    public void onScaleBarLengthChanged(int length) {
                        scaleBarView.setLength(length);
                    }

                    @Override
                    public void onOrientationChanged(int orientation) {
                        scaleBarView.setOrientation(orientation);
                    }

                    @Override
                    public void onColorChanged(int color) {
                        scaleBarView.setColor(color);
                    }

                    @Override
                    public void onScaleBarPositionChanged(int position) {
                        scaleBarView.setPosition(position);
                    }

                    @Override
                    public void onScaleBarFontSizeChanged(int fontsize) {
                        scaleBarView.setFontSize(fontsize);
                    }
                });
                rulerItemSettingsDialog.show();
                dismiss();
            }
        });

        // The date overlay has only this toggle; its state is saved as the date watermark setting.
        dateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dateView != null) {
                    dateView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                RulerSettings.setDateWatermarkVisible(isChecked);
            }
        });
        dateCb.setChecked(RulerSettings.isDateWatermarkVisible());
    }

    /**
     * Set these before show(), since the setChecked() calls in setUiBeforShow() may already fire
     * listeners that read them.
     */
    public void setCrossLineView(CrossLineView crossLineView) {
        this.crossLineView = crossLineView;
    }

    public void setGridLineView(GridLineView gridLineView) {
        this.gridLineView = gridLineView;
    }

    public void setScaleBarView(ScaleBarView scaleBarView) {
        this.scaleBarView = scaleBarView;
    }

    public void setDateView(DateView dateView) {
        this.dateView = dateView;
    }
}
