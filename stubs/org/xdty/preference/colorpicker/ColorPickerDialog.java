/*
 * The dialog builds plain rows of swatches, with no progress view and no saved state, where the
 * library inflates its own palette layout that holds a progress view.
 */
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour picker library's dialog (one stand-in for both colour-picker packages,
 * com.android.colorpicker and org.xdty.preference.colorpicker): a grid of swatches, `columns` to a
 * row, the selected colour ringed; a tap reports the colour and closes the dialog. Size 1 gives
 * large swatches, any other value small ones; backwardsOrder lays the colours out last first.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final String KEY_TITLE = "title";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";
    private static final String KEY_BACKWARDS = "backwards";
    private static final String KEY_STROKE_WIDTH = "stroke_width";
    private static final String KEY_STROKE_COLOR = "stroke_color";

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns,
                                                int size, boolean backwardsOrder, int strokeWidth, int strokeColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.initialize(titleResId, colors, selectedColor, columns, size);
        dialog.getArguments().putBoolean(KEY_BACKWARDS, backwardsOrder);
        dialog.getArguments().putInt(KEY_STROKE_WIDTH, strokeWidth);
        dialog.getArguments().putInt(KEY_STROKE_COLOR, strokeColor);
        return dialog;
    }

    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(KEY_COLORS);
        int selected = args.getInt(KEY_SELECTED);
        int columns = Math.max(1, args.getInt(KEY_COLUMNS));
        boolean backwards = args.getBoolean(KEY_BACKWARDS);
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt(KEY_SIZE) == 1 ? 48 : 32) * density);
        int margin = (int) (4 * density);

        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                grid.addView(row);
            }
            int color = colors[backwards ? colors.length - 1 - i : i];
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == selected,
                    args.getInt(KEY_STROKE_WIDTH), args.getInt(KEY_STROKE_COLOR), this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE))
                .setView(grid)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        // Only mListener hears of the pick, and the grid is not redrawn. The library's dialog also
        // tells a target fragment that implements the listener, and redraws its palette with the
        // new selection before it closes.
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        dismiss();
    }
}
