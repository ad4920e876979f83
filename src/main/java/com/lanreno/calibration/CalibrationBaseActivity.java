/*
 * Provides the shared frame for the calibration screens. onCreate sets the base layout and makes
 * the toolbar the action bar, with an up arrow that finishes the activity. It then inflates the
 * subclass's getLayoutId layout into the container and passes the inflated view to initViews. The
 * toolbar is found before initViews runs, so setTitleText can be called from initViews onward.
 */
package com.lanreno.calibration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the calibration screens: a toolbar whose back arrow closes the screen, above the
 * subclass's layout, which is handed to initViews once inflated.
 */
public abstract class CalibrationBaseActivity extends AppCompatActivity {

    private Toolbar mToolbar = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration_base);

        mToolbar = (Toolbar) findViewById(R.id.calibration_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewGroup container = (ViewGroup) findViewById(R.id.calibration_container);
        // The layout is inflated with attachToRoot false so the container's layout params are
        // applied, and it is then added by hand on the next line.
        View contentView = getLayoutInflater().inflate(getLayoutId(), container, false);
        container.addView(contentView);
        initViews(contentView);
    }

    /**
     * This works only once onCreate has set mToolbar; before that, mToolbar is still null.
     */
    protected void setTitleText(int resId) {
        mToolbar.setTitle(resId);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View fragmentView);
}
