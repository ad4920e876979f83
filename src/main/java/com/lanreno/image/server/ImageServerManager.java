/*
 * Java binding to the native library LanrenoImageServer: each MIS_ method is a static native entry
 * point, and the library loads once when the class is first initialized. The class holds no
 * instance state; one listener can be registered in a static field.
 */
package com.lanreno.image.server;

public class ImageServerManager {
    static {
        // Runs before any native method can be called; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("LanrenoImageServer");
    }

    public interface OnImageParameterChangedListener {

    }

    /**
     * Static, so one listener applies process-wide and each registration replaces the previous
     * one.
     */
    private static OnImageParameterChangedListener mOnImageParameterChangedListener = null;

    public static native boolean MIS_Start(String iSaveCurImageFullPath, int StartPortNo);

    public static native void MIS_SetResolution(int Width, int Height);

    public static native void MIS_SetCameraInfo(String manufactor, String cameraName, int magnification, int cameraPixel,
                                                double pixelSize, int adapterIndex);

    public static native void MIS_AddJpegImage(byte[] nJpegIma, int JpegIamgeLen, int DataType, int TimeStamp);

    public static native void MIS_AddCaptureImageEx(int TacoReadResult, byte[] PicData, int PicDataLen, int width, int height);

    public static native void MIS_AddH264Image(byte[] h264Date, int nSrcLength, int sampleRate, int frame_rate);

    public static native void MIS_End();

    public static native void MIS_UpdateParameter(int ParamIndex, float ParamValue);

    public static native void MIS_GetParameter(int[] ParamIndex, float[] ParamValue);

    public static native void MIS_AddParameterToList(String ParamName, int ParamType, int ParamIndex, float ParamValue, float ParamMin, float ParamMax, float ParamStep, float ParamDefault);

    public static native void MIS_EnableClientRequest(boolean IsEnable);

    public static native boolean MIS_CheckHasClient();

    public static void setOnImageParameterChangedListener(OnImageParameterChangedListener listener) {
        mOnImageParameterChangedListener = listener;
    }
}
