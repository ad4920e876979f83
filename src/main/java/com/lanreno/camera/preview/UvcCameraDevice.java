/*
 * Presents a USB camera as a Camera2 by driving the UVCCameraHelper singleton. The constructor
 * sets the default size and frame format, registers a USB listener, and creates the
 * CameraController through which sizes and image parameters are changed. Attaching a device
 * requests permission. Connecting with a control block binds the hub after a delay, and detaching
 * or disconnecting unbinds it. Each preview frame goes to the inherited preview callback and to
 * HubManager. Capture sets the capture size before taking the picture. Recording writes the
 * encoder's H.264 output to a raw file while the helper records to its own path.
 */
package com.lanreno.camera.preview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.hub.HubManager;
import com.lanreno.common.util.AppUtils;
import com.lanreno.media.storage.AppDirs;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;

import java.io.File;

public class UvcCameraDevice extends Camera2 implements ImageModeControl {

    private static final int MODE_NORMAL = 70; //'F'
    private static final int MODE_FLIP = 73; //'I'
    private static final int MODE_MIRROR = 71; //'G'
    private static final int MODE_MIRROR_FLIP = 75; //'K'

    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;

    /**
     * These are the two frame-format values the constructor's format argument takes; the argument
     * is passed to the helper unchanged.
     */
    public static final int YUYV = 0;
    public static final int MJPEG = 1;

    private Activity mActivity = null;

    /**
     * Set on the first attach and cleared on detach. Further attach events are ignored until the
     * current device detaches, and a detach without a prior attach does nothing.
     */
    private boolean mIsRequest = false;
    private UVCCameraHelper mCameraHelper = null;
    private CameraController mUvcCameraManager = null;
    private int mImageOrientation = MODE_NORMAL;
    private String mRecordVideoPath = null;

    /**
     * @param format YUYV or MJPEG
     */
    public UvcCameraDevice(Activity activity, int previewWidth, int previewHeight, int format) {
        super("USB Camera", "", 0);

        mActivity = activity;

        int prevWidth = previewWidth;
        int prevHeight = previewHeight;
        // A zero in either dimension replaces both with 640x480, so a call with 800x0 previews at
        // 640x480.
        if (prevWidth == 0 || prevHeight == 0) {
            prevWidth = DEFAULT_PREVIEW_WIDTH;
            prevHeight = DEFAULT_PREVIEW_HEIGHT;
        }

        mCameraHelper = UVCCameraHelper.getInstance();
        mCameraHelper.setDefaultPreviewSize(prevWidth, prevHeight);
        mCameraHelper.setDefaultFrameFormat(format);
        // Copies are needed because the anonymous listener may only capture effectively final
        // locals, and prevWidth and prevHeight are reassigned above.
        final int finalPrevWidth = prevWidth;
        final int finalPrevHeight = prevHeight;
        mCameraHelper.initUSBMonitor(activity, new UVCCameraHelper.OnMyDevConnectListener() {
            @Override
            public void onAttachDev(UsbDevice device) {
                if(!mIsRequest) {
                    mIsRequest = true;
                    if(mCameraHelper != null) {
                        mCameraHelper.requestPermission(0);
                    }

                    // The device's product name and system device name become this camera's name
                    // and address through the inherited setters.
                    setName(device.getProductName());
                    setIp(device.getDeviceName());
                }
            }

            @Override
            public void onDettachDev(UsbDevice device) {
                if(mIsRequest) {
                    mIsRequest = false;

                    mCameraHelper.closeCamera();

                    unbindHub();
                }
            }

            @Override
            public void onConnectDev(UsbDevice usbDevice, boolean ctrlBlock) {
                // Hub binding runs on a new thread after a 2500 ms sleep, so the connect callback
                // returns at once. If the sleep is interrupted, the trace is printed and binding
                // still goes ahead with the constructor's preview size.
                if(ctrlBlock) {
                    //延迟2.5秒后再绑定Hub
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            bindHub(finalPrevWidth, finalPrevHeight);
                        }
                    }).start();
                }
            }

