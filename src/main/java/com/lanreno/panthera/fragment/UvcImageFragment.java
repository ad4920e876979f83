/*
 * Shows a UVC camera device's preview in the inherited texture view and records video through that
 * device. When the Digilab flag is on, it also encodes each preview frame to H.264 for a
 * teacher-side video client. onActivityCreated builds the device, the converter and the button
 * handlers. onResume starts the preview, connects the client and registers the resolution
 * receiver, and onPause undoes these steps after first finishing any recording. Every frame goes
 * through mPreviewCallBack, which draws NV21 frames and starts, restarts or stops the encoder. It
 * decides this from mTeacherSideConnected and mFrameSize, which the client's status listener sets
 * and disconnectTeacherClient clears.
 */
package com.lanreno.panthera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.preview.UvcCameraDevice;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.common.image.Nv21ToBitmap;
import com.lanreno.digilab.client.VideoClient;
import com.lanreno.digilab.client.listener.ConnectionListener;
import com.lanreno.digilab.protocol.PacketPackager;
import com.lanreno.media.gallery.MediaScanner;
import com.lanreno.media.decoder.AvcEncoder;
import com.lanreno.media.decoder.Mp4Muxer;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.settings.UsbPictureSettings;
import com.lanreno.panthera.media.recorder.RecorderManager;
import com.lanreno.common.util.NetworkUtils;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.CameraButtons;

import java.io.File;
import java.nio.ByteBuffer;

public class UvcImageFragment extends ImageFragment {

    /**
     * Created once in onActivityCreated and closed only in onDestroy; onResume and onPause just
     * start and stop its preview, so the same device serves every resume.
     */
    private UvcCameraDevice mUsbCamera = null;

    /**
     * Non-null only while frames are being encoded; startEncoder builds one only when this is null
     * and stopEncoder nulls it, so at most one encoder exists.
     */
    private AvcEncoder mAvcEncoder = null;
    private VideoClient mVideoClient = null;
    private Nv21ToBitmap mNV21ToBitmap = null;
    private int mTrackIndex = 0;
    /**
     * Byte length of the last frame seen while the teacher side was connected; 0 means no encoder
     * has been started for the current connection, so the next frame's length differs and starts
     * one.
     */
    private int mFrameSize = 0;
    /**
     * Set and cleared by the video client's status listener and cleared again in
     * disconnectTeacherClient; the preview callback reads it on every frame.
     */
    private boolean mTeacherSideConnected = false;
    private ResolutionChangedReceiver mResolutionChangedReceiver = null;

    public static UvcImageFragment newInstance() {
        return new UvcImageFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecorderManager.getInstance().init(getActivity());

        mNV21ToBitmap = new Nv21ToBitmap(getActivity());
        int previewWidth = UsbPictureSettings.getPreviewWidth();
        int previewHeight = UsbPictureSettings.getPreviewHeight();
        // The alternate-format setting gives 0, otherwise 1; the value is passed to
        // UvcCameraDevice as its format argument.
        int format = UsbPictureSettings.isCameraDataFormatAlternate() ? 0 : 1;

        // The preview size comes from UsbPictureSettings, and renderFrame reads the same settings
        // to check each frame's length, so the two must agree.
        mUsbCamera = new UvcCameraDevice(getActivity(), previewWidth, previewHeight, format);
        mCameraButtons.setOnClickListener(new CameraButtons.ClickListener() {
            @Override
            public void onRecordClick(boolean isRecording) {
                if (isRecording) {
                    startRecording();
                } else {
                    // Passing true stops the recording even if mCameraButtons.isRecording()
                    // already reports false.
                    finishRecording(true);
                }
            }

            @Override
            public void onCaptureClick() {
                captureWithCallback(new Camera2.SnapshotCallback() {
                    @Override
                    public void onCapture(Bitmap bitmap) {
                        saveCapture(bitmap);
                    }
                });
            }
        });

        mResolutionChangedReceiver = new ResolutionChangedReceiver();
    }

