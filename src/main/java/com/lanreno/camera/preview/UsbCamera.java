/*
 * Drives a UVC camera in JPEG mode. open sets the preview size and hooks the frame callback. Each
 * frame then flows through onJpegFrame to the last-frame slot, the preview and raw callbacks, the
 * hub and, while recording, the MP4 encoder. open must come before startPreview and recording,
 * since the hub and recording size come from it; close undoes open and unbinds the hub. Only
 * capture applies the combined flip and mirror mode; previewed, hub and recorded frames pass on
 * unchanged.
 */
package com.lanreno.camera.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.hub.HubManager;
import com.lanreno.media.video.BitmapVideoRecorder;
import com.lanreno.media.video.VideoRecorder;
import com.lanreno.panthera.settings.ImageTransferSettings;
import com.lanreno.panthera.settings.UsbPictureSettings;
import com.serenegiant.usb.UVCCamera;

import java.io.File;

/**
 * The USB camera of the USB engine: an MJPEG camera whose frames (one JPEG each) go to the preview
 * callback as FrameFormat.RBG, unchanged to the frame callback, and to the hub. It opens at the
 * USB preview size of UsbPictureSettings, records the frames into an MP4 and takes pictures from
 * the latest frame, flipped and mirrored as the combined mode says.
 */
public class UsbCamera extends PreviewCamera {

    public interface FrameCallback {
        void onRawFrame(byte[] frame);
    }

    /**
     * The frame rate handed to each new BitmapVideoRecorder.
     */
    private static final int RECORD_FRAME_RATE = 10;

    private UVCCamera mCamera = null;
    private FrameCallback mFrameCallback = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Written by the UVC frame callback and read by capture, possibly on another thread, hence
     * volatile. It is null before the first frame and after close.
     */
    private volatile byte[] mLastFrame = null;

    /**
     * Guards mRecorder and mRecordPath, because frames are encoded from the frame callback while
     * toggleRecord and resetRecorder run on the caller's thread.
     */
    private final Object mRecordLock = new Object();
    private BitmapVideoRecorder mRecorder = null;
    private String mRecordPath = null;

    public UsbCamera() {
        super("USB Camera", "", 0);
    }

    /**
     * False when the camera can't be opened at the preview size. The hub is bound at that size.
     */
    public boolean open() {
        // When the camera is already open, the camera and hub stay as they are.
        if (mCamera != null) {
            return true;
        }

        UVCCamera camera = new UVCCamera();
        if (!camera.open()) {
            return false;
        }
        try {
            // An unsupported size throws. The camera is then closed and mCamera stays null, so a
            // failed open leaves nothing open and open can be tried again.
            camera.setPreviewSize(UsbPictureSettings.getPreviewWidth(), UsbPictureSettings.getPreviewHeight());
        } catch (IllegalArgumentException e) {
            camera.close();
            return false;
        }
        // These are the sizes the camera really uses, read back rather than taken from the
        // settings. The hub binding, the frames fed to the hub and new recordings all use them.
        mWidth = camera.getPreviewWidth();
        mHeight = camera.getPreviewHeight();
        camera.setFrameCallback(new UVCCamera.FrameCallback() {
            @Override
            public void onFrame(byte[] frame) {
                onJpegFrame(frame);
            }
        }, UVCCamera.PIXEL_FORMAT_JPEG);
        mCamera = camera;

        // The hub is bound only after mCamera is set, so it is never bound after a failed open.
        bindHub(mWidth, mHeight);
        return true;
    }

    public void close() {
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
            // The hub is unbound only when a camera was open, matching bindHub in open.
            unbindHub();
        }
        mLastFrame = null;
    }

    @Override
    public void startPreview() {
        super.startPreview();
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        mFrameCallback = frameCallback;
    }

    /**
     * The parameters are the hub's to apply.
     */
    @Override
    public void setParam(float value, CameraParameter param) {
        HubManager.getInstance().setHubParam(value, param);
    }

    /**
     * Answers at once with the latest frame, or with null when no frame has come yet.
     */
    @Override
    public void capture(SnapshotCallback snapshotCallBack) {
        byte[] frame = mLastFrame;
        // A frame that doesn't decode also yields null.
        Bitmap bitmap = frame == null ? null : BitmapFactory.decodeByteArray(frame, 0, frame.length);
        // Any mode other than normal enters this block. A mode that is neither mirror nor flip,
        // such as a reset code, gets the scale 1, 1 and comes out as an unchanged copy.
        if (bitmap != null && mCombineMode != ImageTransferSettings.MODE_NORMAL) {
            boolean mirror = mCombineMode == ImageTransferSettings.MODE_MIRROR || mCombineMode == ImageTransferSettings.MODE_MIRROR_FLIP;
            boolean flip = mCombineMode == ImageTransferSettings.MODE_FLIP || mCombineMode == ImageTransferSettings.MODE_MIRROR_FLIP;
            Matrix matrix = new Matrix();
            // A negative x scale mirrors left to right and a negative y scale flips top to bottom.
            // MODE_MIRROR_FLIP gives -1, -1, a half turn, and createBitmap moves the result back
            // into the visible bounds.
            matrix.setScale(mirror ? -1 : 1, flip ? -1 : 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        if (snapshotCallBack != null) {
            snapshotCallBack.onCapture(bitmap);
        }
    }

    /**
     * Starts recording into the file and returns true, or, while recording, stops and returns
     * false; the file name given then is not used.
     */
    public boolean toggleRecord(File file) {
        synchronized (mRecordLock) {
            // A second call stops the running recording. mRecordPath keeps the finished file's
            // path, so getRecordPath still returns it.
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder = null;
                return false;
            }
            // file must not be null when starting. The recording takes the size that open read
            // back; before open, both dimensions are 0.
            mRecordPath = file.getAbsolutePath();
            mRecorder = new BitmapVideoRecorder(VideoRecorder.BITMAP_FORMAT_ABRG, RECORD_FRAME_RATE);
            mRecorder.start(mWidth, mHeight, mRecordPath);
            return true;
        }
    }

    /**
     * The file of the last recording, until resetRecorder.
     */
    public String getRecordPath() {
        synchronized (mRecordLock) {
            return mRecordPath;
        }
    }

    public void resetRecorder() {
        synchronized (mRecordLock) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder = null;
            }
            mRecordPath = null;
        }
    }

    private void onJpegFrame(byte[] frame) {
        // The frame is stored first, so a capture made during the callbacks below already sees it.
        mLastFrame = frame;

        // Each callback is read into a local once, so one that is cleared meanwhile is not called
        // after its null check.
        PreviewCallback previewCallback = mPreviewCallBack;
        if (previewCallback != null) {
            previewCallback.onFrame(frame, frame.length, FrameFormat.RBG);
        }

        FrameCallback frameCallback = mFrameCallback;
        if (frameCallback != null) {
            frameCallback.onRawFrame(frame);
        }

        // The whole JPEG is valid data, so the buffer size and the length are both its byte
        // length.
        HubManager.getInstance().feedFrame(frame, frame.length, frame.length, mWidth, mHeight);

        // Encoding under the lock stops toggleRecord and resetRecorder from ending the recorder in
        // the middle of a frame. Each frame is decoded to a Bitmap only while recording.
        synchronized (mRecordLock) {
            if (mRecorder != null) {
                mRecorder.encodeBitmap(BitmapFactory.decodeByteArray(frame, 0, frame.length));
            }
        }
    }
}
