/*
 * Shows every saved calibration as a single-choice list row of the form "name (objective)" and
 * checks the rows the database marks selected. A tap records that calibration as current in three
 * places: the database through CalibrationDao.setCurrent, the name in CalibrationNameStore and the
 * objective in ObjectiveXStore. mCalibrations is read once in initViews and has the same order as
 * the adapter's labels, so a list position indexes it directly. The DAO opened here is closed in
 * onDestroy.
 */
package com.lanreno.calibration;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.prefs.CalibrationNameStore;
import com.lanreno.calibration.prefs.ObjectiveXStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved calibrations with the current one checked. Tapping one makes it current, with
 * its name and objective, as saving a new one does.
 */
public class CalibrationListActivity extends CalibrationBaseActivity {

    private CalibrationDao mCalibrationDao = null;
    private List<CaliBeen> mCalibrations = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibration_list;
    }

    @Override
    protected void initViews(View fragmentView) {
        setTitleText(R.string.calibration_list);

        mCalibrationDao = new CalibrationDao(this);
        mCalibrations = mCalibrationDao.queryAll();

        List<String> names = new ArrayList<>();
        for (CaliBeen caliBeen : mCalibrations) {
            // Labels are built in the same order as mCalibrations, so adapter position i matches
            // mCalibrations.get(i). A null objective is shown as the text "null" by string
            // concatenation.
            names.add(caliBeen.getName() + " (" + caliBeen.getObject() + ")");
        }

        ListView listView = (ListView) fragmentView.findViewById(R.id.calibration_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < mCalibrations.size(); i++) {
            // The comparison is on text because CaliBeen stores selected as a string.
            // CalibrationDao keeps at most one row "true", so at most one item is checked.
            if ("true".equals(mCalibrations.get(i).getSelected())) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mCalibrations is not reloaded after a tap, so its selected fields are not
                // updated; only the id, name and objective are read here.
                CaliBeen caliBeen = mCalibrations.get(position);
                mCalibrationDao.setCurrent(caliBeen.getId());
                CalibrationNameStore.setCurrentName(caliBeen.getName());
                ObjectiveXStore.setCurrentObjective(caliBeen.getObject());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCalibrationDao.close();
    }
}
