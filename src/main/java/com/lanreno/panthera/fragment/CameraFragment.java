/*
 * Shows the camera preview, encodes each preview frame to H.264 through AvcEncoder, and sends the
 * encoded output to two places: the server's "videoForTeacher" channel while the macro switch is
 * on, and an MP4 file while Mp4Muxer is recording. In onResume the fragment connects the video
 * client, registers the macro broadcast receiver, and applies the preview size, which installs the
 * preview callback that creates the encoder lazily. onPause closes the camera, stops the encoder,
 * disconnects and unregisters. The receiver turns macro open and close notices into settings
 * changes plus a handler message, and on open the preview is reset so the encoder is rebuilt at
 * the new size.
 */
package com.lanreno.panthera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanreno.common.utils.BitmapUtils;
import com.lanreno.common.util.ToastUtils;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.digilab.client.VideoClient;
import com.lanreno.digilab.client.listener.OnErrorListener;
import com.lanreno.digilab.protocol.ChannelOpenInfo;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.MacroNotify;
import com.lanreno.digilab.protocol.PacketPackager;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.media.decoder.AvcEncoder;
import com.lanreno.media.decoder.Mp4Muxer;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.media.recorder.RecorderManager;
import com.lanreno.panthera.settings.MacroSwitchSettings;
import com.lanreno.panthera.settings.SwitchSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.CameraView;
import com.lanreno.panthera.widget.DisappearingDoodleView;
import com.lanreno.panthera.widget.NiceChronometer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraFragment extends Fragment {
    /**
     * Message codes that MacroChannelReceiver posts to CameraHandler.
     */
    private static final int MSG_MACRO_ON = 555;
    private static final int MSG_MACRO_OFF = 556;

    /**
     * A null value means no encoder. One is built on the next onPreviewSize callback, and it is
     * cleared in onPause and resetPreview so that the next size report rebuilds it.
     */
    private AvcEncoder mAvcEncoder = null;
    private CameraView mCameraView = null;
    private CameraButtons mCameraButtons = null;
    private NiceChronometer mChronometer = null;

    private VideoClient mVideoClient = null;
    /**
     * The last output format reported by the encoder, passed to Mp4Muxer.toggle when recording
     * starts. It is null until the encoder has reported a format.
     */
    private MediaFormat mMediaFormat = null;
    /**
     * The track index used in writeSampleData. This class writes every sample to track 0.
     */
    private int mTrackIndex = 0;

    /**
     * The preview size used when the big-screen setting is off. The defaults are 320x240, and
     * setPreviewSize replaces them.
     */
    private int mPreviewWidth = 320;
    private int mPreviewHeight = 240;
    private MacroChannelReceiver mMacroChannelReceiver = null;
    private Handler mHandler = null;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCameraView = (CameraView) view.findViewById(R.id.camera);
        mCameraButtons = (CameraButtons) view.findViewById(R.id.cameraBtns);
        mChronometer = (NiceChronometer) view.findViewById(R.id.timer);

        // The doodle overlay is made visible only when the laser-pointer teaching switch is on.
        // Otherwise it keeps the visibility set in the layout.
        if (SwitchSettings.isLaserPointerTeachingOn(getActivity())) {
            DisappearingDoodleView doodle_view = (DisappearingDoodleView) view.findViewById(R.id.doodle_view);
            doodle_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecorderManager.getInstance().init(getActivity());

        mCameraButtons.setOnClickListener(new CameraButtons.ClickListener() {
            @Override
            public void onRecordClick(boolean isScreenLocked) {
                toggleRecording();
            }

            @Override
            public void onCaptureClick() {
                saveSnapshot();
            }
        });

        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // The camera buttons are laid out again whenever the activity's toolbar is shown or
            // hidden.
            activity.setOnToolBarStateChangedListener(new BaseActivity.OnToolBarStateChangedListener() {
                @Override
                public void onToolBarStateChanged(boolean isShow) {
                    mCameraButtons.updateLayout();
                }
            });
        }

        // Both objects are created once per activity. The receiver is registered in onResume and
        // unregistered in onPause.
        mHandler = new CameraHandler(this);
        mMacroChannelReceiver = new MacroChannelReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new client is created and connected on every resume, pointing at the configured server
        // address on a fixed port.
        mVideoClient = new VideoClient(DeviceUtils.getServerAddress(getActivity()), 21003);
        mVideoClient.setChannel("videoForTeacher");
        mVideoClient.connect();
        // The error listener is empty, so connection errors have no effect on this screen.
        mVideoClient.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(int errorCode, String description) {
            }
        });

        DeviceUtils.registerReceiver(getActivity(), mMacroChannelReceiver, DigiLabReceivers.createIntentFilter());

        // This must run after the client exists, because it installs the preview callback whose
        // encoder output is sent through mVideoClient.
        applyPreviewSize();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCameraView != null) {
            // Closing the camera first stops new frames before the encoder is stopped. Nulling
            // mAvcEncoder makes the next resume build a fresh encoder.
            mCameraView.closeCamera();
        }

        if (mAvcEncoder != null) {
            mAvcEncoder.stop();
            mAvcEncoder = null;
        }

        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }

        DeviceUtils.unregisterReceiver(getActivity(), mMacroChannelReceiver);
    }

    @Override
    public void onDestroy() {
        // getActivity() can already be null at this point, so it is checked before reading the
        // push-IP switch.
        if (this.getActivity() != null
                && SwitchSettings.isPushIpOn(this.getActivity())) {
            DeviceUtils.reportCameraIp();
        }

        super.onDestroy();
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mCameraView.getSupportedPreviewSizes();
    }

    public Camera.Size getCameraSize() {
        return mCameraView.getCameraSize();
    }

    /**
     * The big-screen setting takes priority: it forces 352x288; otherwise the stored width and
     * height are used.
     */
    private void applyPreviewSize() {
        // 如果是大屏，用大屏的宽高
        if (MacroSwitchSettings.isBigScreen()) {
            setCameraPreviewSize(352, 288);
        } else {
            setCameraPreviewSize(mPreviewWidth, mPreviewHeight);
        }
    }

    private void setCameraPreviewSize(int width, int height) {
        if (mCameraView != null) {
            mCameraView.setPreviewSize(width, height);

            // 设置完预览大小后，重置回调从而让mAvcEncoder的大小达到正确的值
            setupPreviewCallback();
        }
    }

    /**
     * Order matters here. First the callback is detached so no frames reach the encoder, then the
     * preview is stopped, the encoder is stopped and dropped, and the callback is reinstalled.
     * Only after that is the size changed, so the next onPreviewSize finds mAvcEncoder null and
     * builds an encoder at the new size.
     */
    private void resetPreview() {
        if (mCameraView != null) {
            mCameraView.setOnPreviewCallback(null);
            mCameraView.getCamera().stopPreview();  // 切换前必须先停止预览
            if (mAvcEncoder != null) {
                mAvcEncoder.stop();
                mAvcEncoder = null; // so, recreate mAvcEncoder
            }
            setupPreviewCallback();
        }

        // 如果是大屏，用大屏的宽高
        if (MacroSwitchSettings.isBigScreen()) {
            if (mCameraView != null) {
                mCameraView.changePreviewSize(352, 288);
            }
        } else {
            mCameraView.changePreviewSize(mPreviewWidth, mPreviewHeight);
        }
    }

    /**
     * The stored size takes effect only while the big-screen setting is off. The reset happens in
     * both cases.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;

        resetPreview();
    }

    private synchronized void setupPreviewCallback() {
        mCameraView.setOnPreviewCallback(new CameraView.PreviewCallback() {
            @Override
            public void onPreviewSize(final int width, final int height) {
                // Only the first size report after mAvcEncoder becomes null builds an encoder.
                // Later reports are ignored while an encoder exists, which is why size changes go
                // through resetPreview.
                if (mAvcEncoder == null) {
                    AvcParameter param = new AvcParameter();
                    param.width = width;
                    param.height = height;
                    // The frame rate is fixed at 10. Interval, bitrate mode and profile come from
                    // AvcParameter's field values.
                    param.frameRate = 10;
                    mAvcEncoder = new AvcEncoder(param.width,
                            param.height, param.frameRate,
                            param.frameInterval, param.bitrateMode,
                            param.profile, param.profileLevel);

                    mAvcEncoder.setOutputListener(new AvcEncoder.OutputListener() {
                        @Override
                        public void onEncoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                            // Each encoded frame is packed with the width and height captured from
                            // onPreviewSize. It is streamed only while a client exists and the
                            // macro switch is on.
                            if (mVideoClient != null && MacroSwitchSettings.isMacroOn()) {

                                byte[] data = PacketPackager.pack(byteBuffer, bufferInfo, width, height);

                                mVideoClient.send(data);
                            }

                            // Recording does not depend on streaming. Every encoded frame is also
                            // written whenever the muxer reports it is ready.
                            if (Mp4Muxer.getInstance().isReady()) {
                                Mp4Muxer.getInstance().writeSampleData(mTrackIndex, byteBuffer, bufferInfo);
                            }
                        }

                        @Override
                        public void onFormatChanged(MediaFormat format) {
                            mMediaFormat = format;
                        }
                    });

                    mAvcEncoder.start();
                }
            }

            @Override
            public void onPreviewFrame(byte[] data) {
                // Frames that arrive before an encoder exists, or null frames, are dropped.
                boolean available = (mAvcEncoder != null && data != null);

                if (available) {
                    mAvcEncoder.encodeFrame(data);
                }
            }
        });
    }

    /**
     * Grabs the current preview bitmap and writes it as a .jpg with a generated name into the
     * media (DCIM) directory. It then shows the saved path in a toast.
     */
    private void saveSnapshot() {
        Bitmap snapshot = mCameraView.getBitmap();

        // Save snapshot as photo
        File photo = new File(StorageDirs.getMediaDir(getActivity()), DeviceUtils.createFileName("jpg"));

        BitmapUtils.saveBitmap(snapshot, photo);

        ToastUtils.show(getActivity(), "Saved as " + photo.getPath());
    }

    /**
     * A new file name is generated on every call, including when recording stops. toggle returns
     * the new recording state. On stop, the toast shows the muxer's own output path rather than
     * the local media name, and then the muxer is closed.
     */
    private void toggleRecording() {
        // Start or stop recording as mp4
        File media = new File(StorageDirs.getMediaDir(getActivity()), DeviceUtils.createFileName("mp4"));
        boolean isRecording = Mp4Muxer.getInstance().toggle(media.getAbsolutePath(), mMediaFormat);

        mCameraButtons.setRecording(isRecording);

        if (isRecording) {
            mChronometer.start();
        } else {
            ToastUtils.show(getActivity(), "Saved as " + Mp4Muxer.getInstance().getOutputPath());
            mChronometer.stop();
            Mp4Muxer.getInstance().close();
        }
    }

    /**
     * Acts only on intents whose connectivity_Flags is 2 and whose DataPacket has cmdType 1. The
     * packet is parsed as a MacroNotify, and any other intent is ignored.
     */
    public class MacroChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // A missing extra defaults to 0, so intents without it are ignored.
            int connectedFlags = intent.getIntExtra("connectivity_Flags", 0);

            if (connectedFlags == 2) {
                DataPacket dataPacket = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");

                if (dataPacket.cmdType == 1) {
                    MacroNotify macroNotify =
                            new MacroNotify();

                    macroNotify.parse(dataPacket.data);

                    if (macroNotify.item != null) {
                        if (macroNotify.isOpenChannel()) {
                            ChannelOpenInfo openInfo =
                                    new ChannelOpenInfo(macroNotify);
                            MacroSwitchSettings.setMacroOn();

                            // The big-screen setting is updated before the message is posted so
                            // that resetPreview, run by the handler, reads the new isBigScreen
                            // value.
                            MacroSwitchSettings.updateBigScreen(openInfo.getWidth(), openInfo.getHeight());
                            DeviceUtils.sendMessage(mHandler, MSG_MACRO_ON, openInfo);
                        } else if (macroNotify.isCloseChannel()) {
                            MacroSwitchSettings.turnOffChannel();
                            DeviceUtils.sendEmptyMessage(mHandler, MSG_MACRO_OFF);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference so that queued messages do not keep it alive.
     * Only MSG_MACRO_ON triggers an action, which is resetPreview. MSG_MACRO_OFF is received
     * without effect.
     */
    private static class CameraHandler extends Handler {
        private WeakReference<Fragment> mmOut = null;

        private CameraHandler(Fragment out) {
            mmOut = new WeakReference<Fragment>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            // This is null once the fragment has been collected, and then the message is skipped.
            CameraFragment out = (CameraFragment) mmOut.get();

            if (out != null && msg.what == MSG_MACRO_ON) {
                out.resetPreview();
            }
        }
    }
}
