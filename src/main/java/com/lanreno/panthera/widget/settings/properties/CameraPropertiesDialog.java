/*
 * Double-checked, volatile singleton whose only job is to hand out a new PropertiesDialog per
 * call, giving callers outside this package a BaseDialog without access to the package-private
 * class.
 */
package com.lanreno.panthera.widget.settings.properties;

import android.content.Context;

import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;

/**
 * Lazily created singleton that makes the preview properties dialog for a camera.
 */
public class CameraPropertiesDialog {
    private static volatile CameraPropertiesDialog mInstance = null;

    public static CameraPropertiesDialog getInstance() {
        if (mInstance == null) {
            synchronized (CameraPropertiesDialog.class) {
                if (mInstance == null) {
                    mInstance = new CameraPropertiesDialog();
                }
            }
        }
        return mInstance;
    }

    private CameraPropertiesDialog() {}

    /**
     * Builds a fresh dialog on every call; nothing is cached.
     */
    public BaseDialog createDialog(Context context, Camera2 camera) {
        return new PropertiesDialog(context, camera);
    }
}