            @Override
            public void onDisConnectDev(UsbDevice device) {
                // Reports an error to the preview callback before unbinding. mIsRequest is left
                // unchanged here, so only a detach lets a later attach request permission again.
                if(mPreviewCallBack != null) {
                    mPreviewCallBack.onError();
                }

                unbindHub();
            }
        });

        // This works inside the constructor because field initialisers, including the listener
        // below, run before the constructor body.
        registerPreviewListener();

        //唯一的UvcCameraManager，对Uvc的分辨率等参数控制均通过它
        mUvcCameraManager = new CameraController(mCameraHelper);
        mUvcCameraManager.setPreviewSize(prevWidth, prevHeight);
    }

    @Override
    public void startPreview() {
        // The superclass state is updated before the helper, both when starting and when stopping.
        super.startPreview();
        if(mCameraHelper != null) {
            mCameraHelper.startPreview();
        }
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if(mCameraHelper != null) {
            mCameraHelper.stopPreview();
        }
    }

    public void close() {
        if(mCameraHelper != null) {
            // Only the helper is released. The reference is kept, so the null checks in the other
            // methods still pass afterwards.
            mCameraHelper.release();
        }
    }

    /*
     * 开启图像镜像
     */
    @Override
    public void enableMirror() {
        if(mCameraHelper != null) {
            // As used here, mirror mode 1 is on and 0 is off. If the mode is already on, the
            // method returns without restarting the preview.
            if(mCameraHelper.getMirrorMode() == 1) {
                return;
            }

            mCameraHelper.setMirrorMode(1);
            // A real change restarts the preview, and then the frame callback is registered again,
            // the same step the resolution and capture methods take.
            mCameraHelper.restartPreview();

            registerPreviewListener();
        }
    }

    /*
     * 关闭图像镜像
     */
    @Override
    public void disableMirror() {
        if(mCameraHelper != null) {
            if(mCameraHelper.getMirrorMode() == 0) {
                return;
            }

            mCameraHelper.setMirrorMode(0);
            mCameraHelper.restartPreview();

            registerPreviewListener();
        }
    }

    @Override
    public void selectPreviewMedium() {
        if (mCameraHelper != null && mUvcCameraManager != null) {
            // The controller picks the size for the level, then its width and height go to the
            // helper. Nothing happens if either object is null.
            mUvcCameraManager.selectPreviewMedium();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewListener();
        }
    }

    @Override
    public void selectPreviewSmall() {
        if (mCameraHelper != null && mUvcCameraManager != null) {
            mUvcCameraManager.selectPreviewSmall();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewListener();
        }
    }

    @Override
    public void selectPreviewLarge() {
        if (mCameraHelper != null && mUvcCameraManager != null) {
            mUvcCameraManager.selectPreviewLarge();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewListener();
        }
    }

    //先设置capture尺寸，设置完成后保存照片到缓存目录
    @Override
    public void capture(SnapshotCallback callback) {
        if(mCameraHelper != null) {
            // The photo goes to a new .jpg file name in the app cache directory.
            final String path = AppDirs.getCacheDir(mActivity).getAbsolutePath() + File.separator
                    + AppUtils.createFileName(".jpg");

            // A zero capture width or height means no capture size is chosen yet, so the
            // controller's prepare() runs before its size is read.
            if(mUvcCameraManager.getCaptureWidth() == 0 || mUvcCameraManager.getCaptureHeight() == 0) {
                mUvcCameraManager.prepare();
            }

            // The steps are chained. The picture is taken only after the helper reports that the
            // capture size is set, and the saved file is decoded to a Bitmap for the caller before
            // the picture and preview listeners receive the path.
            mCameraHelper.setCaptureSize(mUvcCameraManager.getCaptureWidth(), mUvcCameraManager.getCaptureHeight(), new UVCCameraHelper.OnCaptureSizeSetListener() {
                @Override
                public void onCaptureSizeSet() {
                    mCameraHelper.capturePicture(path, new AbstractUVCCameraHandler.OnCaptureListener() {
                        @Override
                        public void onCaptureResult(String path) {
                            callback.onCapture(BitmapFactory.decodeFile(path));
                            if(mPictureCreateListener != null) {
                                mPictureCreateListener.pictureCreated(path);
                            }

                            if(mPreviewCallBack != null) {
                                mPreviewCallBack.onCaptureOk(path);
                            }
                        }
                    });
                }
            });

            // Runs right after the size request is made, not after the capture finishes.
            registerPreviewListener();
        }
    }

    @Override
    public void setParam(float value, CameraParameter parameter) {
        // The value is truncated toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        int sValue = (int)value;
        // After the switch, every parameter is forwarded to the hub with the truncated value,
        // including parameters the switch ignores.
        switch (parameter) {
            case WBCommand: { //白平衡
                // The WBCommand value is passed to the controller's power line frequency setter.
                mUvcCameraManager.setPowerLineFrequency(sValue);
            } break;
            case Brightness: { //亮度
                mUvcCameraManager.setBrightness(sValue);
            } break;
            case Contrast: { //对比度
                mUvcCameraManager.setContrast(sValue);
            } break;
            case Saturation: { //饱和度
                mUvcCameraManager.setSaturation(sValue);
            } break;
            case Hue: { //色调
                mUvcCameraManager.setHue(sValue);
            } break;
            case Sharpness: { //锐度
                mUvcCameraManager.setSharpness(sValue);
            } break;
            case Gamma: { //伽马
                mUvcCameraManager.setGamma(sValue);
            } break;
            case AutoWB: { //自动白平衡
                // Only 1 turns auto white balance on. Any other value turns it off and then writes
                // back the power line frequency currently read from the controller.
                boolean autoWB = sValue == 1;

                mUvcCameraManager.setAutoWhiteBalance(autoWB);
                if(!autoWB){
                    //关闭自动白平衡之后需要设置一次固定模式
                    int mod = mUvcCameraManager.getPowerLineFrequency();
                    mUvcCameraManager.setPowerLineFrequency(mod);
                }
            } break;
            case Gain: { //增益
                mUvcCameraManager.setGain(sValue);
            } break;
            case AutoExposure: { //自动曝光
                // The same rule applies here: only 1 enables auto exposure, and otherwise the
                // current exposure is read and written back once.
                boolean autoExposure = sValue == 1;

                mUvcCameraManager.setAutoExposure(autoExposure);
                if(!autoExposure) {
                    int exposure = mUvcCameraManager.getExposure();
                    mUvcCameraManager.setExposure(exposure);
                }
            } break;
            case Exposure: { //曝光
                mUvcCameraManager.setExposure(sValue);
            } break;
            default:
                break;
        }

        //同步数据到Hub中
        HubManager.getInstance().setHubParam(sValue, parameter);
    }

    public CameraController getUvcCameraManager() {
        return mUvcCameraManager;
    }

    public void startRecording(File file) {
        // Nothing happens while the helper is already pushing or when file is null.
        if(!mCameraHelper.isPushing()) {
            if (file != null) {
                mRecordVideoPath = file.getAbsolutePath();
                // A raw stream file named uvc.h264 is created next to the target file, and the
                // encoder callback below appends to it through FileUtils.
                String rawVideoPath = new File(file.getParent(), "uvc.h264").getAbsolutePath();
                FileUtils.createfile(rawVideoPath);

                RecordParams config = new RecordParams();
                config.setRecordPath(mRecordVideoPath);
                config.setRecordDuration(0);
                config.setVoiceClose(true);
                mCameraHelper.startPusher(config, new AbstractUVCCameraHandler.OnEncodeResultListener() {

                    @Override
                    public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int frameType) {
                        // Only frame type 1 is appended to the raw stream; other frame types are
                        // dropped.
                        if (frameType == 1) { //h264 data
                            FileUtils.putFileStream(data, offset, length);
                        }
                    }

                    @Override
                    public void onRecordResult(String path) {
                        // The path the helper reports replaces the one taken from file, and
                        // stopRecording builds its return value from this field.
                        mRecordVideoPath = path;
                    }
                });
            }
        }
    }

    public String stopRecording() {
        if(mCameraHelper.isPushing()) {
            // The raw stream is released before the pusher stops. The method returns null when
            // nothing is pushing, and otherwise the stored path with ".mp4" appended, so /x/clip
            // becomes /x/clip.mp4.
            FileUtils.releaseFile();
            mCameraHelper.stopPusher();

            return mRecordVideoPath + ".mp4";
        }

        return null;
    }

    //注册预览帧回调
    public void registerPreviewListener(){
        // Passes the same listener object on every call; it is called from the constructor and
        // after each preview restart, resolution change and capture.
        mCameraHelper.setOnPreviewFrameCallback(mOnPreViewResultListener);
    }

    private AbstractUVCCameraHandler.OnPreViewResultListener mOnPreViewResultListener = new AbstractUVCCameraHandler.OnPreViewResultListener() {
        @Override
        public void onPreviewResult(byte[] bytes) {
            // The image mode listener is notified on every frame, not only after a mirror change.
            if(mImageModeChangedListener != null) {
                mImageModeChangedListener.imageModeChanged();
            }

            // The NV21 frame is shown through the preview callback and shared with the hub.
            if(mPreviewCallBack != null) {
                mPreviewCallBack.onFrame(bytes, bytes.length, FrameFormat.NV21);
            }
            // The byte array length is passed for both size arguments, and the width and height
            // are read from the controller.
            HubManager.getInstance().feedFrame(bytes, bytes.length, bytes.length,
                    mUvcCameraManager.getWidth(), mUvcCameraManager.getHeight());
        }
    };
}
