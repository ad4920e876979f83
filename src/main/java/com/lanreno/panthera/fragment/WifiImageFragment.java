/*
 * Shows a Wi-Fi camera's stream and, in portrait, a browsable list of saved photos. onResume makes
 * sure a camera device of type 1 is stored and starts CameraSearcher on its IP and port. The found
 * camera is posted to FrameHandler, and bindWifiCamera then posts each of its frames through the
 * same handler. H.264 frames are decoded by a VideoDecoder onto the texture view, while RGB frames
 * become bitmaps that are drawn as still images and stop the decoder. Recording captures the
 * texture view, and onPause stops the camera, the decoder, queued messages, any recording and the
 * search.
 */
package com.lanreno.panthera.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraSearcher;
import com.lanreno.camera.FrameFormat;
import com.lanreno.camera.wifi.SocketCamera;
import com.lanreno.common.util.LogUtils;
import com.lanreno.common.util.DisplayUtils;
import com.lanreno.common.util.ToastUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.media.gallery.MediaScanner;
import com.lanreno.media.decoder.EncodedFrame;
import com.lanreno.media.decoder.VideoDecoder;
import com.lanreno.media.video.VideoRecorder;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.settings.SwitchSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.DisappearingDoodleView;
import com.lanreno.panthera.widget.FileListRecycler;
import com.lanreno.panthera.widget.ZoomImageView;
import com.lanreno.recyclerview.GridSpaceItemDecoration;
import com.lanreno.recyclerview.IgnoreGridLayoutManager;
import com.lanreno.recyclerview.SwipeMenuListHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class WifiImageFragment extends ImageFragment {

    /**
     * The found-camera, H.264-frame and RGB-frame codes are posted by the search and preview
     * callbacks and dispatched by FrameHandler on the thread that created it.
     */
    private static final int MSG_VIDEO_FRAME_ARRIVED = 11;
    private static final int MSG_RGB_FRAME_ARRIVED = 12;
    private static final int MSG_CAMERA_FOUND = 13;
    private static final int MSG_INSERT_CALI_TO_DB = 14;
    /**
     * Decoder and recorder always use 1280 × 720; decodeFrame swaps the two only for the view's
     * preview size in portrait.
     */
    private static final int PREVIEW_HEIGHT = 720;
    private static final int PREVIEW_WIDTH = 1280;

    private Camera2 mWifiCamera = null;
    private VideoDecoder mAvcDecoder = null;
    /**
     * Format of the first frame after binding; a later frame in another format makes the activity
     * swap in a fresh fragment.
     */
    private FrameFormat mFrameFormat = null;
    private VideoRecorder mVideoRecorder = null;

    private ZoomImageView mZoomImageView = null;

    /**
     * Both stay null outside portrait; mDataList is the list the recycler shows, refilled in place
     * by LoadImageListTask.
     */
    private SwipeMenuListHelper<String> mSuperRecycler = null;
    private List<String> mDataList = null;

    /**
     * FrameHandler instance; onPause removes all its pending messages so nothing queued is handled
     * after pause.
     */
    private Handler mHandler = null;

    public static WifiImageFragment newInstance() {
        return new WifiImageFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_micro_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        // List and zoom view exist only in portrait; in landscape onViewCreated sets up just the
        // doodle view.
        if (activity != null && DeviceUtils.isPortrait(activity)) {

            final SwipeMenuRecyclerView swipeMenuRecyclerView = view.findViewById(R.id.list);

            mDataList = new ArrayList<>();
            mSuperRecycler = new FileListRecycler(activity, swipeMenuRecyclerView, mDataList);
            // The grid has 4 columns on tablets and 2 otherwise, with 5 as the item spacing.
            mSuperRecycler.setLayoutManagerWithDecoration(new IgnoreGridLayoutManager(activity, DisplayUtils.isTablet(activity) ? 4 : 2),
                    new GridSpaceItemDecoration(5));
            mSuperRecycler.setOnItemClickListener(new SwipeMenuListHelper.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A click loads that file with Glide into the zoom view and hides the list; a
                    // single tap on the zoom view reverses the swap.
                    if (!mDataList.isEmpty()) {
                        String imagePath = mDataList.get(position);

                        Glide.with(activity)
                                .load(imagePath)
                                .into(mZoomImageView);
                        swipeMenuRecyclerView.setVisibility(View.GONE);
                        mZoomImageView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The click listener above reads mZoomImageView only when an item is clicked, so
            // assigning it here, after the listener, is in time.
            mZoomImageView = view.findViewById(R.id.ziv);
            mZoomImageView.setOnSingleTapListener(new ZoomImageView.SingleTapListener() {
                @Override
                public void onSingleTap() {
                    mZoomImageView.setVisibility(View.GONE);
                    swipeMenuRecyclerView.setVisibility(View.VISIBLE);
                }
            });

            String path = StorageDirs.getMediaDir(activity).getPath();
            // The directory is listed off the main thread; the task holds the fragment only
            // weakly.
            new LoadImageListTask(this).execute(path);
            mTextureView.setIsCanTouch(true);
        }

        // The doodle view is shown whenever this setting is on, in either orientation.
        if (SwitchSettings.isLaserPointerTeachingOn(getActivity())) {
            DisappearingDoodleView doodleView = view.findViewById(R.id.doodle_view);
            doodleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, on the main thread, before onResume can post a found camera to it.
        mHandler = new FrameHandler(this);

        // When the buttons are absent no record or capture handling is installed.
        if (mCameraButtons != null) {
            mCameraButtons.setOnClickListener(new CameraButtons.ClickListener() {
                @Override
                public void onRecordClick(boolean isRecording) {
                    if (isRecording) {
                        startRecording();
                    } else {
                        stopRecording();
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
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CamDevice camera = ensureCameraDevice(Objects.requireNonNull(getActivity()));
        // ensureCameraDevice gives the Wi-Fi entry type 1 and the USB entry type 2, so a current
        // USB device shows the lost-camera toast and no search starts.
        if (camera.getType() != 1) {
            ToastUtils.show(Objects.requireNonNull(getActivity()), R.string.camera_is_lost);
            return;
        }
        CameraSearcher.getInstance().startSearch(camera.getIp(), camera.getPort(),
                new CameraSearcher.SearchListener() {
                    @Override
                    public void onCameraFound(Camera2 wifiCamera) {
                        // Binding is deferred to handleMessage, so it runs on the handler's thread
                        // rather than in the searcher's callback.
                        DeviceUtils.sendMessage(mHandler, MSG_CAMERA_FOUND, wifiCamera);
                    }

                    @Override
                    public void onSearchRetry(int retry) {
                        LogUtils.log(WifiImageFragment.this, "trying to find camera : %d", retry);
                        // The error shows from retry 11 onward and again on each later retry; the
                        // search itself is not stopped here.
                        if (retry > 10) {
                            showError();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // The callback is cleared before stopping so no more frames are posted, and nulling
        // mWifiCamera keeps decodeFrame from building a decoder for it.
        if (mWifiCamera != null) {
            mWifiCamera.setPreviewCallBack(null);
            mWifiCamera.stopPreview();
            mWifiCamera = null;
        }

        if (mAvcDecoder != null) {
            mAvcDecoder.stop();
            mAvcDecoder = null;
        }

        if (mHandler != null) {
            // Drops queued frames and found-camera messages, so a camera found just before pause
            // is not bound after it.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Does nothing when no recorder exists, since stopRecording checks mVideoRecorder.
        stopRecording();

        CameraSearcher.getInstance().stopSearch();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private static class LoadImageListTask extends AsyncTask<String, Void, Void> {

        private final WeakReference<WifiImageFragment> mFragment;
        // Filled in the background; the adapter's list takes it on the main thread.
        private final List<String> mPaths = new ArrayList<>();

        LoadImageListTask(WifiImageFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is used, as the directory to list.
            String dirPath = strings[0];
            WifiImageFragment fragment = this.mFragment.get();

            // When the fragment is gone, the path is empty or not a directory, or it holds no
            // files, mPaths stays empty and the shown list is cleared.
            if (fragment != null && !TextUtils.isEmpty(dirPath)) {
                File file = new File(dirPath);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        List<File> list = Arrays.asList(files);
                        // Newest files first
                        Collections.sort(list, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return compareFiles(o1, o2);
                            }

                            public int compareFiles(File o1, File o2) {
                                // Example: a file modified at 2,000 ms against one at 1,000 ms
                                // returns -1, so the 2,000 ms file sorts first; equal times return
                                // 0.
                                return o1.lastModified() > o2.lastModified() ? -1 : (o1.lastModified() < o2.lastModified() ? 1 : 0);
                            }
                        });

                        for (File f : list) {
                            // Only regular files ending in ".jpg" are kept; String.endsWith is
                            // case-sensitive, so ".JPG" names are skipped.
                            if (f.isFile()) {
                                String path = f.getPath();
                                if (!TextUtils.isEmpty(path) && path.endsWith(".jpg")) {
                                    mPaths.add(path);
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            WifiImageFragment fragment = this.mFragment.get();
            if (fragment != null) {
                // The same list object is refilled, so the adapter built on it in onViewCreated
                // sees the new paths.
                fragment.mDataList.clear();
                fragment.mDataList.addAll(mPaths);
                if (!fragment.mDataList.isEmpty()) {
                    fragment.mSuperRecycler.notifyDataSetChanged();
                }
            }
        }
    }

    private static class FrameHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected while messages are queued; messages that
         * find it gone are dropped.
         */
        private WeakReference<Fragment> fragmentRef = null;

        private FrameHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiImageFragment fragment = (WifiImageFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_CAMERA_FOUND:
                        // Each case hands the message object back to the fragment: a found camera,
                        // an encoded frame or a decoded bitmap.
                        fragment.bindWifiCamera((Camera2) msg.obj);
                        break;
                    case MSG_VIDEO_FRAME_ARRIVED:
                        fragment.decodeFrame((EncodedFrame) msg.obj);
                        break;
                    case MSG_RGB_FRAME_ARRIVED:
                        fragment.showStillImage((Bitmap) msg.obj);
                    default:
                        break;
                }
            }
        }
    }

    private void bindWifiCamera(Camera2 wifiCamera) {
        mWifiCamera = wifiCamera;
        mWifiCamera.setPreviewCallBack(new Camera2.PreviewCallback() {
            @Override
            public void onFrame(byte[] rawData, int length, FrameFormat format) {
                // The first frame fixes mFrameFormat; a frame in a different format replaces this
                // fragment with a new one and is itself dropped.
                if (mFrameFormat == null) {
                    mFrameFormat = format;
                } else if (mFrameFormat != format) {
                    MicroImageActivity activity = (MicroImageActivity) getActivity();
                    if (activity != null && !activity.isDestroyed()) {
                        activity.replaceFragment(WifiImageFragment.newInstance());
                    }
                    return;
                }


                // H.264 bytes are wrapped and decoded later on the handler's thread, while RBG
                // bytes are decoded to a bitmap right here and only the drawing is posted.
                if (format == FrameFormat.H264) {
                    EncodedFrame frame = new EncodedFrame(rawData);
                    DeviceUtils.sendMessage(mHandler, MSG_VIDEO_FRAME_ARRIVED, frame);
                } else if (format == FrameFormat.RBG && rawData != null && length > 0) {

                    // BitmapFactory returns null for bytes it cannot decode, and showStillImage
                    // ignores a null bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, length);
                    DeviceUtils.sendMessage(mHandler, MSG_RGB_FRAME_ARRIVED, bitmap);
                }
            }

            @Override
            public void onError() {
                showError();
            }
        });

        setCamera(mWifiCamera);

        // The context is given before the stream starts: the first frame's status is sent with it.
        if (mWifiCamera instanceof SocketCamera) {
            ((SocketCamera) wifiCamera).setContext(getActivity());
        }
        mWifiCamera.startPreview();
    }

    private void decodeFrame(EncodedFrame frame) {
        // Frames that arrive once the fragment is detached or being removed are dropped.
        if (!isAdded() || isRemoving() || isDetached()) {
            return;
        }

        // The decoder is built lazily on the first H.264 frame while the camera runs; later frames
        // reuse it.
        if (mAvcDecoder == null && mWifiCamera != null && mWifiCamera.isRunning()) {
            // Portrait gives the view 720 × 1280 and landscape 1280 × 720, but the decoder itself
            // is always built at 1280 × 720.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mTextureView.setPreviewSize(PREVIEW_HEIGHT, PREVIEW_WIDTH);
            } else {
                mTextureView.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            }

            // With no surface texture yet, no decoder is made; this frame is dropped and the next
            // one tries again.
            if (mTextureView != null && mTextureView.getSurfaceTexture() != null) {

                try {
                    mAvcDecoder = new VideoDecoder(new Surface(mTextureView.getSurfaceTexture()), PREVIEW_WIDTH, PREVIEW_HEIGHT);
                } catch (IOException | MediaCodec.CodecException | IllegalArgumentException e) {
                    e.printStackTrace();
                    mAvcDecoder = null;
                    return;
                }

                mAvcDecoder.start();

                updateScale();
            }
        }

        if (mAvcDecoder != null) {
            mAvcDecoder.enqueueFrame(frame);
            // The loading view is hidden only once a decoder has taken a frame.
            hideLoading();
        }
    }

    private void showStillImage(Bitmap bitmap) {
        if (bitmap != null) {
            // A still image stops and drops the decoder; a later H.264 frame would rebuild it
            // through decodeFrame.
            if (mAvcDecoder != null) {
                mAvcDecoder.stop();
                mAvcDecoder = null;
            }
            hideLoading();
            mTextureView.drawBitmap(bitmap);
            onStillFrameSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void takePicture(Camera2.SnapshotCallback callback) {
        // Does nothing until a camera has been found and bound.
        if (mWifiCamera != null) {
            mWifiCamera.capture(callback);
        }
    }

    private void startRecording() {
        // The recorder captures the texture view at the fixed 1280 × 720 whatever orientation the
        // preview uses.
        mVideoRecorder = new VideoRecorder(mTextureView, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        mVideoRecorder.setDirectory(StorageDirs.getMediaDir(getContext()).getAbsolutePath());
        String fileName = DeviceUtils.createFileName("VID", "mp4");
        mVideoRecorder.startRecording(fileName, VideoRecorder.BITMAP_FORMAT_ABRG);
        mChronometer.start();
        sendDisableSetting();
    }

    private void stopRecording() {
        if (mVideoRecorder != null) {
            final String filePath = mVideoRecorder.stopRecording();
            mChronometer.stop();

            // notifySaved waits for the media scan to finish; an empty path skips both.
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(getActivity(), filePath, new MediaScanner.ScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        notifySaved(filePath);
                    }
                });
            }

            if (mCameraButtons != null) {
                mCameraButtons.reset();
            }

            sendEnableSetting();
        }
    }

    /**
     * Creates the default camera devices when none is stored yet,
     * otherwise keeps the stored Wi-Fi camera's IP address up to date.
     */
    private CamDevice ensureCameraDevice(Context context) {
        CamDevice camera = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();

        // An id of 0 or less is taken as no stored device, so the defaults are created.
        if (camera.getId() <= 0) {
            CamDevice tempCamera = new CamDevice();
            tempCamera.setName("Wi-Fi Camera");
            tempCamera.setType(1);
            tempCamera.setPort(8080);
            // With the default-IP flag, the address is derived from the fixed number "51";
            // otherwise it is derived from the student number.
            if (FeatureFlags.isDefaultIp151Enabled(context)) {
                tempCamera.setIp(DeviceUtils.getCameraIpAddress(context, "51"));
            } else {
                tempCamera.setIp(DeviceUtils.getCameraIpAddress(context, StudentSettings.getStudentNo()));
            }

            camera = ComponentManager.getInstance().getCameraDeviceApi()
                    .newCameraDevice(tempCamera.getName(), tempCamera.getIp(), tempCamera.getPort(), tempCamera.getType());
            // The new Wi-Fi entry becomes the current device; the USB entry, when made, is only
            // added to the list.
            ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(camera);

            // The USB entry is created only with the USB flag and only on this first-run path.
            if(FeatureFlags.isUsbCameraEnabled(getActivity())) {
                CamDevice tempUsbCamera = new CamDevice();
                tempUsbCamera.setName("USB Camera");
                tempUsbCamera.setType(2);
                tempUsbCamera.setIp("");
                tempUsbCamera.setPort(0);
                ComponentManager.getInstance().getCameraDeviceApi()
                        .newCameraDevice(tempUsbCamera.getName(), tempUsbCamera.getIp(), tempUsbCamera.getPort(), tempUsbCamera.getType());
            }
            return ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
        } else {
            // With the default-IP flag, the stored address is left alone. Otherwise the Wi-Fi
            // entry, if the list still holds it, is rewritten only when the derived address
            // differs from the stored one.
            if (!FeatureFlags.isDefaultIp151Enabled(context)) {
                String localIp = DeviceUtils.getCameraIpAddress(context, StudentSettings.getStudentNo());
                CamDevice cameraDevice = ComponentManager.getInstance().getCameraDeviceApi().queryCameraDevice("Wi-Fi Camera");
                if (cameraDevice != null && !localIp.equals(cameraDevice.getIp())) {
                    cameraDevice.setIp(localIp);
                    ComponentManager.getInstance().getCameraDeviceApi().updateCameraDevice(cameraDevice);
                    // The current device may be the entry just rewritten: it is read back.
                    camera = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
                }
            }
            return camera;
        }
    }
}
