/*
 * Connects the image setting button bar to the current camera and forwards ruler overlay work to a
 * RulerOverlayBuilder. bindSettingButtons() must run before setCamera() or any button method,
 * since those use the bound bar directly. initRulerOverlay() creates the builder that the size,
 * scale, drawing and ruler dialog calls rely on. Button clicks act only while a camera is set and
 * running, and most of them open a CameraDialogManager with a flag chosen per button.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.preview.PreviewCamera;
import com.lanreno.camera.preview.UvcCameraDevice;
import com.lanreno.camera.wifi.HttpCamera;
import com.lanreno.camera.wifi.SnapshotHttpCamera;
import com.lanreno.camera.wifi.StreamHttpCamera;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.panthera.R;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.widget.settings.CameraDialogManager;

/**
 * Manage image setting buttons and ruler, scale, date overlays
 *
 */
public class RulerOverlayManager {

    private Context mContext = null;
    private Camera2 mCamera = null;

    private ImageSettingButtons mImageSettingButtons = null;


    private RulerOverlayBuilder mRulerSettingBuilder = null;

    private Handler mHandler = null;

    public RulerOverlayManager(Context context) {
        mContext = context;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Each instanceof check runs independently, so a camera matching more than one type gets every
     * matching setup. Wifi cameras only lose the hub info button when the feature flag is off; any
     * other camera goes through updateButtonState(), which asks this camera whether hub support is
     * enabled.
     */
    public void setCamera(Camera2 camera) {
        mCamera = camera;
        if (mCamera instanceof StreamHttpCamera || mCamera instanceof SnapshotHttpCamera) {
            mImageSettingButtons.configureForStreamCamera();
        }
        if (mCamera instanceof HttpCamera) {
            mImageSettingButtons.configureForHttpCamera();
        }
        if (mCamera instanceof WifiCamera) {
            boolean showHubInfo = FeatureFlags.isShowHubInfoEnabled(mContext);
            if (!showHubInfo) {
                mImageSettingButtons.hideHubInfoButton();
            }
        }else {
            updateButtonState();
        }
    }

    /**
     * The listener is set once here and reads mCamera at click time, so a camera set later is
     * picked up.
     */
    public void bindSettingButtons(View parentView) {
        mImageSettingButtons = parentView.findViewById(R.id.imageSettingBtns);
        mImageSettingButtons.setOnBtnClickListener(new ImageSettingButtons.ImageSettingButtonListener() {
            @Override
            public void onCameraSettingClick() {
                // Wifi cameras open the white balance dialog, and PreviewCamera or UvcCameraDevice
                // the image size dialog. Any other camera type does nothing.
                if (mCamera != null && mCamera.isRunning()) {
                    if (mCamera instanceof WifiCamera) {
                        showCameraDialog(CameraDialogManager.FLAG_SHOW_WHITE_BALANCE);
                    } else if (mCamera instanceof PreviewCamera || mCamera instanceof UvcCameraDevice) {
                        showCameraDialog(CameraDialogManager.FLAG_SHOW_IMAGE_SIZE);
                    }
                }
            }

            @Override
            public void onImageAdjustClick() {
                if (mCamera != null && mCamera.isRunning()) {
                    showCameraDialog(CameraDialogManager.FLAG_SHOW_IMAGE_TRANSFER);
                }
            }

            @Override
            public void onExposureClick() {
                if (mCamera != null && mCamera.isRunning()) {
                    showCameraDialog(CameraDialogManager.FLAG_SHOW_PREVIEW_PROPERTIES);
                }
            }

            // Does nothing until initRulerOverlay() has run; each click builds a fresh
            // RulerSettingsDialog.
            @Override
            public void onRulerClick() {
                if (mCamera != null && mCamera.isRunning()) {
                if (mRulerSettingBuilder != null) {
                    RulerSettingsDialog dialog = mRulerSettingBuilder.createSettingsDialog();
                    dialog.show();
                  }
                }
            }

            @Override
            public void onHubClick() {
                if (mCamera != null && mCamera.isRunning()) {
                    showCameraDialog(CameraDialogManager.FLAG_SHOW_HUB_SETTING);
                }
            }
        });
    }

    /**
     * Calling this again replaces the builder, which looks up the views and reads the stored
     * settings again from parentView.
     */
    public void initRulerOverlay(View parentView) {
        mRulerSettingBuilder = new RulerOverlayBuilder(mContext, parentView);
    }

    public void setUnitsPerPixel(float x, float y) {
        if (mRulerSettingBuilder != null) {
            mRulerSettingBuilder.setUnitsPerPixel(x, y);
        }
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        if (mRulerSettingBuilder != null) {
            mRulerSettingBuilder.setPreviewSize(previewWidth, previewHeight);
        }
    }

    /**
     * Checks the running state again and builds a new manager on every call. The handler passed is
     * whatever setHandler() last supplied, which may be null.
     */
    private void showCameraDialog(final int flag) {
        if (mCamera != null && mCamera.isRunning()) {
            CameraDialogManager dialogManager = new CameraDialogManager(mContext, mCamera);
            dialogManager.setHandler(mHandler);
            dialogManager.setShowFlag(flag);
            dialogManager.show();
        }
    }

    /**
     * Needs initRulerOverlay() first. Unlike setUnitsPerPixel() and setPreviewSize(), it has no
     * null guard.
     */
    public Bitmap drawOverlays(Bitmap sourceBitmap) {
        return mRulerSettingBuilder.drawOverlays(sourceBitmap);
    }

    public void refreshSettingButtons() {
        mImageSettingButtons.refresh();
    }

    public void hide() {
        mImageSettingButtons.hide();
    }

    /**
     * Needs a camera to be set; enables the hub button only when the camera reports hub support.
     */
    public void updateButtonState() {
        if (mCamera.isHubEnabled()) {
            mImageSettingButtons.enableHubButton();
        } else {
            mImageSettingButtons.disableHubButton();
        }
    }

    public void showSettingButtons() {
        mImageSettingButtons.showSettingButtons();
    }

    public void hideSettingButtons() {
        mImageSettingButtons.hideSettingButtons();
    }
}