    @Override
    public void takePicture(Camera2.SnapshotCallback callback) {
        // Snapshots come from the camera device itself, not from the bitmap drawn on the texture
        // view.
        mUsbCamera.capture(callback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preview starts before the client connects, so early frames see mTeacherSideConnected
        // false and only stop the absent encoder.
        startCameraPreview();
        connectTeacherClient();
        IntentFilter filter = new IntentFilter("com.lanreno.uvc.resolution.changed");
        DeviceUtils.registerReceiver(getActivity(), mResolutionChangedReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // With reset false this changes nothing unless a recording is running, and it runs before
        // the preview stops.
        finishRecording(false);
        stopCameraPreview();
        disconnectTeacherClient();
        // stopCameraPreview has already detached the preview callback, so no later frame can
        // restart the encoder stopped here.
        stopEncoder();
        DeviceUtils.unregisterReceiver(getActivity(), mResolutionChangedReceiver);
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    private void startCameraPreview() {
        if (HubSettings.isHubEnabled()) {
            mUsbCamera.enableHub();
        } else {
            mUsbCamera.disableHub();
        }

        setCamera(mUsbCamera);
        mUsbCamera.startPreview();

        bindPreviewCallback();
    }

    /**
     * Runs for every preview frame: draws it, hides the loading view, then keeps the encoder in
     * step with the connection. Example: connected, mFrameSize 0, a 1,382,400-byte frame arrives,
     * so mFrameSize becomes 1,382,400 and the encoder is stopped (no-op) and started; the next
     * frame of equal length skips the restart and is only encoded.
     */
    private Camera2.PreviewCallback mPreviewCallBack = new Camera2.PreviewCallback() {
        @Override
        public void onFrame(byte[] rawData, final int length, final FrameFormat format) {
            renderFrame(rawData, length, format);

            hideLoading();

            if (mTeacherSideConnected) {
                if (mFrameSize != length) {
                    mFrameSize = length;
                    // Stop comes first because startEncoder does nothing while an encoder exists;
                    // without it a size change would keep the old encoder.
                    stopEncoder();
                    startEncoder();
                }
            } else {
                stopEncoder();
            }

            if (mAvcEncoder != null) {
                mAvcEncoder.encodeFrame(rawData);
            }
        }

        @Override
        public void onError() {
        }
    };

    private void renderFrame(byte[] rawData, final int length, final FrameFormat format) {
        // Render frame to texture view

        if (format == FrameFormat.NV21) {
            // The frame is drawn only when its length equals an NV21 frame of the configured size,
            // width × height × 3 / 2; for 1280 × 720 that is 1,382,400 bytes, and any other length
            // is skipped.
            int previewWidth = UsbPictureSettings.getPreviewWidth();
            int previewHeight = UsbPictureSettings.getPreviewHeight();
            if (length == previewWidth * previewHeight * 3 / 2) {
                Bitmap bitmap = mNV21ToBitmap.convert(rawData, previewWidth, previewHeight);
                if (bitmap != null) {
                    mTextureView.drawBitmap(bitmap);
                    onStillFrameSize(previewWidth, previewHeight);
                }
            }
        }
    }

    private void stopCameraPreview() {
        if (mUsbCamera != null) {
            mUsbCamera.disableHub();
            mUsbCamera.setPreviewCallBack(null);
            mUsbCamera.stopPreview();
        }
    }

    private void releaseCamera() {
        if (mUsbCamera != null) {
            mUsbCamera.close();
        }
    }

    private void connectTeacherClient() {
        // With the flag off no client is made and mTeacherSideConnected stays false, so the
        // preview callback never starts an encoder.
        if (!FeatureFlags.isDigilabEnabled(getActivity())) {
            return;
        }

        mVideoClient = new VideoClient(NetworkUtils.getIpAddress(getActivity()), 21003);
        mVideoClient.setChannel("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setConnectionListener(new ConnectionListener() {
            @Override
            public void onStatusChanged(int status, String message) {
                // 103: teacher side connected, 105: teacher side lost
                if (status == VideoClient.STATUS_TEACHER_CONNECTED) {
                    mTeacherSideConnected = true;
                } else if (status == VideoClient.STATUS_TEACHER_LOST) {
                    mTeacherSideConnected = false;
                    // Resetting the size makes the first frame after a reconnect differ from 0 and
                    // start a fresh encoder.
                    mFrameSize = 0;
                }
            }
        });
    }

    private void disconnectTeacherClient() {
        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }
        // The next client tells the teacher side anew, and its first connected frame starts an
        // encoder.
        mTeacherSideConnected = false;
        mFrameSize = 0;
    }

    private void startEncoder() {
        // Encode YUV image to H.264, send to digi-lab for further display

        if (mAvcEncoder == null) {
            final int width = mUsbCamera.getUvcCameraManager().getWidth();
            final int height = mUsbCamera.getUvcCameraManager().getHeight();

            AvcParameter avcParameter = new AvcParameter();
            avcParameter.width = width;
            avcParameter.height = height;
            // Only width, height and frame rate are set; frame interval, bitrate mode, profile and
            // level keep AvcParameter's defaults.
            avcParameter.frameRate = 10;

            mAvcEncoder = new AvcEncoder(avcParameter.width, avcParameter.height, avcParameter.frameRate,
                    avcParameter.frameInterval, avcParameter.bitrateMode, avcParameter.profile, avcParameter.profileLevel);
            mAvcEncoder.prepare();
            mAvcEncoder.setOutputListener(new AvcEncoder.OutputListener() {
                @Override
                public void onEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    byte[] packet = PacketPackager.pack(buffer, info, width, height);
                    if (mVideoClient != null) {
                        mVideoClient.send(packet);
                    }

                    Mp4Muxer muxer = Mp4Muxer.getInstance();
                    // The same encoded buffer is also written to the shared muxer at mTrackIndex
                    // whenever the muxer reports ready.
                    if (muxer.isReady()) {
                        Mp4Muxer.getInstance().writeSampleData(mTrackIndex, buffer, info);
                    }
                }

                @Override
                public void onFormatChanged(MediaFormat format) {
                }
            });
            mAvcEncoder.start();
        }
    }

