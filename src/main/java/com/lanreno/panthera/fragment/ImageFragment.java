/*
 * Base fragment for a camera image screen. It inflates the preview layout, builds a ruler overlay
 * manager in landscape only, and routes UI work through a Handler that holds the fragment weakly.
 * Subclasses supply takePicture and call the protected helpers (showError, hideLoading,
 * notifySaved, sendEnableSetting, onStillFrameSize) from camera threads. Those helpers post
 * messages that the handler turns into loading-text changes, thumbnail refreshes, image
 * orientation modes and setting-button visibility. On each resume the calibration is reloaded, and
 * updateScale turns it into units per preview pixel for the overlay. saveCapture draws the
 * overlays, writes a JPEG and stores a per-image scale row in the calibration database.
 */
package com.lanreno.panthera.fragment;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.calibration.CalibrationDao;
import com.lanreno.camera.calibration.CalibrationDbHelper;
import com.lanreno.common.util.ToastUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.CalibrationInfo;
import com.lanreno.media.gallery.MediaSaver;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.activity.DynamicMeasureBaseActivity;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.settings.ImageTransferSettings;
import com.lanreno.panthera.settings.PictureSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.panthera.widget.AutoFitTextureView;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.NiceChronometer;
import com.lanreno.panthera.widget.RulerOverlayManager;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ImageFragment extends Fragment {

    /**
     * These ids share one handler with the image transfer modes in ImageHandler and with the value
     * from ImageTransferSettings.getMode(), so the values must not collide.
     */
    private static final int MSG_ERROR = 123;
    private static final int MSG_THUMBNAIL = 124;
    private static final int MSG_HIDE_TIP = 125;
    private static final int MSG_ENABLED_SETTING = 126;
    private static final int MSG_DISABLED_SETTING = 127;

    /**
     * These protected views are assigned in onViewCreated; subclasses may use them only after
     * that.
     */
    protected NiceChronometer mChronometer = null;
    protected AutoFitTextureView mTextureView = null;
    private TextView mLoadingTv = null;

    protected CameraButtons mCameraButtons = null;

    /**
     * Created only in landscape and with a live activity, otherwise it stays null, so every use is
     * null-checked.
     */
    private RulerOverlayManager mMicroSettingsUI = null;
    /**
     * Loaded in onResume and possibly null; a null value makes updateScale and saveScale do
     * nothing.
     */
    private CalibrationInfo mCalibrationInfo = null;
    /** Set on each resume: the next still frame updates the scale (see onStillFrameSize). */
    private volatile boolean mScaleOutdated = false;

    /**
     * Created in onActivityCreated; notifySaved and onStillFrameSize post to it directly, so it
     * must exist by then.
     */
    private Handler mHandler = null;

    /**
     * Read only in onViewCreated, so hideButtons takes effect only if it is called before the view
     * is created.
     */
    private boolean mHideButtons = false;

    /**
     * Must capture a frame and pass a bitmap to the callback; it is invoked from
     * captureWithCallback only while a capture is in progress.
     */
    public abstract void takePicture(Camera2.SnapshotCallback callback);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_micro_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mChronometer = view.findViewById(R.id.timer);
        mTextureView = view.findViewById(R.id.textureView);
        mLoadingTv = view.findViewById(R.id.loading);
        mCameraButtons = view.findViewById(R.id.cameraBtns);

        final Activity activity = getActivity();
        // The overlay manager is skipped in portrait and when the activity is finishing or
        // destroyed, leaving mMicroSettingsUI null.
        if (null != activity && !activity.isFinishing() && !activity.isDestroyed() && !DeviceUtils.isPortrait(activity)) {

            mMicroSettingsUI = new RulerOverlayManager(getActivity());
            mMicroSettingsUI.bindSettingButtons(view);
            mMicroSettingsUI.initRulerOverlay(view);
            // The setting buttons start hidden; hideLoading sends MSG_ENABLED_SETTING to show them
            // once frames arrive.
            mMicroSettingsUI.hideSettingButtons();
        }

        // The listener stays registered and runs on every layout pass, so the overlay and any
        // DynamicMeasureBaseActivity host get the new measured size after each resize.
        mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mMicroSettingsUI != null) {
                    mMicroSettingsUI.setPreviewSize(mTextureView.getMeasuredWidth(), mTextureView.getMeasuredHeight());
                }

                notifyPreviewSize(mTextureView.getMeasuredWidth(), mTextureView.getMeasuredHeight());
            }
        });

        mTextureView.setTapClickListener(new AutoFitTextureView.OnTapClickListener() {
            @Override
            public void onClick() {
                // Uses the activity captured in onViewCreated and assumes it is a BaseActivity.
                BaseActivity baseActivity  = (BaseActivity)activity;
                if (baseActivity != null) {
                    baseActivity.toggleBars();
                }
            }
        });

        mTextureView.setIsCanTouch(false);

        if (mHideButtons) {
            if (mCameraButtons != null) {
                mCameraButtons.hide();
            }

            if (mMicroSettingsUI != null) {
                mMicroSettingsUI.hide();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so every message and posted Runnable runs on the UI thread.
        mHandler = new ImageHandler(this);

        if (null != mMicroSettingsUI) {
            // The overlay manager shares this handler, so every id sent to it lands in the one
            // ImageHandler switch; this is why the ids must stay distinct.
            mMicroSettingsUI.setHandler(mHandler);
        }

        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setOnToolBarStateChangedListener(new BaseActivity.OnToolBarStateChangedListener() {
                @Override
                public void onToolBarStateChanged(boolean isVisible) {
                    if (mMicroSettingsUI != null) {
                        mMicroSettingsUI.refreshSettingButtons();
                    }
                    if (mCameraButtons != null) {
                        mCameraButtons.updateLayout();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume and may be null; the scale code checks for that before use.
        mCalibrationInfo = ComponentManager.getInstance().getCalibrateApi().getCalibration(getActivity());
        mScaleOutdated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    protected void sendMessage(int msg) {
        DeviceUtils.sendMessage(mHandler, msg);
    }

    protected void showError() {
        DeviceUtils.sendMessage(mHandler, MSG_ERROR);
    }

    protected void notifySaved(final String path) {
        DeviceUtils.sendMessage(mHandler, MSG_THUMBNAIL);
        // The toast is posted to the handler so it is shown on the UI thread, even when this is
        // called from a camera or media-scan callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = "Saved as " + path;
                ToastUtils.show(getActivity(), text);
            }
        });
    }

    /**
     * Acts only while the loading text is visible. It hides the text, shows the setting buttons,
     * then sends the stored orientation mode again.
     */
    protected void hideLoading() {
        if (mLoadingTv.isShown()) {
            DeviceUtils.sendMessage(mHandler, MSG_HIDE_TIP);
            sendEnableSetting();
            // The mode value doubles as a message id, which ImageHandler maps to one of the four
            // orientation calls.
            sendMessage(ImageTransferSettings.getMode());
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; a
     * message handled after the fragment is collected is dropped.
     */
    private static class ImageHandler extends Handler {

        private WeakReference<Fragment> fragmentRef = null;

        private ImageHandler(Fragment out) {
            fragmentRef = new WeakReference<>(out);
        }

        @Override
        public void handleMessage(Message msg) {

            ImageFragment out = (ImageFragment) fragmentRef.get();
            if (null == out) {
                return;
            }

            switch (msg.what) {

                // image transfer modes
                case ImageTransferSettings.MODE_NORMAL:
                    out.showNormalImage();
                    break;
                case ImageTransferSettings.MODE_MIRROR:
                    out.showMirroredImage();
                    break;
                case ImageTransferSettings.MODE_FLIP:
                    out.showFlippedImage();
                    break;
                case ImageTransferSettings.MODE_MIRROR_FLIP:
                    out.showMirroredAndFlippedImage();
                    break;


                case MSG_ERROR:
                    out.showUnableConnect();
                    break;
                case MSG_THUMBNAIL:
                    out.notifyThumbnail();
                    break;
                case MSG_HIDE_TIP:
                    out.hideLoadingView();
                    break;

                case MSG_ENABLED_SETTING:
                    if (out.mMicroSettingsUI != null) {
                        out.mMicroSettingsUI.showSettingButtons();
                    }
                    break;
                case MSG_DISABLED_SETTING:
                    if (out.mMicroSettingsUI != null) {
                        out.mMicroSettingsUI.hideSettingButtons();
                    }
                    break;
                case HubSettings.MSG_HUB_STATE_CHANGED:
                    if (out.mMicroSettingsUI != null) {
                        out.mMicroSettingsUI.updateButtonState();
                    }
                    break;

                // Unknown ids, including mode values outside the four constants, are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Units per preview pixel across: the calibrated width times pixX, divided by the preview
     * width, then scaled by the calibrated objective over the current one. For example, width
     * 1920, pixX 0.5 and preview 960 give 1.0; calibrated at 10 and viewed at 40, this becomes
     * 1.0*10/40 = 0.25. Both strings are parsed with Float.parseFloat, and a zero preview width
     * gives Infinity.
     */
    private float calcRealWidth(float currentMagnify) {
        float objectiveWidth = Float.parseFloat(mCalibrationInfo.getWidth());
        float pixX = Float.parseFloat(mCalibrationInfo.getPixX());
        float result = objectiveWidth * pixX / mTextureView.getPreviewWidth();
        return result * (mCalibrationInfo.getObjectiveX() / currentMagnify);
    }

    /**
     * Same steps as calcRealWidth on the vertical axis, using the height, pixY and the preview
     * height.
     */
    private float calcRealHeight(float currentMagnify) {
        float objectiveHeight = Float.parseFloat(mCalibrationInfo.getHeight());
        float pixY = Float.parseFloat(mCalibrationInfo.getPixY());
        float result = objectiveHeight * pixY / mTextureView.getPreviewHeight();
        return result * (mCalibrationInfo.getObjectiveX() / currentMagnify);
    }

    /**
     * Stores the pixel size for one saved image under its name. The calibrated pixel size holds at
     * the calibrated resolution, so a bitmap of another size gets a proportionally adjusted value.
     * For example, pixX 0.5 at width 1920 for a 3840-wide bitmap gives 0.5*1920/3840 = 0.25.
     */
    private void saveScale(String name, Bitmap bitmap) {
        if (null == mCalibrationInfo) {
            return;
        }

        int bitmapWidthPixels = bitmap.getWidth();
        int bitmapHeightPixels = bitmap.getHeight();

        float actualPixelInMicronWidth = Float.parseFloat(mCalibrationInfo.getPixX());
        float actualPixelInMicronHeight = Float.parseFloat(mCalibrationInfo.getPixY());

        int realWidth = Integer.parseInt(mCalibrationInfo.getWidth());
        int realHeight = Integer.parseInt(mCalibrationInfo.getHeight());

        // The rescale happens only when both dimensions differ from the calibration and neither is
        // zero; if just one differs, the calibrated values are stored as they are.
        if (bitmapWidthPixels != realWidth && bitmapHeightPixels != realHeight && bitmapWidthPixels != 0 && bitmapHeightPixels != 0) {
            actualPixelInMicronWidth = actualPixelInMicronWidth * realWidth / bitmapWidthPixels;
            actualPixelInMicronHeight = actualPixelInMicronHeight * realHeight / bitmapHeightPixels;
        }

        // A new helper and DAO are made on each call; the row is keyed by the file name without
        // its extension.
        CalibrationDbHelper calibrationDbHelper = new CalibrationDbHelper(getActivity());
        SQLiteDatabase writableDatabase = calibrationDbHelper.getWritableDatabase();
        CalibrationDao calibrationDao = new CalibrationDao(writableDatabase);
        calibrationDao.insert(name, actualPixelInMicronWidth, actualPixelInMicronHeight);
    }

    private void hideLoadingView() {
        if (mLoadingTv.isShown()) {
            mLoadingTv.setVisibility(View.GONE);
        }
    }

    private void showUnableConnect() {
        // Shows the loading text again if it was hidden and replaces it with the unable-to-connect
        // message.
        if (!mLoadingTv.isShown()) {
            mLoadingTv.setVisibility(View.VISIBLE);
        }
        mLoadingTv.setText(R.string.unable_connect_camera);
    }

    private void notifyThumbnail() {
        Activity activity = getActivity();
        // Only a MicroImageActivity host has a thumbnail to refresh; any other host skips this.
        if (null == activity || !(activity instanceof MicroImageActivity)) {
            return;
        }

        MicroImageActivity microImageActivity = (MicroImageActivity) getActivity();

        // isAdded guards against the fragment being detached between the message being posted and
        // being handled.
        if (isAdded() && null != microImageActivity) {
            microImageActivity.refreshThumbnail();
        }
    }

    /**
     * Draws the original through a scale matrix into a new bitmap whose size is truncated to int;
     * with ratio 2, a 1920x1080 bitmap becomes 3840x2160.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap, float widthScaleRatio, float heightScaleRatio) {
        Bitmap scaledBitmap = Bitmap.createBitmap((int) (originalBitmap.getWidth() * widthScaleRatio),
                (int) (originalBitmap.getHeight() * heightScaleRatio), originalBitmap.getConfig());
        Canvas canvas = new Canvas(scaledBitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(widthScaleRatio, heightScaleRatio);
        canvas.drawBitmap(originalBitmap, matrix, new Paint());
        return scaledBitmap;
    }

    /**
     * Passes the open camera to the overlay manager; without a manager, as in portrait, the call
     * does nothing.
     */
    protected void setCamera(Camera2 camera2) {
        if (mMicroSettingsUI != null) {
            mMicroSettingsUI.setCamera(camera2);
        }
    }

    /**
     * The two values are compared with exact float equality. When they match, the ratio inside
     * calcRealWidth is 1 and the calibrated sizes apply. Without a calibration nothing is moved.
     */
    protected void updateScale() {
        if (null == mCalibrationInfo) {
            return;
        }
        float calibratedObjectiveX = mCalibrationInfo.getObjectiveX();
        float objectiveX = ObjectiveXStore.getObjectiveX();

        // With a different objective, the calibration is rescaled to it; for example, calibrated
        // at 10 and now at 40, each per-pixel size becomes a quarter of the calibrated one.
        if (objectiveX != calibratedObjectiveX) {
            applyObjective(objectiveX);
        } else {
            if (mMicroSettingsUI != null) {
                float w = calcRealWidth(calibratedObjectiveX);
                float h = calcRealHeight(calibratedObjectiveX);
                mMicroSettingsUI.setUnitsPerPixel(w, h);
            }
        }
    }

    /**
     * Subclasses that draw still frames call this with each frame's size, from any thread. The
     * first frame after a resume, or of a new size, gives the preview its size and updates the
     * scale, as the H.264 decoder's start does.
     */
    protected void onStillFrameSize(final int width, final int height) {
        // mScaleOutdated is cleared before posting, so one resume queues a single update while
        // frames of the same size keep arriving; a size change queues another.
        if (mScaleOutdated || width != mTextureView.getPreviewWidth()
                || height != mTextureView.getPreviewHeight()) {
            mScaleOutdated = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The preview size is set before updateScale, because calcRealWidth and
                    // calcRealHeight divide by it.
                    mTextureView.setPreviewSize(width, height);
                    updateScale();
                }
            });
        }
    }

    /**
     * Recomputes the overlay scale for the given objective; unlike updateScale it does not check
     * mCalibrationInfo, so a calibration must already be loaded.
     */
    public void applyObjective(float objective) {
        if (mMicroSettingsUI != null) {
            float w = calcRealWidth(objective);
            float h = calcRealHeight(objective);
            mMicroSettingsUI.setUnitsPerPixel(w, h);
        }
    }

    /**
     * Overlays are drawn before scaling so the doubled image keeps them, and saveScale then sees
     * the final bitmap size. Without an overlay manager, as in portrait, nothing is saved.
     * Without a calibration the file name has no objective prefix.
     */
    public void saveCapture(Bitmap bitmap) {
        Activity activity = getActivity();
        if (null == bitmap || null == activity || mMicroSettingsUI == null) {
            return;
        }

        bitmap = mMicroSettingsUI.drawOverlays(bitmap);

        // When max-resolution capture is supported, the saved image is doubled in each dimension
        // after the overlays are drawn.
        if (PictureSettings.isMaxResolutionCaptureSupported()) {
            bitmap = scaleBitmap(bitmap, 2.0F, 2.0F);
        }

        // The calibration's object string is passed to createFileName as the name part.
        String name = null == mCalibrationInfo ? null : mCalibrationInfo.getObject();
        File file = new File(StorageDirs.getMediaDir(activity), DeviceUtils.createFileName(name, "jpg"));
        // Takes the text before the last dot, so "a.jpg" gives "a"; the media entry and the scale
        // row share this name.
        String justImageName = file.getName().substring(0, file.getName().lastIndexOf("."));
        MediaSaver.saveImage(activity.getContentResolver(), justImageName, file, bitmap);

        saveScale(justImageName, bitmap);

        // Queues the thumbnail refresh and a toast showing the full path.
        notifySaved(file.getPath());
    }

    /**
     * Captures only while the camera buttons report a capture in progress, then resets them;
     * otherwise the call does nothing.
     */
    protected void captureWithCallback(Camera2.SnapshotCallback callback) {
        if (mCameraButtons != null && mCameraButtons.isCapturing()) {
            takePicture(callback);
            mCameraButtons.reset();
        }
    }

    public void hideButtons() {
        mHideButtons = true;
    }

    /**
     * Only a DynamicMeasureBaseActivity host centres its measure view on the preview size; other
     * hosts return early.
     */
    protected void notifyPreviewSize(int width, int height) {
        FragmentActivity activity = getActivity();
        if (null == activity || !(activity instanceof DynamicMeasureBaseActivity)) {
            return;
        }

        ((DynamicMeasureBaseActivity) activity).centerMeasureView(width, height);
    }

    /**
     * The setting buttons are toggled through the handler so these calls work from any thread;
     * UsbImageFragment disables them while recording.
     */
    protected void sendEnableSetting() {
        DeviceUtils.sendMessage(mHandler, MSG_ENABLED_SETTING);
    }

    protected void sendDisableSetting() {
        DeviceUtils.sendMessage(mHandler, MSG_DISABLED_SETTING);
    }

    /**
     * The four orientation methods are reached only through mode messages in ImageHandler; each
     * checks that the view field is set.
     */
    private void showNormalImage() {
        if (null != mTextureView) {
            mTextureView.showNormal();
        }
    }

    private void showMirroredImage() {
        if (null != mTextureView) {
            mTextureView.showMirrored();
        }
    }

    private void showFlippedImage() {
        if (null != mTextureView) {
            mTextureView.showFlipped();
        }
    }

    private void showMirroredAndFlippedImage() {
        if (null != mTextureView) {
            mTextureView.showMirroredAndFlipped();
        }
    }
}
