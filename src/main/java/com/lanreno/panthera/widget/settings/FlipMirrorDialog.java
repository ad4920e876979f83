/*
 * Builds two checkboxes in code. In setUiBeforShow it sets them from ImageTransferSettings and
 * then wires them to select, which pushes each new state to the camera and then to the optional
 * callback. The dialog only reads the stored mode and never writes it.
 */
package com.lanreno.panthera.widget.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.ImageTransferSettings;

/**
 * Flip and mirror switches, shown as the stored image transfer mode has them. Each change goes to
 * the camera (its setParam, 1 on or 0 off, with CameraParameter.Flip or Mirror) and is reported
 * through the callback with the same values; the caller combines and applies it for local cameras.
 */
public class FlipMirrorDialog extends BaseDialog<FlipMirrorDialog> {

    /**
     * which is 1 for on and 0 for off; by the time this runs, the camera has already been given
     * the same value.
     */
    public interface Callback {
        void onSelected(int which, CameraParameter parameter);
    }

    private CheckBox mFlipCb = null;
    private CheckBox mMirrorCb = null;

    private Callback mCallback = null;
    /**
     * Given at construction and dereferenced on every toggle, so a null camera fails on the first
     * change.
     */
    private Camera2 mCamera = null;

    public FlipMirrorDialog(Context context, Camera2 camera) {
        super(context);
        mCamera = camera;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
        layout.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext,
                R.color.translucent_black), dp2px(5)));

        mFlipCb = addSwitch(layout, R.string.flip);
        mMirrorCb = addSwitch(layout, R.string.mirror);

        return layout;
    }

    @Override
    public void setUiBeforShow() {
        // The boxes are set before the listeners are attached, so showing the stored mode reports
        // nothing.
        int mode = ImageTransferSettings.getMode();
        // MODE_MIRROR_FLIP checks both boxes; any mode value other than the three named leaves
        // both unchecked.
        mFlipCb.setChecked(mode == ImageTransferSettings.MODE_FLIP || mode == ImageTransferSettings.MODE_MIRROR_FLIP);
        mMirrorCb.setChecked(mode == ImageTransferSettings.MODE_MIRROR || mode == ImageTransferSettings.MODE_MIRROR_FLIP);

        mFlipCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                select(isChecked, CameraParameter.Flip);
            }
        });
        mMirrorCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                select(isChecked, CameraParameter.Mirror);
            }
        });
    }

    /**
     * The camera is set before the callback runs, so the callback always sees a change that was
     * already sent; with no callback, only the camera changes.
     */
    private void select(boolean on, CameraParameter parameter) {
        mCamera.setParam(on ? 1 : 0, parameter);
        if (mCallback != null) {
            mCallback.onSelected(on ? 1 : 0, parameter);
        }
    }

    /**
     * Each box is appended in call order, so flip sits above mirror.
     */
    private CheckBox addSwitch(LinearLayout layout, int textId) {
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(textId);
        checkBox.setTextColor(Color.WHITE);
        layout.addView(checkBox);
        return checkBox;
    }
}