    private void stopEncoder() {
        if (mAvcEncoder != null) {
            mAvcEncoder.stop();
            // Nulling lets the next startEncoder build a new encoder and stops onFrame feeding
            // this one.
            mAvcEncoder = null;
        }
    }

    private void startRecording() {
        mChronometer.start();
        sendDisableSetting();

        File outputFile = new File(StorageDirs.getMediaDir(getActivity()), DeviceUtils.createFileName("uvc"));
        // The device writes the file itself; finishRecording gets its path back from
        // stopRecording.
        mUsbCamera.startRecording(outputFile);
    }

    private void finishRecording(boolean reset) {
        // onPause passes false, so pausing while idle leaves buttons, chronometer and settings
        // untouched.
        if (mCameraButtons.isRecording() || reset) {
            mCameraButtons.reset();

            mChronometer.stop();
            sendEnableSetting();
            final String filePath = mUsbCamera.stopRecording();

            // An empty path means nothing to scan or announce; otherwise notifySaved runs only
            // once the media scan completes.
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(getActivity(), filePath, new MediaScanner.ScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        notifySaved(filePath);
                    }
                });
            }
        }
    }

    private void bindPreviewCallback() {
        mUsbCamera.setPreviewCallBack(mPreviewCallBack);
    }

    private class ResolutionChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action != null && action.equals("com.lanreno.uvc.resolution.changed")) {
                // A new converter replaces the old one, and renderFrame uses it from the next NV21
                // frame on.
                mNV21ToBitmap = new Nv21ToBitmap(getActivity());
            }
        }
    }

}
