/*
 * Declares starting a scanner that answers the activity under requestCode, and rendering content
 * as a bitmap of a given size.
 */
package com.lanreno.component.sdk.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The QR code API: scans a device's code, and makes a code.
 */
public interface QRCodeScanApi {

    void startQRCodeScanner(Activity activity, int requestCode);

    Bitmap createQRCode(String content, int size);
}
