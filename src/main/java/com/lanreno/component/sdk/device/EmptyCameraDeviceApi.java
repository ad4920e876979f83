/*
 * Null-object default held by ComponentManager until a device module registers: lookups find
 * nothing and writes are dropped.
 */
package com.lanreno.component.sdk.device;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Default CameraDeviceApi: does nothing, stores nothing and has no device.
 */
public class EmptyCameraDeviceApi implements CameraDeviceApi {

    @Override
    public CamDevice newCameraDevice(String name, String ip, int port, int type) {
        // No device is created or stored; callers get null rather than a CamDevice built from the
        // arguments.
        return null;
    }

    @Override
    public void updateCameraDevice(CamDevice camDevice) {
    }

    @Override
    public CamDevice queryCameraDevice(String name) {
        return null;
    }

    @Override
    public List<CamDevice> queryCameraDevices() {
        // A fresh empty list on each call, so callers can iterate without a null check; adding to
        // it changes nothing stored.
        return new ArrayList<>();
    }

    @Override
    public void setCameraDevice(CamDevice camDevice) {
    }

    @Override
    public CamDevice getCameraDevice() {
        // Null, since setCameraDevice above keeps nothing.
        return null;
    }

    @Override
    public void configDatabase(String databaseName) {
    }

    @Override
    public void configDatabase(String databaseName, String databaseFolder) {
    }

    @Override
    public void toCameraDevices() {
    }

    @Override
    public void toCameraDevices(Activity callerActivity, int requestCode) {
    }
}
