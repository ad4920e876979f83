/*
 * Keeps the one process-wide hub and binds cameras to it. bindCamera sets the resolution, starts
 * the hub and then binds the camera; unbindCamera stops and drops it. The enabled flag, true by
 * default, gates only the frame, data and parameter paths, so disabling drops input while the hub
 * keeps running, and enabling resumes with the same hub.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.preview.PreviewCamera;
import com.lanreno.camera.preview.UvcCameraDevice;

public class HubManager {

    private static volatile HubManager mInstance = null;
    private CameraHub mCameraHub = null;
    private boolean mHubEnabled = true;

    private HubManager() {
    }

    public static HubManager getInstance() {
        if (mInstance == null) {
            synchronized (HubManager.class) {
                if (mInstance == null) {
                    mInstance = new HubManager();
                }
            }
        }
        return mInstance;

    }

    public void bindCamera(Camera2 camera, FrameFormat format, int width, int height) {
        // Other camera types get no new hub. A hub kept from an earlier bind is reused for them; one
        // that a new hub replaces is stopped first.
        if (camera instanceof PreviewCamera || camera instanceof UvcCameraDevice) {
            unbindCamera();
            mCameraHub = HubFactory.createHub();
        }

        // Null when a camera of another type arrives and no hub is kept, in which case nothing is
        // set up.
        if (mCameraHub != null) {
            // Resolution goes in before start; a reused hub is started again here.
            mCameraHub.setResolution(format, width, height);
            mCameraHub.start();
            mCameraHub.bindCamera(camera);
        }
    }

    public void unbindCamera() {
        if (mCameraHub != null) {
            mCameraHub.stop();
            // Cleared so feeds and parameters are ignored until a later bind creates a hub.
            mCameraHub = null;
        }
    }

    public boolean isHubEnabled() {
        return mHubEnabled;
    }

    public void enableHub() {
        mHubEnabled = true;
    }

    public void disableHub() {
        mHubEnabled = false;
    }

    public void feedFrame(byte[] frame, int size, int length, int width, int height) {
        if (mCameraHub != null && mHubEnabled) {
            mCameraHub.feedFrame(frame, size, length, width, height);
        }
    }

    public void setHubParam(float value, Object type) {
        if (mCameraHub != null && mHubEnabled) {
            mCameraHub.setHubParam(value, type);
        }
    }

    public void feedData(byte[] frame, int size, int width, int height) {
        if (mCameraHub != null && mHubEnabled) {
            mCameraHub.feedData(frame, size, width, height);
        }
    }

}
