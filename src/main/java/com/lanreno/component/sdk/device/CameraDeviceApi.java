/*
 * Declares access to stored camera devices: creating, updating and looking them up by name,
 * choosing the current one, configuring the database location, and opening the device list screen
 * either plainly or for a result.
 */
package com.lanreno.component.sdk.device;

import android.app.Activity;

import java.util.List;

/**
 * The camera device API: the stored devices and the one selected.
 */
public interface CameraDeviceApi {

    CamDevice newCameraDevice(String name, String ip, int port, int type);

    void updateCameraDevice(CamDevice camDevice);

    CamDevice queryCameraDevice(String name);

    List<CamDevice> queryCameraDevices();

    void setCameraDevice(CamDevice camDevice);

    CamDevice getCameraDevice();

    void configDatabase(String databaseName);

    void configDatabase(String databaseName, String databaseFolder);

    void toCameraDevices();

    void toCameraDevices(Activity callerActivity, int requestCode);
}
