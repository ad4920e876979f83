/*
 * onCreateView makes an empty radio group. setUiBeforShow asks the UVC controller for its three
 * preview sizes and the current index, adds one button per size tagged 0, 1 or 2, and only then
 * listens for choices. select maps the tag back to the small, medium or large call and, for UVC
 * devices, stores and broadcasts the size the controller now reports.
 */
package com.lanreno.panthera.widget.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.preview.CameraController;
import com.lanreno.camera.preview.CameraSize;
import com.lanreno.camera.preview.ImageModeControl;
import com.lanreno.camera.preview.UvcCameraDevice;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.UsbPictureSettings;

/**
 * The three preview sizes (small, medium, large) a UVC camera offers, once it has reported its
 * sizes; other cameras have none to offer. The choice is kept in UsbPictureSettings and announced
 * with the broadcast "com.lanreno.uvc.resolution.changed", which its fragment listens for.
 */
public class ImageSizeDialog extends BaseDialog<ImageSizeDialog> {

    private RadioGroup mSizeGroup = null;

    private Camera2 mCamera = null;

    public ImageSizeDialog(Context context, Camera2 camera) {
        super(context);
        mCamera = camera;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        mSizeGroup = new RadioGroup(mContext);
        mSizeGroup.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
        mSizeGroup.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext,
                R.color.translucent_black), dp2px(5)));
        return mSizeGroup;
    }

    @Override
    public void setUiBeforShow() {
        // Defaults for cameras without sizes: no buttons are added, and -1 matches no index, so
        // nothing is checked.
        CameraSize[] sizes = new CameraSize[0];
        int current = -1;
        if (mCamera instanceof UvcCameraDevice) {
            // The controller's size lists are filled before any size is looked up in them.
            CameraController controller = ((UvcCameraDevice) mCamera).getUvcCameraManager();
            try {
                controller.prepare();
                sizes = new CameraSize[]{controller.getPreviewSmallSize(), controller.getPreviewMediumSize(),
                        controller.getPreviewLargeSize()};
                // An index outside 0 to 2 leaves every button unchecked.
                current = controller.getPreviewSizeIndex();
            } catch (IndexOutOfBoundsException e) {
                // The camera has reported no sizes yet, so there is nothing to choose from.
            }
        }

        for (int i = 0; i < sizes.length; i++) {
            RadioButton button = new RadioButton(mContext);
            // RadioGroup tracks the checked button by view id, so each button needs a unique
            // generated id, both for exclusive checking and for findViewById in the listener.
            button.setId(View.generateViewId());
            button.setTextColor(Color.WHITE);
            button.setText(sizes[i].width + " x " + sizes[i].height);
            // The tag carries the position, which select maps 0 to small, 1 to medium and anything
            // else to large.
            button.setTag(i);
            mSizeGroup.addView(button);
            if (i == current) {
                button.setChecked(true);
            }
        }

        // Attached after the current size is checked, so showing it selects nothing.
        mSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View button = group.findViewById(checkedId);
                // A cleared group reports -1, which finds no view and is ignored.
                if (button != null) {
                    select((Integer) button.getTag());
                }
            }
        });
    }

    private void select(int index) {
        // Cameras without ImageModeControl ignore the choice entirely, including storage and
        // broadcast.
        if (!(mCamera instanceof ImageModeControl)) {
            return;
        }
        ImageModeControl control = (ImageModeControl) mCamera;
        if (index == 0) {
            control.selectPreviewSmall();
        } else if (index == 1) {
            control.selectPreviewMedium();
        } else {
            control.selectPreviewLarge();
        }

        if (mCamera instanceof UvcCameraDevice) {
            CameraController controller = ((UvcCameraDevice) mCamera).getUvcCameraManager();
            // Width and height are read back from the controller after the switch, not taken from
            // the button label, so the stored values match what the controller chose.
            UsbPictureSettings.setPreviewWidth(controller.getPreviewWidth());
            UsbPictureSettings.setPreviewHeight(controller.getPreviewHeight());
            mContext.sendBroadcast(new Intent("com.lanreno.uvc.resolution.changed"));
        }
    }
}
