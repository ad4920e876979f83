/*
 * Builds capture and preview size lists for ResolutionManager from the sizes the a_2 helper
 * reports, and maps picture settings such as brightness, gain and exposure onto that helper.
 * Capture sizes are the helper's list converted to CameraSize; preview sizes are the subset that
 * matches a fixed table of three resolutions. Each setting getter calls bt and each setting setter
 * calls Z with one fixed integer constant shared by the pair. Every bt or Z call is made only when
 * kX() returns true. prepare() is what fills the inherited size lists.
 */
package com.lanreno.camera.preview;

import com.jiangdg.a.a_2;
import com.serenegiant.usb.Size;

import java.util.ArrayList;
import java.util.List;

public class CameraController extends ResolutionManager {
    private a_2 mCameraHelper = null;

    public CameraController(a_2 cameraHelper) {
        mCameraHelper = cameraHelper;
    }

    /**
     * The size frames come at: the preview size last set or selected.
     */
    public int getWidth() {
        return mPreviewWidth;
    }

    public int getHeight() {
        return mPreviewHeight;
    }

    /**
     * Fills both size lists first, then picks a default capture level only while no capture size
     * is set (width or height still 0) and a preview size is, whose ratio the capture size takes.
     * Preview index 1 selects level 2; any other index selects level 5.
     */
    public void prepare() {
        // getPreviewSizes calls getCaptureSizes itself, so the helper's supported sizes are
        // queried twice here and both lists come from the same source.
        mPreviewList = getPreviewSizes();
        mCaptureList = getCaptureSizes();

        // A capture size chosen before prepare() survives it, because only a 0 width or height
        // lets a default level be applied.
        if ((mCaptureWidth == 0 || mCaptureHeight == 0) && mPreviewWidth > 0 && mPreviewHeight > 0) {
            if (getPreviewSizeIndex() == 1) {
                selectCaptureLevel2();
            } else {
                selectCaptureLevel5();
            }
        }
    }

    public int getBrightness() {
        // Getters return 0 when kX() is false, which cannot be told apart from a real reading of
        // 0.
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483647);
        }
        return value;
    }

    public void setBrightness(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483647, value);
        }
    }

    public int getContrast() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483646);
        }
        return value;
    }

    public void setContrast(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483646, value);
        }
    }

    public int getSaturation() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483640);
        }

        return value;
    }

    public void setSaturation(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483640, value);
        }
    }

    public int getHue() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483644);
        }

        return value;
    }

    public void setHue(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483644, value);
        }
    }

    public int getGamma() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483616);
        }

        return value;
    }

    public void setGamma(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483616, value);
        }
    }

    public int getSharpness() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483632);
        }

        return value;
    }

    public void setSharpness(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483632, value);
        }
    }

    public int getGain() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483136);
        }

        return value;
    }

    public void setGain(int value) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483136, value);
        }
    }

    public void setPowerLineFrequency(int freq) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147483584, freq);
        }
    }

    public int getPowerLineFrequency() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2147483584);
        }

        return value;
    }

    public boolean isAutoWhiteBalance() {
        // Only a reading of exactly 1 counts as on; any other value, or kX() returning false,
        // reports off.
        return mCameraHelper.kX() && (mCameraHelper.bt(-2147479552) == 1);
    }

    public void setAutoWhiteBalance(boolean autoWhiteBlance) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2147479552, autoWhiteBlance ? 1 : 0);
        }
    }

    public void setExposure(int exposure) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2146435072, exposure);
        }
    }

    public int getExposure() {
        int value = 0;
        if (mCameraHelper.kX()) {
            value = mCameraHelper.bt(-2146435072);
        }

        return value;
    }

    public boolean isAutoExposure() {
        // True only for mode 8, the value setAutoExposure(true) writes; any other mode, including
        // the -1 returned when kX() is false, reads as not auto.
        return getAutoExposureMode() == 8;
    }

    public void setAutoExposure(boolean autoExposure) {
        // Writes mode 8 for auto and mode 1 otherwise; isAutoExposure tests against the same 8.
        if (autoExposure)
            setAutoExposureMode(8);
        else
            setAutoExposureMode(1);
    }

    public int getAutoExposureMode() {
        if (mCameraHelper.kX()) {
            return mCameraHelper.bt(-2145386496);
        }
        // Returns -1 rather than 0 so that isAutoExposure reports false when no reading is
        // possible.
        return -1;
    }

    private void setAutoExposureMode(int mode) {
        if (mCameraHelper.kX()) {
            mCameraHelper.Z(-2145386496, mode);
        }
    }

    /**
     * Preview sizes are restricted to these three resolutions, and only those the camera also
     * reports are kept.
     */
    private static final int[][] FilterPreviewArray = new int[][]{
            {1280, 720},
            {1280, 960},
            {640, 480}
    };

    @Override
    protected List<CameraSize> getPreviewSizes() {
        List<CameraSize> previewList = new ArrayList<>();

        List<CameraSize> captureList = getCaptureSizes();
        // Output order follows the capture list, not this table, and a size the helper reports
        // twice appears twice. For example, a reported list of 1920x1080, 640x480, 1280x720 yields
        // 640x480 then 1280x720.
        for (CameraSize captureSize : captureList) {
            for (int[] previewSize : FilterPreviewArray) {
                int width = previewSize[0];
                int height = previewSize[1];
                if (captureSize.width == width && captureSize.height == height) {
                    CameraSize cameraSize = new CameraSize(width, height);
                    previewList.add(cameraSize);
                    // Each capture size can match at most one table entry, so the scan stops at
                    // the first hit.
                    break;
                }
            }
        }
        return previewList;
    }

    @Override
    protected List<CameraSize> getCaptureSizes() {
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        List<CameraSize> captureList = new ArrayList<>();

        // A null or empty report gives an empty list, which makes getPreviewSizes empty too.
        if (list == null || list.size() == 0) {
            return captureList;
        }

        captureList = new ArrayList<>();
        for (Size size : list) {
            // Null entries are skipped, so the result may be shorter than the reported list.
            if (size != null) {
                CameraSize cameraSize = new CameraSize(size.width, size.height);
                captureList.add(cameraSize);
            }
        }
        return captureList;
    }

}
