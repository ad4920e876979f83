/*
 * The camera moves through three steps: setPreviewSize opens it, restartPreview applies a size and
 * starts the preview when it can, and closeCamera releases it. The surface callbacks decide when
 * the preview can start. surfaceCreated restarts the preview, and surfaceDestroyed stops it but
 * leaves the camera open. onPreviewFrame keeps the latest frame and its size for getBitmap, and
 * passes each frame to the one PreviewCallback.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanreno.common.image.Nv21ToBitmap;

import java.io.IOException;
import java.util.List;

/**
 * The phone camera's preview (android.hardware.Camera) on a SurfaceView. The camera opens on
 * setPreviewSize and previews once the surface exists; every NV21 preview frame goes to the
 * PreviewCallback, which first hears the size of the frames it is about to get.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface PreviewCallback {
        void onPreviewSize(int width, int height);

        void onPreviewFrame(byte[] data);
    }

    private Camera mCamera = null;
    private boolean mSurfaceReady = false;
    /**
     * The size asked for. It decides which supported size is nearest, and it is used as is when
     * the camera lists no sizes.
     */
    private int mRequestedWidth = 320;
    private int mRequestedHeight = 240;

    private PreviewCallback mCallback = null;
    /**
     * Records whether onPreviewSize has been sent for the current size and callback. It is cleared
     * on every restart and on every new callback.
     */
    private boolean mSizeReported = false;
    /**
     * The latest frame and its dimensions, kept for getBitmap.
     */
    private byte[] mLastFrame = null;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera when it is closed and previews at the supported size nearest to the one
     * asked for.
     */
    public void setPreviewSize(int width, int height) {
        if (mCamera == null) {
            mCamera = Camera.open();
        }
        changePreviewSize(width, height);
    }

    public void changePreviewSize(int width, int height) {
        mRequestedWidth = width;
        mRequestedHeight = height;
        restartPreview();
    }

    public void restartPreview() {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped first because the preview size is changed while the preview is
        // not running.
        mCamera.stopPreview();
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        } else {
            parameters.setPreviewSize(mRequestedWidth, mRequestedHeight);
        }
        mCamera.setParameters(parameters);
        // After a size change, the old frame and the reported size no longer match, so both are
        // dropped.
        mSizeReported = false;
        mLastFrame = null;
        // Without a surface the new parameters only wait; surfaceCreated calls this method again
        // to start the preview.
        if (mSurfaceReady) {
            try {
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                e.printStackTrace();
                // If the display cannot be set, the preview stays stopped.
                return;
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Scores sizes by the sum of the width and height differences. For 320x240 asked,
                // 352x288 scores 32+48=80 and 320x240 scores 0. Because the comparison is strict,
                // ties keep the size listed first.
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }

    public void closeCamera() {
        if (mCamera != null) {
            // The frame callback is removed before release, so no frame is delivered for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mLastFrame = null;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPreviewSizes();
    }

    public Camera.Size getCameraSize() {
        return mCamera == null ? null : mCamera.getParameters().getPreviewSize();
    }

    /**
     * A null callback stops handing frames on; the preview itself keeps running.
     */
    public void setOnPreviewCallback(PreviewCallback callback) {
        mCallback = callback;
        mSizeReported = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || mCamera == null) {
            return;
        }
        // The size is read from the parameters on every frame, so it matches the current setting
        // after a restart.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        mLastFrame = data;
        // Copied once, so the null check and both calls see the same callback.
        PreviewCallback callback = mCallback;
        if (callback != null) {
            // The size is sent once, before the first frame that follows a restart or a new
            // callback.
            if (!mSizeReported) {
                mSizeReported = true;
                callback.onPreviewSize(mFrameWidth, mFrameHeight);
            }
            callback.onPreviewFrame(data);
        }
    }

    /**
     * The last preview frame as a bitmap, or null before the first frame.
     */
    public Bitmap getBitmap() {
        // Builds a new converter on every call.
        return new Nv21ToBitmap(getContext()).convert(mLastFrame, mFrameWidth, mFrameHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        restartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; the next surfaceCreated restarts its preview.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
