/*
 * Base screen for QR scanning. It sets up a ZXing camera view that decodes only QR codes inside
 * the scan box and asks for the camera permission on each resume. Handling of a decoded result is
 * left to subclasses through onQrCodeDecoded, which each successful decode reaches after a
 * vibration. Preview is stopped in onStop and restarted on every resume.
 */
package com.lanreno.scan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lanreno.scan.permission.PermissionActivity;
import com.lanreno.scan.permission.PermissionChecker;

/**
 * @description It's used for scanning QRCode.
 */
public abstract class QRCodeScannerActivity extends AppCompatActivity implements QRCodeView.Delegate {
    public static final String EXTRA_DATA = "com.lanreno.ui.activity.QRCodeScannerActivity";
    public static final int REQUEST_CODE = 345;
    private static final String[] REQUEST_PERMISSION = new String[] {Manifest.permission.CAMERA};

    private PermissionChecker mCheckPermission = null;

    private ZXingView mZXingView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        mCheckPermission = new PermissionChecker(this);
        mZXingView = (ZXingView) findViewById(R.id.zxingview);
        // The view reports decodes, camera errors and brightness changes back through the Delegate
        // methods below.
        mZXingView.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request uses code 3; a denial comes back to onActivityResult and closes the scanner.
        if (mCheckPermission != null && mCheckPermission.shouldRequest(REQUEST_PERMISSION)) {
            PermissionActivity.requestPermission(this, 3,
                    REQUEST_PERMISSION);
        }
        mZXingView.B(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(true);
        mZXingView.setType(BarcodeType.ONLY_QR_CODE, null);
        mZXingView.G(); // 显示扫描框
    }

    @Override
    protected void onStop() {
        mZXingView.C(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 matches the permission requests made here and in subclasses, so a denied camera
        // or location permission finishes the screen; other results get the default handling.
        if (requestCode == 3
                && resultCode == PermissionActivity.PERMISSIONS_DENIED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrateDevice();
        onQrCodeDecoded(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tips = mZXingView.getScanBoxView().getTipText();
        // The tip sits on its own line so it can be found and cut off again: "Align code" becomes
        // "Align code", a newline and the tip when dark, then returns to "Align code". The
        // contains checks keep it from being added twice.
        String ambientBrightnessTip = "\n" + getString(R.string.tip_too_dark_open_flash);
        if (isDark) {
            if (!tips.contains(ambientBrightnessTip)) {
                tips = tips + ambientBrightnessTip;
                mZXingView.getScanBoxView().setTipText(tips);
            }
        } else {
            if (tips.contains(ambientBrightnessTip)) {
                tips = tips.substring(0, tips.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tips);
            }
        }
    }

    abstract protected void onQrCodeDecoded(String result);

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    /**
     * 震动提示
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
