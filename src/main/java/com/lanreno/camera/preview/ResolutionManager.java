/*
 * Keeps the chosen preview and capture sizes for a camera and maps known width/height pairs onto
 * fixed level numbers. Subclasses supply the size lists. The select methods find a size at a level
 * in those lists and copy its width and height into the fields. Capture lookups only consider
 * sizes whose aspect ratio equals the current preview ratio, so set or select the preview size
 * before choosing a capture level.
 */
package com.lanreno.camera.preview;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： Camera的分辨率管理
 */

public abstract class ResolutionManager {
    /**
     * Both lists start null and are not filled here. A subclass must assign them before any method
     * that walks them, or those calls throw NullPointerException.
     */
    protected List<CameraSize> mPreviewList = null;
    protected List<CameraSize> mCaptureList = null;
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected int mCaptureWidth;
    protected int mCaptureHeight;

    //设置Preview尺寸
    public void setPreviewSize(int width, int height) {
        // The stored size is not checked against mPreviewList, so getPreviewSizeIndex returns -1
        // afterwards for any size outside the four known pairs.
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getCaptureWidth() {
        return mCaptureWidth;
    }

    public int getCaptureHeight() {
        return mCaptureHeight;
    }

    //获取当前preview size的index
    public int getPreviewSizeIndex() {
        return previewSizeIndex(mPreviewWidth, mPreviewHeight);
    }

    //以list形式返回所有Preview size的indexes
    public List<Integer> getPreviewSizeIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (CameraSize size : mPreviewList) {
            // Gives one entry per list item, in list order. Unknown sizes give -1, and 1024x768
            // and 1280x960 both give 0, so the same value can appear twice.
            indexes.add(previewSizeIndex(size.width, size.height));
        }

        return indexes;
    }

    //选择index为1的preview size
    public void selectPreviewMedium() {
        CameraSize size = findPreviewSizeByIndex(1);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    //选择index为0的preview size
    public void selectPreviewSmall() {
        CameraSize size = findPreviewSizeByIndex(0);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    //选择index为2的preview size
    public void selectPreviewLarge() {
        CameraSize size = findPreviewSizeByIndex(2);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    //获取index为1的preview size
    public CameraSize getPreviewMediumSize() {
        return findPreviewSizeByIndex(1);
    }

    //获取index为0的preview size
    public CameraSize getPreviewSmallSize() {
        return findPreviewSizeByIndex(0);
    }

    //获取index为2的preview size
    public CameraSize getPreviewLargeSize() {
        return findPreviewSizeByIndex(2);
    }

    //获取当前capture size的index
    public int getCaptureSizeIndex() {
        return captureSizeIndex(mCaptureWidth, mCaptureHeight);
    }

    //获取和preview尺寸同比例的capture的列表
    public List<CameraSize> getCaptureSizesMatchingPreviewRatio() {
        List<CameraSize> sizes = new ArrayList<>();
        // Ratios are compared with exact float equality. 640x480, 1024x768 and 2048x1536 all
        // divide to the same float for 4/3 and match each other. 1280x720 matches 1920x1080 but
        // not 1600x1200. A 0x0 preview gives NaN, which equals nothing, so the list comes back
        // empty.
        float ratio = (float)mPreviewWidth / (float)mPreviewHeight;
        for (CameraSize size : mCaptureList) {
            float r = (float)size.width / (float)size.height;
            if(r == ratio) {
                sizes.add(size);
            }
        }

        return sizes;
    }

    //选择capture的尺寸Level 1，如果不存在选择第一个
    public void selectCaptureLevel1() {
        // Level 4 has no select method, and no size maps to it in captureSizeIndex.
        CameraSize size = findCaptureSizeByIndex(1);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    //选择capture的尺寸Level 2，如果不存在选择第一个
    public void selectCaptureLevel2() {
        CameraSize size = findCaptureSizeByIndex(2);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    //选择capture的尺寸Level 3，如果不存在选择第一个
    public void selectCaptureLevel3() {
        CameraSize size = findCaptureSizeByIndex(3);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    //选择capture的尺寸Level 5，如果不存在选择第一个
    public void selectCaptureLevel5() {
        CameraSize size = findCaptureSizeByIndex(5);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    //获取所有支持的PreviewSizes
    protected abstract List<CameraSize> getPreviewSizes();

    //获取所有支持的CaptureSizes
    protected abstract List<CameraSize> getCaptureSizes();

    //选择指定index的size，如果不存在选择第一个size
    private CameraSize findPreviewSizeByIndex(int index) {
        for (CameraSize size : mPreviewList) {
            if(index == previewSizeIndex(size.width, size.height)) {
                return size;
            }
        }

        // Falls back to the first list entry when no size has the requested level. An empty list
        // throws IndexOutOfBoundsException here.
        return mPreviewList.get(0);
    }

    //选择指定index的size，如果不存在选择第一个size
    private CameraSize findCaptureSizeByIndex(int index) {
        // Searches only the sizes that share the preview ratio, in the order mCaptureList holds
        // them, and returns the first one whose level matches.
        List<CameraSize> sizes = new ArrayList<>(getCaptureSizesMatchingPreviewRatio());
        for (CameraSize size : sizes) {
            if(index == captureSizeIndex(size.width, size.height)) {
                return size;
            }
        }

        // If no capture size shares the preview ratio, this get(0) throws
        // IndexOutOfBoundsException. Otherwise a missing level yields the first ratio-matching
        // size.
        return sizes.get(0);
    }

    //返回指定尺寸的preview size index
    private int previewSizeIndex(int width, int height) {
        // Level 0 covers two sizes. Any other pair returns -1, which no select method asks for.
        if ((width == 1024 && height == 768)
                ||(width == 1280 && height == 960)) {
            return 0;
        } else if (width == 1280 && height == 720) {
            return 1;
        } else if (width == 640 && height == 480) {
            return 2;
        }

        return -1;
    }

    //返回指定尺寸的capture size index
    public int captureSizeIndex(int width, int height) {
        if ((width == 1024 && height == 768)
                || (width == 1280 && height == 960)
                || (width == 1280 && height == 720)) {
            return 1;
        } else if ((width == 1920 && height == 1080)
                || (width == 1600 && height == 1200)) {
            return 2;
        } else if (width == 2048 && height == 1536) {
            return 3;
        } else if (width == 2592 && height == 1944) {
            return 5;
        }

        // Unknown sizes count as level 1, so level 1 can pick an unlisted size. For example, with
        // preview 640x480 and capture list [800x600, 2048x1536], 800x600 maps to 1 and is chosen,
        // and a level 2 request also falls back to 800x600.
        return 1; //如果不匹配，返回index 1
    }
}
