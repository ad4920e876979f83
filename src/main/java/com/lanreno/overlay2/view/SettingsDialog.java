/*
 * Dialog for choosing a text size, a line width and a line color. Two spinners are filled from the
 * textsizes and linewidths string-array resources, and the same arrays are loaded into
 * textSizeArray and lineWidthArray, so a spinner position maps straight to its string. The caller
 * sets the current values before show(), which moves the spinners and the color button to them.
 * Each later change, from a spinner or from the color picker, updates its field and sends all
 * three current values together to the OnChangedListener if one is set.
 */
package com.lanreno.overlay2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;
import com.lanreno.overlay2.R;

public class SettingsDialog extends Dialog {

	private String textSize = null;
	private String lineWidth = null;
	private int lineColor = Color.RED;

	private Spinner textSizeSpinner = null;
	private Spinner lineWidthSpinner = null;
	private Button colorBtn = null;

	private OnChangedListener onChangedListener;

	private Activity activity = null;

	private String[] textSizeArray = null;
	private String[] lineWidthArray = null;
	/**
	 * The sixteen colors offered by the picker, shown with the current lineColor preselected.
	 */
	private int[] m_colorArray = { 0xFFFF0000, 0xFFB22222, 0xFFFF00FF,
			0xFFFFC0CB, 0xFF0000FF, 0xFF191970, 0xFFB0E0E6, 0xFF00FFFF,
			0xFF385E0F, 0xFF00FF00, 0xFFBDFCC9, 0xFFFFFF00, 0xFFFCE6C9,
			0xFFFFFFFF, 0xFF4E4E4E, 0xFFC0C0C0 };

	public SettingsDialog(@NonNull Context context) {
		super(context, R.style.DialogStyle);

		// The context must be an Activity, or this cast throws; the activity is used later for
		// resources and for the fragment manager that hosts the color picker.
		activity = (Activity) context;

		initViews();
	}

	@Override
	public void show() {
		super.show();

		// The selection is applied after super.show(), so values given to the setters before show
		// take effect; a value that is not in the array selects the first entry.
		textSizeSpinner.setSelection(findIndex(textSizeArray, textSize));
		lineWidthSpinner.setSelection(findIndex(lineWidthArray, lineWidth));
		colorBtn.setBackgroundColor(lineColor);
	}

	public void setTextSize(String textSize) {
		this.textSize = textSize;
	}

	public void setLineWidth(String lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLineColor(int color) {
		this.lineColor = color;
	}

	private void initViews() {
		setContentView(R.layout.dialog_settings);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// The dialog is 60% of the display width, truncated, e.g. a 1920 px display gives 1152.
		params.width = (int) (display.getWidth() * 0.6);

		getWindow().setAttributes(params);

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(getContext(), R.array.textsizes,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		textSizeSpinner = (Spinner) findViewById(R.id.text_size_spinner);
		textSizeSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(getContext(),
				R.array.linewidths, android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lineWidthSpinner = (Spinner) findViewById(R.id.line_width_spinner);
		lineWidthSpinner.setAdapter(spinnerAdapter);

		colorBtn = (Button) findViewById(R.id.edit_color_show);

		findViewById(R.id.edit_title_close_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingsDialog.this.dismiss();
					}
				});

		textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				onTextSizeSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		lineWidthSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						onLineWidthSelected(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Runs inside the constructor, so this is always the default red; show repaints the button
		// with the current lineColor.
		colorBtn.setBackgroundColor(lineColor);
		colorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker();
			}
		});

		textSizeArray = activity.getResources().getStringArray(
				R.array.textsizes);
		lineWidthArray = activity.getResources().getStringArray(
				R.array.linewidths);
	}

	/**
	 * Returns the first matching position; a null array, a null or empty value, or no match all
	 * give 0, e.g. findIndex(arr, "") is 0.
	 */
	private int findIndex(String[] array, String value) {
		if (array == null || TextUtils.isEmpty(value)) {
			return 0;
		}
		for (int i = 0; i < array.length; ++i) {
			if (TextUtils.equals(array[i], value)) {
				return i;
			}
		}

		return 0;
	}

	private void onTextSizeSelected(int position) {
		// position indexes textSizeArray, which comes from the same resource as the spinner
		// adapter, so the two stay aligned.
		textSize = textSizeArray[position];
		if (onChangedListener != null) {
			onChangedListener.onSettingsChanged(textSize, lineWidth, lineColor);
		}
	}

	private void onLineWidthSelected(int position) {
		lineWidth = lineWidthArray[position];
		if (onChangedListener != null) {
			onChangedListener.onSettingsChanged(textSize, lineWidth, lineColor);
		}
	}

	/**
	 * The picker opens on the activity's fragment manager with the tag color and reports back
	 * through ColorSelectListener.
	 */
	private void showColorPicker() {
		ColorPickerDialog dialog = new ColorPickerDialog();
		dialog.initialize(R.string.edit_color_picker,
				m_colorArray, lineColor, 4, 16);
		dialog.setOnColorSelectedListener(new ColorSelectListener());
		dialog.show(activity.getFragmentManager(), "color");
	}

	public void setOnChangedListener(OnChangedListener listener) {
		onChangedListener = listener;
	}

	public interface OnChangedListener {
		void onSettingsChanged(String textSize, String lineWidth, int lineColor);
	}

	/**
	 * Updates the stored color and the button together, then sends the new color with the current
	 * text size and line width.
	 */
	private class ColorSelectListener implements ColorPickerSwatch.OnColorSelectedListener {
		@Override
		public void onColorSelected(int color) {
			lineColor = color;

			colorBtn.setBackgroundColor(color);

			if (onChangedListener != null) {
				onChangedListener
						.onSettingsChanged(textSize, lineWidth, lineColor);
			}
		}
	}
}
