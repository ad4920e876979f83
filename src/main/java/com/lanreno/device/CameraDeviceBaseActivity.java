/*
 * Template activity: onCreate sets the shared layout, sets up the toolbar as the action bar,
 * inflates the subclass's layout into the center container, then hands that view to initContent.
 * Subclasses supply only getContentLayoutId and initContent, both called during onCreate in that
 * order.
 */
package com.lanreno.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

public abstract class CameraDeviceBaseActivity extends AppCompatActivity {

    private View thisView = null;
    private LinearLayout contentLayout = null;
    private Toolbar toolbar = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_device_base);

        initToolbar();

        contentLayout = (LinearLayout)findViewById(R.id.base_container_center);

        // Nothing is inflated when the container is missing or the layout id is 0, and initContent
        // then receives null.
        inflateContent(getContentLayoutId());

        initContent(thisView);
    }

    private void initToolbar() {

        toolbar = (Toolbar)findViewById(R.id.base_toolbar);

        if(toolbar!=null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            setupActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The toolbar's navigation (Up) button simply closes this activity.
                    finish();
                }
            });
        }

    }

    private void inflateContent(int layout_id) {

        if(contentLayout!=null && layout_id!=0) {

            // Inflated with no parent, so the layout parameters of the layout's root are not
            // applied before addView.
            thisView = getLayoutInflater().inflate(layout_id, null, false);

            contentLayout.addView(thisView);
        }

    }

    /**
     * Does nothing when the layout has no base_toolbar.
     */
    protected void setToolbarTitle(int title_id) {
        if(toolbar!=null) {
            toolbar.setTitle(title_id);
        }
    }

    private void setupActionBar(Toolbar toolbar) {
            setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected abstract int getContentLayoutId();

    protected abstract void initContent(View thisView);
}
