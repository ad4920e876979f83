/*
 * Installs the camera device, calibration and classroom link implementations into the
 * ComponentManager singleton when AppContext builds its components; it heads ComponentList.
 */
package com.lanreno.panthera;

import android.app.Application;

import com.lanreno.calibration.CalibrationApiImpl;
import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;
import com.lanreno.device.CameraDeviceApiImpl;
import com.lanreno.digilab.DigiLabApiImpl;

/**
 * Registers the API implementations that have no Component of their own: camera devices,
 * calibration and the classroom link.
 */
public class ApiComponent implements Component {

    @Override
    public void onBuild(Application application) {
        // The camera and classroom implementations get the Application, which lives as long as the
        // singleton holding them.
        ComponentManager manager = ComponentManager.getInstance();
        manager.setCameraDeviceApi(new CameraDeviceApiImpl(application));
        manager.setCalibrateApi(new CalibrationApiImpl());
        manager.setDigiLabApi(new DigiLabApiImpl(application));
    }
}
