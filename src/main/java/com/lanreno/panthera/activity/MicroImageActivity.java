/*
 * Builds the bottom bar in initView: a thumbnail on the left, a menu button on the right and a
 * measure settings button just left of the menu. The content is an image fragment chosen by
 * FeatureFlags, with a Wi-Fi fragment as fallback. refreshThumbnail scans the media folder for the
 * newest .jpg and shows a downsampled copy; it is public so it can be run again.
 */
package com.lanreno.panthera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.WifiImageFragment;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.MainMenuPopup;

import java.io.File;

/**
 * The main screen: the microscope image, with the newest saved image, the measure settings and the
 * menu button in the bottom bar.
 */
public class MicroImageActivity extends DynamicMeasureBaseActivity {
    private ImageView mThumbnail = null;

    @Override
    protected Fragment getContentFragment() {
        // USB cameras when they are enabled, otherwise the Wi-Fi camera.
        ImageFragment fragment = FeatureFlags.createImageFragment(this);
        return null != fragment ? fragment : WifiImageFragment.newInstance();
    }

    @Override
    protected int getDisplayMode() {
        // Both display flags are set at once by OR-ing them.
        return MODE_DISPLAY_BAR_ALL | MODE_DISPLAY_SUPPORT_HIDDEN;
    }

    @Override
    protected void initView(View view) {
        // 48 dp in pixels; at density 2.0 each bar item is 96 pixels square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);

        mThumbnail = new ImageView(this);
        // Ids are set so RelativeLayout rules can refer to the views, as the measure button's
        // LEFT_OF does to the menu button.
        mThumbnail.setId(R.id.thumbnail);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(size, size);
        thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addBottomBarView(mThumbnail, thumbnailParams);

        ImageButton menuBtn = new ImageButton(this);
        menuBtn.setId(R.id.main_menu);
        menuBtn.setImageResource(android.R.drawable.ic_menu_more);
        menuBtn.setContentDescription(getString(R.string.menu));
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainMenuPopup(MicroImageActivity.this).show(v);
            }
        });
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(size, size);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addBottomBarView(menuBtn, menuParams);

        Button measureBtn = new Button(this);
        measureBtn.setId(R.id.measure_settings);
        measureBtn.setText(R.string.measure_settings);
        measureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeasureSettings();
            }
        });
        RelativeLayout.LayoutParams measureParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, size);
        measureParams.addRule(RelativeLayout.LEFT_OF, R.id.main_menu);
        addBottomBarView(measureBtn, measureParams);

        // Runs after mThumbnail exists, which refreshThumbnail needs.
        refreshThumbnail();
    }

    /**
     * Public so that a fragment can swap itself for a new one.
     */
    @Override
    public void replaceFragment(Fragment fragment) {
        super.replaceFragment(fragment);
    }

    /**
     * Shows the newest image saved in the media folder, or nothing when there is none.
     */
    public void refreshThumbnail() {
        File newest = null;
        // listFiles returns null when the folder is missing or cannot be read, which leaves newest
        // null.
        File[] files = StorageDirs.getMediaDir(this).listFiles();
        if (null != files) {
            for (File file : files) {
                // The name is lower-cased so .JPG counts too; among files with equal times the
                // first listed is kept.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")
                        && (null == newest || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }

        Bitmap bitmap = null;
        if (null != newest) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of width and height, e.g. 4000 × 3000 becomes 500 × 375,
            // enough for a thumbnail at far less memory.
            options.inSampleSize = 8;
            // decodeFile returns null on a file it cannot read, and a null bitmap clears the
            // thumbnail just as when there is no image.
            bitmap = BitmapFactory.decodeFile(newest.getAbsolutePath(), options);
        }
        mThumbnail.setImageBitmap(bitmap);
    }
}
