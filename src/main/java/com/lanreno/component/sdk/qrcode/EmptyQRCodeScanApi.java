/*
 * Null-object default for the QR code API; nothing is scanned or drawn.
 */
package com.lanreno.component.sdk.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Default QRCodeScanApi: does nothing and makes no code.
 */
public class EmptyQRCodeScanApi implements QRCodeScanApi {

    @Override
    public void startQRCodeScanner(Activity activity, int requestCode) {
    }

    @Override
    public Bitmap createQRCode(String content, int size) {
        // Null whatever the content or size, so callers must check before showing the bitmap.
        return null;
    }
}
