package com.serenegiant.usb.common;

/**
 * Stand-in for the USB camera library's camera handler (com.serenegiant.usb.common, a device
 * library that is not served and needs native code): here it only holds the listener types through
 * which UVCCameraHelper reports preview frames, pictures and recordings.
 */
public abstract class AbstractUVCCameraHandler {

    /** Each preview frame, as NV21 bytes at the preview size. */
    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] data);
    }

    /** A picture was written to the path. */
    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }

    /**
     * Each encoded frame of a recording (frameType 1: video), and the path the recording was
     * written under, without its ".mp4".
     */
    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int frameType);

        void onRecordResult(String path);
    }
}
