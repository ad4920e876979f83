/*
 * Gives other modules two QR operations: starting the device scanner for a result, and encoding
 * text into a QR bitmap of the requested size.
 */
package com.lanreno.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.lanreno.component.sdk.qrcode.QRCodeScanApi;

/**
 * @description Implementation for the QRCodeScan Api.
 */
public class QRCodeScanApiImpl implements QRCodeScanApi {

    @Override
    public void startQRCodeScanner(Activity activity, int requestCode) {
        // The scanner finishes with RESULT_OK and the device name, IP and port extras, which reach
        // the caller's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, LanrenoDeviceScannerActivity.class),
                requestCode);
    }

    @Override
    public Bitmap createQRCode(String content, int size) {
        return QRCodeEncoder.syncEncodeQRCode(content, size);
    }
}
