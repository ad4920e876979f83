/*
 * Implements CameraDeviceApi by copying between the stored CameraDevice entity and the public
 * CamDevice, using a CameraDeviceDao that each method opens and closes itself, and
 * SelectedCameraStore for the chosen camera. configDatabase replaces the process-wide
 * CameraDbConfig default, and the two toCameraDevices methods open CameraDevicesActivity, where
 * the user picks, adds, edits or deletes devices.
 */
package com.lanreno.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.device.db.CameraDeviceDao;
import com.lanreno.device.store.SelectedCameraStore;
import com.lanreno.device.model.CameraDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraDeviceApiImpl implements CameraDeviceApi {

    /**
     * Used both to open DAOs and, in toCameraDevices(), to start the activity.
     */
    private Context mContext = null;

    public CameraDeviceApiImpl(Context context){
        mContext = context;

    }

    @Override
    public CamDevice newCameraDevice(String name, String ip, int port, int type) {

        CameraDeviceDao cameraDb = new CameraDeviceDao(mContext);

        // Looks up by name first so that an existing entity, with its id, is reused and only its
        // fields change; a new entity is made only when none has that name.
        CameraDevice device = cameraDb.findByName(name);

        if(device == null) {
            device = new CameraDevice();
        }
        device.setIp(ip);
        device.setPort(port);
        device.setName(name);
        device.setType(type);

        cameraDb.save(device);

        // Reads the row back by name so the returned value comes from what was stored rather than
        // from the in-memory object.
        device = cameraDb.findByName(name);

        cameraDb.close();

        return toCamDevice(device);
    }

    @Override
    public void updateCameraDevice(CamDevice camDevice) {
        // A fresh entity carries the caller's id along with the other fields, so save works on
        // that id without a lookup first.
        CameraDevice device = new CameraDevice();

        device.setId(camDevice.getId());
        device.setIp(camDevice.getIp());
        device.setPort(camDevice.getPort());
        device.setName(camDevice.getName());
        device.setType(camDevice.getType());

        CameraDeviceDao cameraDeviceDao = new CameraDeviceDao(mContext);

        cameraDeviceDao.save(device);

        cameraDeviceDao.close();
    }

    @Override
    public CamDevice queryCameraDevice(String name) {
        CameraDeviceDao cameraDeviceDao = new CameraDeviceDao(mContext);

        CameraDevice device = cameraDeviceDao.findByName(name);

        cameraDeviceDao.close();

        // No row by that name gives null, as EmptyCameraDeviceApi does.
        return device == null ? null : toCamDevice(device);
    }

    @Override
    public List<CamDevice> queryCameraDevices() {
        CameraDeviceDao cameraDeviceDao = new CameraDeviceDao(mContext);

        List<CameraDevice> devices = cameraDeviceDao.queryAll();

        cameraDeviceDao.close();

        return toCamDevices(devices);
    }

    @Override
    public void setCameraDevice(CamDevice camDevice) {
        // The selection lives in SelectedCameraStore, not the database;
        // CameraDevicesActivity.selectDevice writes the same two values.
        SelectedCameraStore.setSelectedId(camDevice.getId());
        SelectedCameraStore.setSelectedType(camDevice.getType());
    }

    @Override
    public CamDevice getCameraDevice() {
        CameraDeviceDao cameraDb = new CameraDeviceDao(mContext);

        CameraDevice cameraDevice = cameraDb.findById(SelectedCameraStore.getSelectedId());

        cameraDb.close();

        // When no stored device matches the selected id, a placeholder named Demo with type 1 is
        // returned, so this method never returns null.
        if(cameraDevice==null){
            cameraDevice = new CameraDevice();
            cameraDevice.setName("Demo");
            cameraDevice.setType(1);
        }

        return toCamDevice(cameraDevice);
    }

    @Override
    public void configDatabase(String databaseName) {
        // Passes a null folder, which TextUtils.isEmpty treats as empty, so no folder is set on
        // the builder.
        configDatabase(databaseName, null);
    }

    @Override
    public void configDatabase(String databaseName, String databaseFolder) {
        CameraDbConfiguration.DeviceDbConfigurationBuilder builder = new CameraDbConfiguration.DeviceDbConfigurationBuilder();
        builder.setName(databaseName);
        if(!TextUtils.isEmpty(databaseFolder)) {
            builder.setFolder(new File(databaseFolder));
        }
        // Replaces any earlier configuration as the process-wide default.
        CameraDbConfig.setDefaultConfig(builder.build());
    }

    @Override
    public void toCameraDevices() {
        Intent intent = new Intent(mContext, CameraDevicesActivity.class);
        // Android requires this flag when starting an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void toCameraDevices(Activity callerActivity, int requestCode) {
        Intent intent = new Intent(callerActivity, CameraDevicesActivity.class);
        // The chosen device comes back to the caller's onActivityResult with RESULT_OK, under
        // CameraDevicesActivity.EXTRA_DATA.
        callerActivity.startActivityForResult(intent, requestCode);
    }

    private CamDevice toCamDevice(CameraDevice device) {
        CamDevice camDevice = new CamDevice();

        camDevice.setId(device.getId());
        camDevice.setIp(device.getIp());
        camDevice.setName(device.getName());
        camDevice.setPort(device.getPort());
        camDevice.setType(device.getType());

        return camDevice;
    }
    private List<CamDevice> toCamDevices(List<CameraDevice> cameraDevices) {
        List<CamDevice> camDevices = new ArrayList<>();

        for(CameraDevice cameraDevice : cameraDevices) {
            camDevices.add(toCamDevice(cameraDevice));
        }
        return camDevices;
    }
}
