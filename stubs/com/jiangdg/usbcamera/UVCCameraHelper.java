package com.jiangdg.usbcamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jiangdg.a.a_2;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the USB camera library's UVCCameraHelper (com.jiangdg, a device library that is not
 * served and needs native code). Like the library it learns of cameras from the UsbManager: each
 * attached USB device is reported to onAttachDev when the monitor starts, and requestPermission
 * opens the stand-in camera (UVCCamera) for it and reports onConnectDev. Preview frames go to the
 * preview listener as NV21 at the preview size; pictures are JPEG files at the capture size; a
 * recording is written, as its encoded frames (JPEG) one after another, to the record path plus
 * ".mp4", and each frame also goes to the encode listener as frame type 1.
 */
public class UVCCameraHelper implements a_2 {

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    public interface OnCaptureSizeSetListener {
        void onCaptureSizeSet();
    }

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private static UVCCameraHelper sInstance = null;

    private final List<UsbDevice> mDevices = new ArrayList<>();
    private OnMyDevConnectListener mDevListener = null;
    private volatile AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener = null;
    private UVCCamera mCamera = null;
    private int mPreviewWidth = DEFAULT_WIDTH;
    private int mPreviewHeight = DEFAULT_HEIGHT;
    private int mCaptureWidth = 0;
    private int mCaptureHeight = 0;
    private int mMirrorMode = 0;

    private final Object mPushLock = new Object();
    private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener = null;
    private OutputStream mRecordStream = null;
    private String mRecordPath = null;

    public static synchronized UVCCameraHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UVCCameraHelper();
        }
        return sInstance;
    }

    public void setDefaultPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /** 0: YUYV, 1: MJPEG. The stand-in camera gives the same frames either way, so it is not kept. */
    public void setDefaultFrameFormat(int format) {
    }

    public void initUSBMonitor(Activity activity, OnMyDevConnectListener listener) {
        mDevListener = listener;
        mDevices.clear();
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (manager != null) {
            mDevices.addAll(manager.getDeviceList().values());
        }
        for (UsbDevice device : new ArrayList<>(mDevices)) {
            if (mDevListener != null) {
                mDevListener.onAttachDev(device);
            }
        }
    }

    /** Opens the camera for the attached device at that index. */
    public void requestPermission(int index) {
        if (index < 0 || index >= mDevices.size() || mCamera != null) {
            return;
        }
        // The library's requestPermission asks Android for USB permission first and opens the
        // camera only once it is granted; this stub asks for no permission, opens its camera at
        // once and always reports the device as connected.
        UVCCamera camera = new UVCCamera();
        camera.open();
        try {
            camera.setPreviewSize(mPreviewWidth, mPreviewHeight);
        } catch (IllegalArgumentException e) {
            mPreviewWidth = DEFAULT_WIDTH;
            mPreviewHeight = DEFAULT_HEIGHT;
            camera.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
        camera.setMirror(mMirrorMode == 1);
        camera.setFrameCallback(new UVCCamera.FrameCallback() {
            @Override
            public void onFrame(byte[] frame) {
                dispatchFrame(frame);
            }
        }, UVCCamera.PIXEL_FORMAT_NV21);
        mCamera = camera;
        if (mDevListener != null) {
            mDevListener.onConnectDev(mDevices.get(index), true);
        }
    }

    public void setOnPreviewFrameCallback(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void restartPreview() {
        if (mCamera != null && mCamera.isPreviewing()) {
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    public void closeCamera() {
        stopPusher();
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    public void release() {
        closeCamera();
        mDevListener = null;
        mPreviewListener = null;
        mDevices.clear();
    }

    public int getMirrorMode() {
        return mMirrorMode;
    }

    /** 1: left and right swapped; 0: as the camera sees. Takes effect at once. */
    public void setMirrorMode(int mode) {
        mMirrorMode = mode;
        if (mCamera != null) {
            mCamera.setMirror(mode == 1);
        }
    }

    /** Restarts a running preview at the new size; an unsupported size is ignored. */
    public void updateResolution(int width, int height) {
        if (mCamera == null) {
            setDefaultPreviewSize(width, height);
            return;
        }
        if (width == mPreviewWidth && height == mPreviewHeight) {
            return;
        }
        boolean previewing = mCamera.isPreviewing();
        mCamera.stopPreview();
        try {
            mCamera.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (previewing) {
            mCamera.startPreview();
        }
    }

    public void setCaptureSize(int width, int height, OnCaptureSizeSetListener listener) {
        mCaptureWidth = width;
        mCaptureHeight = height;
        if (listener != null) {
            listener.onCaptureSizeSet();
        }
    }

    /** Writes the picture on a worker thread, then reports the path; nothing while closed. */
    public void capturePicture(final String path, final AbstractUVCCameraHandler.OnCaptureListener listener) {
        final UVCCamera camera = mCamera;
        if (camera == null) {
            return;
        }
        final int width = mCaptureWidth > 0 ? mCaptureWidth : mPreviewWidth;
        final int height = mCaptureHeight > 0 ? mCaptureHeight : mPreviewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(path)) {
                    out.write(camera.captureJpeg(width, height));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (listener != null) {
                    listener.onCaptureResult(path);
                }
            }
        }, "UVCCameraHelper-capture").start();
    }

    public boolean isPushing() {
        synchronized (mPushLock) {
            return mRecordStream != null;
        }
    }

    public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        synchronized (mPushLock) {
            if (mRecordStream != null || params == null || params.getRecordPath() == null) {
                return;
            }
            try {
                mRecordStream = new BufferedOutputStream(new FileOutputStream(params.getRecordPath() + ".mp4"));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mRecordPath = params.getRecordPath();
            mEncodeListener = listener;
        }
    }

    /** Closes the recording, then reports its path. */
    public void stopPusher() {
        AbstractUVCCameraHandler.OnEncodeResultListener listener;
        String path;
        synchronized (mPushLock) {
            if (mRecordStream == null) {
                return;
            }
            try {
                mRecordStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordStream = null;
            listener = mEncodeListener;
            mEncodeListener = null;
            path = mRecordPath;
        }
        if (listener != null) {
            listener.onRecordResult(path);
        }
    }

    private void dispatchFrame(byte[] nv21) {
        AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
        if (listener != null) {
            listener.onPreviewResult(nv21);
        }
        UVCCamera camera = mCamera;
        if (camera == null || !isPushing()) {
            return;
        }
        byte[] encoded = camera.captureJpeg(camera.getPreviewWidth(), camera.getPreviewHeight());
        synchronized (mPushLock) {
            if (mRecordStream == null) {
                return;
            }
            try {
                mRecordStream.write(encoded);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mEncodeListener != null) {
                mEncodeListener.onEncodeResult(encoded, 0, encoded.length, System.nanoTime() / 1000, 1);
            }
        }
    }

    @Override
    public boolean kX() {
        return mCamera != null && mCamera.isOpened();
    }

    @Override
    public int bt(int code) {
        return mCamera != null ? mCamera.getValue(code) : 0;
    }

    @Override
    public void Z(int code, int value) {
        if (mCamera != null) {
            mCamera.setValue(code, value);
        }
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        return mCamera != null ? mCamera.getSupportedSizeList() : null;
    }
}
