/*
 * Builds the buttons in code and sends every click through one shared listener. That listener
 * tells the buttons apart by identity and forwards to the single ImageSettingButtonListener.
 * Visibility rests on two flags, mSettingsShown and mHidden, which refresh() combines. The hub
 * button's selected state and label show on or off. The configure calls and hideHubInfoButton
 * remove buttons, and nothing brings them back.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanreno.panthera.R;

/**
 * The five image setting buttons beside the preview: exposure, image adjust (flip and mirror),
 * camera setting, ruler, and hub, which opens the hub settings and shows whether the hub is
 * on. The row shows only between showSettingButtons and hideSettingButtons, and never
 * after hide().
 */
public class ImageSettingButtons extends LinearLayout {

    public interface ImageSettingButtonListener {
        void onCameraSettingClick();

        void onImageAdjustClick();

        void onExposureClick();

        void onRulerClick();

        void onHubClick();
    }

    private final Button mExposureBtn;
    private final Button mImageAdjustBtn;
    private final Button mCameraSettingBtn;
    private final Button mRulerBtn;
    private final Button mHubBtn;

    private ImageSettingButtonListener mListener = null;
    /**
     * Starts true, so the row shows until hideSettingButtons is called.
     */
    private boolean mSettingsShown = true;
    /**
     * Set by hide() and never cleared, so it outweighs showSettingButtons.
     */
    private boolean mHidden = false;

    public ImageSettingButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mExposureBtn = addButton(context, R.id.exposure_btn, R.string.exposure);
        mImageAdjustBtn = addButton(context, R.id.image_adjust_btn, R.string.image_adjust);
        mCameraSettingBtn = addButton(context, R.id.camera_setting_btn, R.string.camera_setting);
        mRulerBtn = addButton(context, R.id.ruler_btn, R.string.ruler);
        mHubBtn = addButton(context, R.id.resolution_btn, R.string.hub_button);
    }

    /**
     * The order of the calls in the constructor sets the buttons' order from top to bottom.
     */
    private Button addButton(Context context, int id, int text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(mClickListener);
        addView(button);
        return button;
    }

    /**
     * Being a field initializer, it is assigned before the constructor body runs addButton, even
     * though it is declared after the constructor.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that come before a listener is set do nothing.
            if (mListener == null) {
                return;
            }
            if (v == mExposureBtn) {
                mListener.onExposureClick();
            } else if (v == mImageAdjustBtn) {
                mListener.onImageAdjustClick();
            } else if (v == mCameraSettingBtn) {
                mListener.onCameraSettingClick();
            } else if (v == mRulerBtn) {
                mListener.onRulerClick();
            } else if (v == mHubBtn) {
                mListener.onHubClick();
            }
        }
    };

    public void setOnBtnClickListener(ImageSettingButtonListener listener) {
        mListener = listener;
    }

    /**
     * Flip and mirror act only on the local cameras, so HTTP cameras of either kind lose the
     * image adjust button.
     */
    public void configureForStreamCamera() {
        mImageAdjustBtn.setVisibility(View.GONE);
    }

    public void configureForHttpCamera() {
        mImageAdjustBtn.setVisibility(View.GONE);
    }

    public void hideHubInfoButton() {
        mHubBtn.setVisibility(View.GONE);
    }

    public void enableHubButton() {
        // Sets the selected state and the on text together; disableHubButton reverses both.
        mHubBtn.setSelected(true);
        mHubBtn.setText(R.string.hub_on);
    }

    public void disableHubButton() {
        mHubBtn.setSelected(false);
        mHubBtn.setText(R.string.hub_off);
    }

    public void showSettingButtons() {
        mSettingsShown = true;
        refresh();
    }

    public void hideSettingButtons() {
        mSettingsShown = false;
        refresh();
    }

    public void hide() {
        mHidden = true;
        refresh();
    }

    /**
     * Applies the shown state again and lays the row out anew, e.g. after the bars toggled.
     */
    public void refresh() {
        // The row is visible only when both flags allow it; GONE frees its space.
        setVisibility(mSettingsShown && !mHidden ? View.VISIBLE : View.GONE);
        requestLayout();
    }
}
