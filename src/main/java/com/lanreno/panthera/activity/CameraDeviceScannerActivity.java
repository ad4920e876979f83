/*
 * Opens the QR code scanner as soon as it is created. When the scan succeeds, it builds a camera
 * device from the name, IP and port in the result and registers it through the component manager's
 * camera device API. The activity has no layout of its own and finishes after any result.
 */
package com.lanreno.panthera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;

public class CameraDeviceScannerActivity extends AppCompatActivity {
    /**
     * Matches the scanner result to the request started in onCreate.
     */
    private static final int REQUEST_CODE = 123;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentManager.getInstance().getQrCodeScanApi().startQRCodeScanner(this, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request registers a device; a cancel or another
        // request code goes straight to finish.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){

            String deviceName = data.getStringExtra("DEVICE_NAME");
            String deviceIP = data.getStringExtra("DEVICE_IP");
            // Defaults to 8080 when the result has no port extra.
            int port = data.getIntExtra("DEVICE_PORT", 8080);

            CamDevice camDevice = ComponentManager.getInstance().getCameraDeviceApi()
                    .newCameraDevice(deviceName, deviceIP, port, 1);
            ComponentManager.getInstance().getCameraDeviceApi()
                    .setCameraDevice(camDevice);
        }
        // Runs for every result, so the screen closes after each scan attempt.
        finish();
    }
}
