/*
 * Final step of creating a calibration: shows the objective and per-pixel x and y values of the
 * CaliBeen passed in by launch, suggests a generated name, and on OK inserts the bean into the
 * database marked as selected. A successful insert also records the name and objective as current
 * in the preference stores and closes the screen. The DAO opened in initViews is closed in
 * onDestroy.
 */
package com.lanreno.calibration;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.prefs.CalibrationNameStore;
import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.calibration.util.ActivityUtils;
import com.lanreno.calibration.model.CaliBeen;

public class SaveCalibrationActivity extends CalibrationBaseActivity {

    /**
     * Intent extra key shared by launch and initViews.
     */
    private static final String KEY_CALIBRATION = "ccom.lanreno.digilab.activity.SaveCalibrationActivity";
    private EditText mCalibrationNameEdt = null;
    private CalibrationDao mCalibrationDb = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_save_calibration;
    }

    @Override
    protected void initViews(View fragmentView) {
        setTitleText(R.string.save_calibration);

        Intent intent = getIntent();
        // Without an intent or a calibration the fields stay unfilled, no OK handler is set and no
        // DAO is opened.
        if (intent == null) {
            return;
        }

        CaliBeen info = intent.getParcelableExtra(KEY_CALIBRATION);
        if (info == null) {
            return;
        }

        EditText objectiveXEdt = (EditText) findViewById(R.id.calibration_objective_x);
        objectiveXEdt.setText(info.getObject());
        EditText axisXEdt = (EditText) findViewById(R.id.calibration_axis_x);
        axisXEdt.setText(info.getPixX());
        EditText axisYEdt = (EditText) findViewById(R.id.calibration_axis_y);
        axisYEdt.setText(info.getPixY());

        mCalibrationNameEdt = (EditText) findViewById(R.id.calibration_name);
        // The suggested name can be edited, but saving needs it to be non-empty.
        mCalibrationNameEdt.setText(ActivityUtils.generateName("Sign"));
        Button oKBtn = (Button) findViewById(R.id.ok);
        oKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCalibration(info);
            }
        });

        mCalibrationDb = new CalibrationDao(this);
    }

    public static void launch(Context context, CaliBeen info) {
        ActivityUtils.startWithParcelableExtra(context, SaveCalibrationActivity.class, KEY_CALIBRATION, info);
    }

    private void saveCalibration(CaliBeen info) {
        String name = mCalibrationNameEdt.getText().toString();
        // An empty name leaves the screen open and writes nothing.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        info.setName(name);
        // The selection flag is stored as the string "true".
        info.setSelected("true");
        long caliId = mCalibrationDb.insert(info);

        // Only a positive row id counts as saved; otherwise the screen stays open with the bean
        // already renamed.
        if (caliId > 0) {
            CalibrationNameStore.setCurrentName(info.getName());
            ObjectiveXStore.setCurrentObjective(info.getObject());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initViews opens the DAO only when the intent carries a calibration.
        if (mCalibrationDb != null) {
            mCalibrationDb.close();
        }
    }
}
