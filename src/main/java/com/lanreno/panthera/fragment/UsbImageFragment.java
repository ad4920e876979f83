/*
 * Runs a USB camera for the image screen. It opens the camera on resume, draws decoded frames into
 * the preview and forwards raw frames to a VideoClient on the "videoForTeacher" channel, then
 * shuts both down on pause. Capture and record clicks work only while the camera is open.
 * Recording toggles a movie file, the chronometer and the setting buttons, and a finished file is
 * media-scanned before it is reported as saved. Open failures and preview errors post
 * MSG_CONNECT_ERROR to the fragment's own weakly held handler, which closes and reopens the
 * camera, so retries repeat until onPause clears the queue.
 */
package com.lanreno.panthera.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.preview.UsbCamera;
import com.lanreno.digilab.client.VideoClient;
import com.lanreno.digilab.client.listener.OnErrorListener;
import com.lanreno.media.gallery.MediaScanner;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.CameraButtons;

import java.io.File;
import java.lang.ref.WeakReference;

public class UsbImageFragment extends ImageFragment {

    /**
     * Handled only by UsbImageHandler, which is separate from the base class handler and its ids.
     */
    private static final int MSG_CONNECT_ERROR = 333;

    private UsbCamera mUsbCamera = null;
    private VideoClient mVideoClient = null;

    /**
     * The base class mHandler is private, so this field is distinct from it and only serves
     * reconnects.
     */
    private Handler mHandler = null;

    /**
     * True only after a successful open; it gates clicks so none reach a closed camera.
     */
    private boolean mCameraOpened = false;

    public static UsbImageFragment newInstance() {
        return new UsbImageFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super creates the base handler; mCameraButtons was already set in the base
        // onViewCreated.
        super.onActivityCreated(savedInstanceState);

        mUsbCamera = new UsbCamera();
        mHandler = new UsbImageHandler(this);

        mCameraButtons.setOnClickListener(new CameraButtons.ClickListener() {

            @Override
            public void onRecordClick(boolean on) {
                // With no open camera, the button is reset instead of starting a recording.
                if (!mCameraOpened) {
                    mCameraButtons.reset();
                    return;
                }

                toggleRecording();
            }

            @Override
            public void onCaptureClick() {
                if (!mCameraOpened) {
                    return;
                }

                captureWithCallback(new Camera2.SnapshotCallback() {
                    @Override
                    public void onCapture(Bitmap bitmap) {
                        saveCapture(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public void takePicture(Camera2.SnapshotCallback callback) {
        mUsbCamera.capture(callback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera opens before the new client is created; the frame callback checks
        // mVideoClient for null before sending.
        openCamera();
        connectVideoClient();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A recording still running is stopped and saved through toggleRecording before the camera
        // closes.
        if (mCameraButtons.isRecording()) {
            mCameraButtons.reset();
            toggleRecording();
        }

        disconnectVideoClient();
        // A reconnect still pending would reopen the camera while paused; onResume opens it.
        DeviceUtils.removeAllMessages(mHandler);
        closeCamera();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes any messages queued since onPause.
        DeviceUtils.removeAllMessages(mHandler);
    }

    private void openCamera() {
        // The result of open decides the path: on failure an error is shown and a reconnect is
        // queued.
        mCameraOpened = mUsbCamera.open();
        if (mCameraOpened) {
            // The hub mode follows the stored setting on each open.
            if (HubSettings.isHubEnabled()) {
                mUsbCamera.enableHub();
            } else {
                mUsbCamera.disableHub();
            }

            setCamera(mUsbCamera);

            mUsbCamera.startPreview();

            mUsbCamera.setPreviewCallBack(new Camera2.PreviewCallback() {
                @Override
                public void onFrame(byte[] frame, int length, FrameFormat dataFormat) {
                    // Only RBG frames are decoded and drawn, but every frame still reaches
                    // hideLoading.
                    if (dataFormat == FrameFormat.RBG) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, length);
                        mTextureView.drawFrame(bmp);
                    }

                    hideLoading();
                }

                @Override
                public void onError() {
                    showError();
                    // MSG_CONNECT_ERROR closes and reopens the camera. A failed reopen posts
                    // another message, so retries repeat until onPause removes them.
                    DeviceUtils.sendMessage(mHandler, MSG_CONNECT_ERROR);
                }
            });

            // notify the remote client
            mUsbCamera.setFrameCallback(new UsbCamera.FrameCallback() {
                @Override
                public void onRawFrame(byte[] frame) {
                    if (null != mVideoClient) {
                        mVideoClient.send(frame);
                    }
                }
            });
        } else {
            showError();
            DeviceUtils.sendMessage(mHandler, MSG_CONNECT_ERROR);
        }
    }

    /**
     * Callbacks are cleared before the preview stops. The reconnect path calls this before each
     * reopen, whether or not the last open succeeded.
     */
    private void closeCamera() {
        if (null != mUsbCamera) {
            mUsbCamera.disableHub();
            mUsbCamera.setPreviewCallBack(null);
            mUsbCamera.setFrameCallback(null);
            mUsbCamera.stopPreview();
            mUsbCamera.close();
        }
    }

    private void connectVideoClient() {
        // connect video client
        mVideoClient = new VideoClient(DeviceUtils.getServerAddress(getActivity()), 21003);
        mVideoClient.setChannel("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(int errorCode, String error) {
            }
        });
    }

    private void disconnectVideoClient() {
        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }
    }

    /**
     * A false result from toggleRecord is handled as a stopped recording and true as a started
     * one. A fresh file name is built on each call, while a stopped recording's path comes from
     * getRecordPath.
     */
    private void toggleRecording() {
        File movieFile = new File(StorageDirs.getMediaDir(getActivity()), DeviceUtils.createFileName("mp4"));
        if (!mUsbCamera.toggleRecord(movieFile)) {
            mChronometer.stop();
            sendEnableSetting();

            final String filePath = mUsbCamera.getRecordPath();
            // The path is read before resetRecorder runs.
            mUsbCamera.resetRecorder();

            // scan media file
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(getActivity(), filePath, new MediaScanner.ScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The save is reported only once the scan completes, using the captured
                        // recording path.
                        notifySaved(filePath);
                    }
                });
            }
        } else {
            mChronometer.start();
            sendDisableSetting();
        }
    }

    private static class UsbImageHandler extends Handler {

        private WeakReference<Fragment> fragmentRef = null;

        private UsbImageHandler(Fragment out) {
            fragmentRef = new WeakReference<>(out);
        }

        @Override
        public void handleMessage(Message msg) {

            UsbImageFragment out = (UsbImageFragment) fragmentRef.get();
            if (null == out) {
                return;
            }

            switch (msg.what) {
                case MSG_CONNECT_ERROR:
                    // Close comes first so a partly opened camera is released; a failed reopen
                    // posts another MSG_CONNECT_ERROR.
                    out.closeCamera();
                    out.openCamera();
                    break;
                default:
                    break;
            }
        }
    }
}
