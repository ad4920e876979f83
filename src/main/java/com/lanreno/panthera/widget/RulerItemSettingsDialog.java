/*
 * Shows a settings dialog for one ruler overlay (cross line, grid or scale bar), chosen by mode
 * before the view is built. onCreateView() inflates a single layout, reveals only the section for
 * the mode and keeps references to that section's widgets. setUiBeforShow() then loads stored
 * values from RulerSettings into those widgets and attaches listeners. Each listener writes the
 * new value to RulerSettings first and then, if a callback for that mode was set, reports it so
 * the caller can update a live overlay. The color swatch, present in every mode, opens a color
 * picker whose choice follows the same store-then-notify path.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.RulerSettings;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class RulerItemSettingsDialog extends BaseDialog<RulerItemSettingsDialog> {

    /**
     * Mode values for setMode(). With any other value no section is shown and every mode field
     * stays null; the swatch then opens with the cross line color, and a picked color only
     * recolors the swatch.
     */
    public static final int SETTINGS_CROSS_LINE = 0x01;
    public static final int SETTINGS_GRID_LINE = 0x02;
    public static final int SETTINGS_SCALE_BAR = 0x03;

    //Common
    private CircleTextView mCircleTextView = null;

    //Settings
    private CheckBox coordinateCb = null;

    /**
     * Grid mode only: cell width and height, entered as integers.
     */
    private EditText widthEdt = null;
    private EditText heightEdt = null;

    /**
     * Scale bar mode only. Each spinner selects by index into a resource string array, and that
     * index is what gets stored.
     */
    private EditText lengthEdt = null;
    private NiceSpinner scaleBarOrientationSpinner = null;
    private NiceSpinner scaleBarPositionSpinner = null;
    private NiceSpinner scaleBarFontSizeSpinner = null;

    //Params
    private int mode = SETTINGS_CROSS_LINE;

    /**
     * Only the callback matching mode is used, and it may be null; changes are then still saved
     * but nobody is notified.
     */
    private CrossLineCallback mCrossLineCallback = null;
    private GridLineCallback mGridLineCallback = null;
    private ScaleBarCallback mScaleBarCallback = null;

    /**
     * Called after the new value is already saved in RulerSettings.
     */
    public interface CrossLineCallback {
        void onShowCenterPointChanged(boolean show);
        void onColorChanged(int color);
    }

    public interface GridLineCallback {
        void onGridWidthChanged(int gridWidth);
        void onGridHeightChanged(int gridHeight);
        void onColorChanged(int color);
    }

    /**
     * onScaleBarFontSizeChanged gets a font size value from RulerSettings, while orientation and
     * position are spinner indices.
     */
    public interface ScaleBarCallback {
        void onScaleBarLengthChanged(int length);
        void onOrientationChanged(int orientation);
        void onColorChanged(int color);
        void onScaleBarPositionChanged(int position);
        void onScaleBarFontSizeChanged(int showFontSize);
    }


    public RulerItemSettingsDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before onCreateView() runs, because the mode decides which section and fields exist.
     * Fields of the other modes stay null.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCrossLineCallback(CrossLineCallback crossLineCallback) {
        this.mCrossLineCallback = crossLineCallback;
    }

    public void setGridLineCallback(GridLineCallback gridLineCallback) {
        this.mGridLineCallback = gridLineCallback;
    }

    public void setScaleBarCallback(ScaleBarCallback scaleBarCallback) {
        this.mScaleBarCallback = scaleBarCallback;
    }

    @Override
    public View onCreateView() {
        d(0.5F);
        View inflate = View.inflate(mContext, R.layout.dialog_ruler_settings, null);
        inflate.setBackground(com.flyco.dialog.utils.CornerUtils.cornerDrawable(ContextCompat.getColor(mContext, R.color.translucent_black), e(5.0F)));
        //header Title
        TextView title = inflate.findViewById(R.id.settings_title);
        // Only the section for the current mode is made visible; the widgets of the other sections
        // are never looked up.
        if (mode == SETTINGS_CROSS_LINE) {
            title.setText(R.string.scale_cross_option_setting);

            inflate.findViewById(R.id.layout_cross_line_cb).setVisibility(View.VISIBLE);
            coordinateCb = inflate.findViewById(R.id.center_coordinate);
        } else if (mode == SETTINGS_GRID_LINE) {
            title.setText(R.string.grid_setting);

            inflate.findViewById(R.id.layout_gridlinesize).setVisibility(View.VISIBLE);
            widthEdt = inflate.findViewById(R.id.gridwidthEdt);
            heightEdt = inflate.findViewById(R.id.gridheightEdt);

        } else if (mode == SETTINGS_SCALE_BAR) {
            title.setText(R.string.scale_bar_setting);
            inflate.findViewById(R.id.layout_scalebar).setVisibility(View.VISIBLE);
            lengthEdt = inflate.findViewById(R.id.scalelengthEdt);

            scaleBarOrientationSpinner = inflate.findViewById(R.id.scalebar_orientation);
            String[] orientationArray = mContext.getResources().getStringArray(R.array.scale_bar_orientation);
            List<String> orientationList = new LinkedList<>(Arrays.asList(orientationArray));
            scaleBarOrientationSpinner.attachDataSource(orientationList);
            // Stored orientation and position are used as spinner indices into these resource
            // arrays. The listeners in setUiBeforShow() store the selected position the same way.
            scaleBarOrientationSpinner.setSelectedIndex(RulerSettings.getScaleBarOrientation());

            scaleBarPositionSpinner = inflate.findViewById(R.id.scalebar_position);
            String[] positionArray = mContext.getResources().getStringArray(R.array.scale_bar_position);
            List<String> positionList = new LinkedList<>(Arrays.asList(positionArray));
            scaleBarPositionSpinner.attachDataSource(positionList);
            scaleBarPositionSpinner.setSelectedIndex(RulerSettings.getScaleBarPosition());

            // Font size is stored as an index as well, separate from the size value later passed
            // to the callback.
            scaleBarFontSizeSpinner = inflate.findViewById(R.id.scalebar_fontsize);
            String[] fontSizeArray = mContext.getResources().getStringArray(R.array.scale_bar_font_size);
            List<String> fontSizeList = new LinkedList<>(Arrays.asList(fontSizeArray));
            scaleBarFontSizeSpinner.attachDataSource(fontSizeList);
            scaleBarFontSizeSpinner.setSelectedIndex(RulerSettings.getScaleBarFontSizeIndex());
        }
        // Looked up in every mode, so the swatch works whichever section is shown.
        mCircleTextView = inflate.findViewById(R.id.colorpicker);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Uses the fields onCreateView() assigned for the same mode, so the mode must not change between the
        // two calls.
        if (mode == SETTINGS_CROSS_LINE) {
            // The checkbox is set before its listener is attached, so loading the stored value
            // neither writes it back nor fires the callback.
            mCircleTextView.setBackgroundColor(RulerSettings.getCrossLineColor(mContext));
            coordinateCb.setChecked(RulerSettings.isCrossLineLocation());
            coordinateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RulerSettings.setCrossLineLocation(isChecked);
                    if (mCrossLineCallback != null) {
                        mCrossLineCallback.onShowCenterPointChanged(isChecked);
                    }
                }
            });
        } else if (mode == SETTINGS_GRID_LINE) {
            mCircleTextView.setBackgroundColor(RulerSettings.getGridLineColor(mContext));
            // Text is filled in before the watchers are attached, so loading the stored sizes
            // fires nothing.
            widthEdt.setText(String.valueOf(RulerSettings.getGridLineWidth()));
            heightEdt.setText(String.valueOf(RulerSettings.getGridLineHeight()));

            widthEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is ignored, so clearing the box to retype keeps the last stored
                    // width. Each non-empty edit is saved and reported: typing 5 and then 0 stores
                    // and reports 5, then 50.
                    if (!TextUtils.isEmpty(s)) {
                        RulerSettings.setGridLineWidth(Integer.parseInt(s.toString()));
                        if (mGridLineCallback != null) {
                            mGridLineCallback.onGridWidthChanged(Integer.parseInt(s.toString()));
                        }
                    }
                }
            });
            heightEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same rule as the width watcher, applied to the height.
                    if (!TextUtils.isEmpty(s)) {
                        RulerSettings.setGridLineHeight(Integer.parseInt(s.toString()));
                        if (mGridLineCallback != null) {
                            mGridLineCallback.onGridHeightChanged(Integer.parseInt(s.toString()));
                        }
                    }
                }
            });
        } else if (mode == SETTINGS_SCALE_BAR) {
            mCircleTextView.setBackgroundColor(RulerSettings.getScaleBarColor(mContext));

            // Attached before the length text is loaded further down, unlike the grid fields.
            lengthEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is skipped; otherwise the parsed length is saved first and then
                    // reported.
                    if (!TextUtils.isEmpty(s)) {
                        RulerSettings.setScaleBarLength(Integer.valueOf(s.toString()));
                        if (mScaleBarCallback != null) {
                            mScaleBarCallback.onScaleBarLengthChanged(Integer.valueOf(s.toString()));
                        }
                    }
                }
            });

            //Orientation
            scaleBarOrientationSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener(){
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    // The spinner position is stored unchanged, matching how onCreateView()
                    // restores the selection from it.
                    RulerSettings.setScaleBarOrientation(position);
                    if (mScaleBarCallback != null) {
                        mScaleBarCallback.onOrientationChanged(position);
                    }
                }
            });

            //Position
            scaleBarPositionSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    RulerSettings.setScaleBarPosition(position);
                    if (mScaleBarCallback != null) {
                        mScaleBarCallback.onScaleBarPositionChanged(position);
                    }
                }
            });

            //Font Size
            scaleBarFontSizeSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    // Stores the index, then reports the size that RulerSettings gives for the
                    // index just stored, not the index itself.
                    RulerSettings.setScaleBarFontSizeIndex(position);
                    if (mScaleBarCallback != null) {
                        mScaleBarCallback.onScaleBarFontSizeChanged(RulerSettings.getScaleBarFontSize());
                    }
                }
            });


            // Runs after the watcher is attached, so showing the dialog writes the stored length
            // back to RulerSettings and calls onScaleBarLengthChanged once with it.
            lengthEdt.setText(String.valueOf(RulerSettings.getScaleBarLength()));
        }
        // The color is read again on every click rather than cached, so the picker opens on the
        // latest stored color for the mode. It falls back to the cross line color when mode
        // matches none of the constants.
        mCircleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dialogColor = RulerSettings.getCrossLineColor(mContext);
                if (mode == SETTINGS_GRID_LINE) {
                    dialogColor = RulerSettings.getGridLineColor(mContext);
                } else if (mode == SETTINGS_SCALE_BAR) {
                    dialogColor = RulerSettings.getScaleBarColor(mContext);
                }
                showColorPicker(dialogColor);
            }
        });
    }

    /**
     * Opens the picker with a fixed palette and with dialogColor passed as the current color.
     */
    private void showColorPicker(int dialogColor) {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title, new int[]{-65536, -5103070, -65281, -16181, -16776961, -15132304, -5185306, -16711681, -13083121, -16711936, -4326199, -256, -203063, -1, -11645362, -16777216},
                dialogColor, 4, 1, true, 0, Color.BLACK);

        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Saves the pick under the current mode, notifies that mode's callback, then
                // repaints the swatch; for an unknown mode only the swatch changes.
                if (mode == SETTINGS_CROSS_LINE) {
                    RulerSettings.setCrossLineColor(color);
                    if(mCrossLineCallback != null) {
                        mCrossLineCallback.onColorChanged(color);
                    }
                } else if (mode == SETTINGS_GRID_LINE) {
                    RulerSettings.setGridLineColor(color);
                    if(mGridLineCallback != null) {
                        mGridLineCallback.onColorChanged(color);
                    }
                } else if (mode == SETTINGS_SCALE_BAR) {
                    RulerSettings.setScaleBarColor(color);
                    if(mScaleBarCallback != null) {
                        mScaleBarCallback.onColorChanged(color);
                    }
                }
                mCircleTextView.setBackgroundColor(color);
            }
        });
        // mContext must be an Activity, because the picker is shown through that Activity's
        // fragment manager.
        colorPickerDialog.show(((Activity) mContext).getFragmentManager(), "color_dialog");
    }
}
