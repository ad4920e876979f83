/*
 * Base hub that owns one HubDispatcher and forwards frames, raw bytes, resolution and parameters
 * to it. start activates the dispatcher and installs a listener that sends its start and parameter
 * events to the subclass's onStart and onParamChanged; stop deactivates it and removes the
 * listener. Feeding, color and parameter calls are dropped while the dispatcher is inactive, but
 * setResolution is not gated, so it can be set before start.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.FrameFormat;

public abstract class HubCameraBase implements CameraHub {

    private HubDispatcher mDispatcher = null;

    HubCameraBase() {
        mDispatcher = new HubDispatcher();
    }

    protected abstract void onStart();

    protected abstract void onParamChanged(int id, float value);

    @Override
    public void start() {
        // The active check makes a repeated start a no-op, so one listener is installed per
        // start/stop cycle.
        if (!mDispatcher.isActive()) {
            mDispatcher.activate();
            mDispatcher.setListener(new HubDispatcher.Listener() {
                @Override
                public void onStart() {
                    HubCameraBase.this.onStart();
                }

                @Override
                public void onParamChanged(int id, float value) {
                    HubCameraBase.this.onParamChanged(id, value);
                }
            });
        }
    }

    @Override
    public void stop() {
        if (mDispatcher.isActive()) {
            mDispatcher.deactivate();
            mDispatcher.setListener(null);
        }
    }

    @Override
    public void feedFrame(byte[] frame, int size, int length, int width, int height) {
        if (mDispatcher.isActive()) {
            // Each fed frame is wrapped in a new HubFrame object.
            HubFrame f = new HubFrame(frame, size, length, width, height);
            mDispatcher.pushFrame(f);
        }
    }

    @Override
    public void feedData(byte[] frame, int size, int width, int height) {
        if (mDispatcher.isActive()) {
            mDispatcher.feedBytes(frame, size, width);
        }
    }

    @Override
    public void setResolution(FrameFormat format, int width, int height) {
        if (format == FrameFormat.H264) {
            mDispatcher.setH264Resolution(width, height);
        } else {
            mDispatcher.setRgbResolution(width, height);
        }
    }

    protected void setColorParams(String type, int light, int wb, float r, float g, float b) {
        if (mDispatcher.isActive()) {
            mDispatcher.applyColorParams(type, light, wb, r, g, 1.0f, b, b);
        }
    }

    void setParam(int cameraParam, float value) {
        if (mDispatcher.isActive()) {
            mDispatcher.setParam(cameraParam, value);
        }
    }

}
