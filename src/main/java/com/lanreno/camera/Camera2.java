/*
 * Base for a camera reached at a name, IP address and port: subclasses supply parameter changes
 * and snapshots, while this class keeps the preview-running flag and the listener fields they
 * fire. Hub work goes through the single HubManager instance, so bindHub, unbindHub and the enable
 * switches act on one hub shared by every camera rather than on this object alone.
 */
package com.lanreno.camera;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanreno.camera.hub.HubManager;

import java.io.Serializable;

public abstract class Camera2 implements Serializable {

    protected int mPort = 8080;
    protected String mIp = null;
    private String mName = null;
    /**
     * Only startPreview and stopPreview change this flag, so a subclass that overrides them must
     * call these versions for isRunning to stay accurate.
     */
    private boolean mIsRunning = false;
    protected PreviewCallback mPreviewCallBack = null;
    protected LensChangedListener mLensChangedListener = null;
    protected PictureCreateListener mPictureCreateListener = null;
    protected ImageModeChangedListener mImageModeChangedListener = null;

    public Camera2(String name, String ip, int port) {
        mName = name;
        mIp = ip;
        mPort = port;
    }

    @Override
    public boolean equals(Object obj) {
        // Cameras match on name, IP and port together; TextUtils.equals counts two nulls as equal,
        // so two cameras with null names, the same IP and port 8080 are equal.
        if (obj instanceof Camera2) {
            Camera2 other = (Camera2) obj;
            return TextUtils.equals(other.mName, mName)
                    && TextUtils.equals(other.mIp, mIp)
                    && other.mPort == mPort;
        }
        return false;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public int getPort() {
        return mPort;
    }

    /* 参数调整 */
    public abstract void setParam(float value, CameraParameter param);

    public void setPreviewCallBack(PreviewCallback previewCallBack) {
        mPreviewCallBack = previewCallBack;
    }

    /**
     * 启动预览
     */
    public void startPreview() {
        mIsRunning = true;
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * 抓拍照片
     */
    public abstract void capture(SnapshotCallback snapshotCallBack);

    protected void bindHub(int width, int height) {
        // HubManager makes a new hub only when this object is a PreviewCamera or UvcCameraDevice;
        // otherwise it reuses any hub kept from an earlier bind, giving it the size passed here.
        HubManager.getInstance().bindCamera(this, FrameFormat.RBG, width, height);
    }

    protected void unbindHub() {
        HubManager.getInstance().unbindCamera();
    }

    /**
     * The switch lives in HubManager, so enabling or disabling it here affects frames from every
     * camera.
     */
    public boolean isHubEnabled() {
        return HubManager.getInstance().isHubEnabled();
    }

    public void enableHub() {
        HubManager.getInstance().enableHub();
    }

    public void disableHub() {
        HubManager.getInstance().disableHub();
    }

    /*
     回调接口
     */
    public interface LensChangedListener {
        void onLensChanged(int newLens);
    }

    public interface PictureCreateListener {
        void pictureCreated(String path);
    }

    public interface ImageModeChangedListener {
        void imageModeChanged();
    }

    public interface PreviewCallback {
        /**
         * 输出帧的数据
         *
         * @param frame  帧的数据
         * @param length 有效数据长度
         * @param format 帧格式
         */
        void onFrame(byte[] frame, int length, FrameFormat format);

        /**
         * 发生异常
         */
        void onError();

        /**
         * A camera that writes its pictures itself tells the file here.
         */
        default void onCaptureOk(String path) {
        }
    }

    public interface SnapshotCallback {
        void onCapture(Bitmap bitmap);
    }

}
