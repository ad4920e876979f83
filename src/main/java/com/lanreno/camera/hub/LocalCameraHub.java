/*
 * Forwards a camera's parameter changes to the hub base, keyed by the numeric id of their
 * CameraParameter. It mirrors every value the base reports back in mParams, which is emptied at
 * each start.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub for a camera this device decodes itself (a preview or UVC camera): it takes the
 * camera's parameter changes under their ids and keeps the values the hub last reported.
 */
class LocalCameraHub extends HubCameraBase {

    /**
     * Written by the base's onStart and onParamChanged hooks while locked on itself, so readers in
     * the package should lock on it too.
     */
    final Map<Integer, Float> mParams = new HashMap<>();

    @Override
    public void bindCamera(Camera2 camera) {
        // The camera's values reach the hub through setHubParam, so it is not kept.
    }

    /**
     * Only CameraParameter types carry an id; anything else is ignored.
     */
    @Override
    public void setHubParam(float value, Object type) {
        if (type instanceof CameraParameter) {
            setParam(Integer.parseInt(((CameraParameter) type).getId()), value);
        }
    }

    @Override
    protected void onStart() {
        synchronized (mParams) {
            mParams.clear();
        }
    }

    @Override
    protected void onParamChanged(int id, float value) {
        synchronized (mParams) {
            mParams.put(id, value);
        }
    }
}
