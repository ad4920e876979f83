/*
 * Collects a calibration's objective, unit and known length, and hands them back to the starting
 * activity as a CaliBeen parcelable extra with RESULT_OK. The objective spinner is refilled in
 * onResume from ObjectiveXStore, so edits made in ObjectiveXCustomizeActivity, opened from the
 * objectives button, appear on return. The unit spinner keeps whatever entries its layout gives
 * it. The result carries only object, unit and length; every other CaliBeen field is left unset
 * for the caller to fill.
 */
package com.lanreno.calibration;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.calibration.util.ActivityUtils;

/**
 * Asks for what the calibration circle is: the objective it was seen with, its known diameter (a
 * whole number) and the unit of that diameter. OK returns them as a CaliBeen.
 */
public class CalibrationSettingsActivity extends CalibrationBaseActivity {

    /**
     * This is the extra key for the CaliBeen result; a caller reading the result must use the same
     * string.
     */
    private static final String KEY_CALIBRATION = "com.lanreno.digilab.activity.CalibrationSettingsActivity";

    private Spinner mObjectiveSpinner = null;
    private Spinner mUnitSpinner = null;
    private EditText mLengthEdt = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibration_settings;
    }

    @Override
    protected void initViews(View fragmentView) {
        setTitleText(R.string.calibration_settings);

        mObjectiveSpinner = (Spinner) fragmentView.findViewById(R.id.calibration_objective);
        mUnitSpinner = (Spinner) fragmentView.findViewById(R.id.calibration_unit);
        mLengthEdt = (EditText) fragmentView.findViewById(R.id.calibration_length);

        fragmentView.findViewById(R.id.calibration_objectives).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is started plainly, not for a result; its changes come back through
                // the reload in onResume.
                ActivityUtils.start(CalibrationSettingsActivity.this, ObjectiveXCustomizeActivity.class);
            }
        });
        fragmentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSettings();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded so objectives edited in ObjectiveXCustomizeActivity show up.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ObjectiveXStore.getObjectives());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mObjectiveSpinner.setAdapter(adapter);
    }

    // Nothing is returned while the length is empty.
    private void returnSettings() {
        String length = mLengthEdt.getText().toString();
        if (TextUtils.isEmpty(length)) {
            // The empty field shows the calibration_length string as its error, and the screen
            // stays open.
            mLengthEdt.setError(getString(R.string.calibration_length));
            return;
        }

        CaliBeen caliBeen = new CaliBeen();
        // getSelectedItem returns null when the spinner has no items, so object or unit can be
        // null in the result.
        caliBeen.setObject((String) mObjectiveSpinner.getSelectedItem());
        caliBeen.setUnit((String) mUnitSpinner.getSelectedItem());
        // The length is stored as typed text and is not parsed here, so any non-empty input is
        // accepted.
        caliBeen.setLength(length);

        Intent data = new Intent();
        data.putExtra(KEY_CALIBRATION, caliBeen);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
