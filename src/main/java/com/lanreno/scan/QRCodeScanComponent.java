/*
 * On build, stores a new QRCodeScanApiImpl in the ComponentManager singleton.
 */
package com.lanreno.scan;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

/**
 * @description QRCode scan Component.
 */
public class QRCodeScanComponent implements Component {

    @Override
    public void onBuild(Application context) {
        ComponentManager.getInstance().setQrCodeScanApi(new QRCodeScanApiImpl());
    }
}
