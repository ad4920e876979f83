/*
 * Opens one camera settings dialog chosen by a flag: flip and mirror, preview properties, white
 * balance, image size, or hub settings. Callers set the flag and optionally a handler, then call
 * show. The flag defaults to preview properties, and any value outside 1 to 5 makes show do
 * nothing. Flip and mirror choices and the hub settings dialog report changes through the handler,
 * so set it before show when those dialogs are used.
 */
package com.lanreno.panthera.widget.settings;

import android.content.Context;
import android.os.Handler;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.preview.PreviewCamera;
import com.lanreno.camera.preview.UvcCameraDevice;
import com.lanreno.panthera.settings.ImageTransferSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.widget.settings.properties.CameraPropertiesDialog;
import com.lanreno.panthera.widget.whitebalance.WhiteBalanceDialogFactory;

public class CameraDialogManager {
    public static final int FLAG_SHOW_PREVIEW_PROPERTIES = 1;
    public static final int FLAG_SHOW_IMAGE_TRANSFER = 2;
    public static final int FLAG_SHOW_WHITE_BALANCE = 3;
    public static final int FLAG_SHOW_IMAGE_SIZE = 4;
    public static final int FLAG_SHOW_HUB_SETTING = 5;

    private Handler mHandler = null;

    private Camera2 mCamera = null;
    private Context mContext = null;

    /**
     * This default makes show open the properties dialog when no flag was set.
     */
    private int mShowFlag = FLAG_SHOW_PREVIEW_PROPERTIES;

    public CameraDialogManager(Context context, Camera2 camera) {
        mContext = context;
        mCamera = camera;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setShowFlag(int flag) {
        mShowFlag = flag;
    }

    /**
     * Only one branch can match, because each check compares mShowFlag for equality with a
     * distinct constant.
     */
    public void show() {
        if(isShowImageTransfer()) {
            FlipMirrorDialog fmd = new FlipMirrorDialog(mContext, mCamera);
            fmd.setCallback(new FlipMirrorDialog.Callback() {
                @Override
                public void onSelected(int which, CameraParameter parameter) {
                    // Choices made for any other camera type are ignored.
                    if (mCamera instanceof PreviewCamera || mCamera instanceof UvcCameraDevice) {
                        if (parameter == CameraParameter.Flip) {
                            int combineMode = 0;
                            // A which value of 1 applies the flip; any other value resets it.
                            if (which == 1) {
                                combineMode = ImageTransferSettings.combineMode(ImageTransferSettings.MODE_FLIP);
                            } else {
                                combineMode = ImageTransferSettings.combineMode(ImageTransferSettings.MODE_FLIP_RESET);
                            }
                            // Only PreviewCamera receives the mode directly; both camera types
                            // pass it to the handler through DeviceUtils.sendMessage.
                            if (mCamera instanceof PreviewCamera) {
                                ((PreviewCamera) mCamera).setCombineMode(combineMode);
                            }
                            DeviceUtils.sendMessage(mHandler, combineMode);
                        } else if (parameter == CameraParameter.Mirror) {
                            int combineMode = 0;
                            // Same pattern as flip: 1 applies the mirror and any other value
                            // resets it.
                            if (which == 1) {
                                combineMode = ImageTransferSettings.combineMode(ImageTransferSettings.MODE_MIRROR);
                            } else {
                                combineMode = ImageTransferSettings.combineMode(ImageTransferSettings.MODE_MIRROR_RESET);
                            }
                            if (mCamera instanceof PreviewCamera) {
                                ((PreviewCamera) mCamera).setCombineMode(combineMode);
                            }
                            DeviceUtils.sendMessage(mHandler, combineMode);
                        }
                    }
                }
            });
            fmd.show();
        } else if(isShowPreviewProperties()) {
            CameraPropertiesDialog.getInstance().createDialog(mContext, mCamera).show();
        } else if(isShowWhiteBalance()) {
            WhiteBalanceDialogFactory.getInstance().createDialog(mContext, mCamera).show();
        } else if(isShowImageSize()) {
            // Other camera types get no image size dialog.
            if(mCamera instanceof PreviewCamera || mCamera instanceof UvcCameraDevice) {
                new ImageSizeDialog(mContext, mCamera).show();
            }
        } else if(isShowHubSetting()) {
            // These two camera types get the editable hub dialog, which reports toggles through
            // the handler; others get the read-only HubInfoDialog showing the camera's address.
            if(mCamera instanceof PreviewCamera || mCamera instanceof UvcCameraDevice) {
                HubSettingDialog hd = new HubSettingDialog(mContext, mCamera);
                hd.setHandler(mHandler);
                hd.show();
            } else {
                new HubInfoDialog(mContext, mCamera).show();
            }
        }
    }

    private boolean isShowPreviewProperties() {
        return mShowFlag == FLAG_SHOW_PREVIEW_PROPERTIES;
    }

    private boolean isShowImageTransfer() {
        return mShowFlag == FLAG_SHOW_IMAGE_TRANSFER;
    }

    private boolean isShowWhiteBalance() {
        return mShowFlag == FLAG_SHOW_WHITE_BALANCE;
    }

    private boolean isShowImageSize() {
        return mShowFlag == FLAG_SHOW_IMAGE_SIZE;
    }

    private boolean isShowHubSetting() {
        return mShowFlag == FLAG_SHOW_HUB_SETTING;
    }
}
