/*
 * Order matters between opening the camera and creating the surface: the preview starts in B()
 * only if the surface already exists, otherwise in surfaceCreated. The mDecoding flag keeps at
 * most one frame waiting on the single decode thread; frames arriving meanwhile are only used for
 * the brightness check.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.zxing.DecodeHintType;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the bingoogolapple QR code library's scanning view (obfuscated method names kept as
 * called): the back camera's preview (android.hardware.Camera) under a ScanBoxView. While spotting,
 * each preview frame is decoded off the main thread by processData, one at a time; the first code
 * read stops spotting and goes to the Delegate on the main thread. The frames' brightness is
 * watched too. B() opens the camera, G() starts spotting and shows the box, C() stops both and
 * closes the camera.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback,
        SurfaceHolder.Callback {

    /** Frames whose mean luma is below this count as dark. */
    private static final int DARK_LUMA = 60;

    protected Camera mCamera = null;
    protected ScanBoxView mScanBoxView = null;
    protected Delegate mDelegate = null;
    private final SurfaceView mSurfaceView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private boolean mSurfaceReady = false;
    private boolean mSpotting = false;
    private boolean mDecoding = false;
    private boolean mDark = false;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Which codes to read; hints (may be null) are passed on to the decoder. */
    public abstract void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hints);

    /** Decodes one NV21 frame; the text read, or null. Runs off the main thread. */
    protected abstract String processData(byte[] data, int width, int height);

    /** Opens the back camera and starts its preview; spotting waits for G(). */
    public void B() {
        if (mCamera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            mCamera.setDisplayOrientation(displayOrientation(cameraId));
            mCamera.setPreviewCallback(this);
            if (mSurfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            mCamera = null;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /** Stops spotting, hides the box and closes the camera. */
    public void C() {
        mSpotting = false;
        mScanBoxView.setVisibility(View.GONE);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Shows the box and reads the frames that come (opening the camera if needed). */
    public void G() {
        B();
        mScanBoxView.setVisibility(View.VISIBLE);
        mSpotting = true;
    }

    public void onDestroy() {
        C();
        mDecoder.shutdownNow();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (data == null || mPreviewWidth == 0) {
            return;
        }
        checkBrightness(data);
        if (!mSpotting || mDecoding) {
            return;
        }
        mDecoding = true;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, width, height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (result != null && mSpotting) {
                            mSpotting = false;
                            if (mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(result);
                            }
                        }
                    }
                });
            }
        });
    }

    private void checkBrightness(byte[] data) {
        int pixels = mPreviewWidth * mPreviewHeight;
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixels && i < data.length; i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean dark = count > 0 && sum / count < DARK_LUMA;
        if (dark != mDark) {
            mDark = dark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(dark);
            }
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
