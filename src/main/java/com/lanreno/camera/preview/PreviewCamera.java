/*
 * Base for cameras whose frames the app decodes itself. It only stores the combined flip and
 * mirror mode, which subclasses apply when they produce pictures.
 */
package com.lanreno.camera.preview;

import com.lanreno.camera.Camera2;
import com.lanreno.panthera.settings.ImageTransferSettings;

/**
 * A camera whose frames this device decodes and shows itself, so flip and mirror are applied here:
 * setCombineMode takes the combined mode that ImageTransferSettings.combineMode works out (70
 * normal, 71 mirror, 73 flip, 75 both; the reset codes 72 and 74 count as normal).
 */
public abstract class PreviewCamera extends Camera2 {

    /**
     * Starts as normal, so pictures are not transformed until setCombineMode is called.
     */
    protected int mCombineMode = ImageTransferSettings.MODE_NORMAL;

    public PreviewCamera(String name, String ip, int port) {
        super(name, ip, port);
    }

    public void setCombineMode(int combineMode) {
        mCombineMode = combineMode;
    }

}
