/*
 * Turns a photo of a calibration target into a per-pixel calibration. The image comes either from
 * the launch extra, downsampled by loadBitmap, or from the photo picker at full size; m_scale
 * records the sample factor so that later sizes refer to the original image. Inversion and
 * calibration run on worker threads that post results to CalibrationHandler. After a successful
 * calibration, the handler asks CalibrationSettingsActivity for a unit and length, and
 * applyCalibrationSettings combines that answer with m_outSize and m_scale before opening
 * SaveCalibrationActivity.
 */
package com.lanreno.calibration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanreno.calibration.util.ActivityUtils;
import com.lanreno.calibration.util.ScreenUtils;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.panthera.widget.ZoomImageView;

import java.lang.ref.WeakReference;

public class CreateCalibrationActivity extends CalibrationBaseActivity {

    private static final String IMAGE_PATH = "com.lanreno.digilab.activity.CreateCalibrationActivity";
    private static final int MSG_CALIBRATION_SUCCESS = 22;
    private static final int MSG_CALIBRATION_FAILED = 23;
    private static final int MSG_INVERSE_SUCCESS = 24;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 66;
    private static final int REQUEST_CODE_CALIBRATION = 67;

    private ZoomImageView mZoomImageView = null;
    private Bitmap mBitmap = null;
    /**
     * Downsample factor between the original image file and mBitmap, so a value of 2 means each
     * bitmap pixel covers two original pixels per side.
     */
    private int m_scale = 0;
    /**
     * Two values from the last calibration run, one for x and one for y, counted in mBitmap
     * pixels; null until runCalibration has run.
     */
    private int[] m_outSize = null;

    /**
     * Created in initViews, so it is bound to the looper of the thread running initViews; the
     * worker threads only send messages to it.
     */
    private Handler mHandler = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_calibration;
    }

    @Override
    protected void initViews(View fragmentView) {
        setTitleText(R.string.create_calibration);

        mZoomImageView = (ZoomImageView) fragmentView.findViewById(R.id.calibration_image);
        Intent intent = getIntent();

        if (intent != null) {
            String path = intent.getStringExtra(IMAGE_PATH);
            // Also sets m_scale as a side effect, as described at loadBitmap.
            mBitmap = loadBitmap(path);
            mZoomImageView.setImageBitmap(mBitmap);
        }

        mHandler = new CalibrationHandler(this);
    }

    public static void launch(Context context, String imgPath) {
        ActivityUtils.startWithStringExtra(context, CreateCalibrationActivity.class, IMAGE_PATH, imgPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calibrations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_inverse) {
            inverseImage();
        }

        if (id == R.id.menu_import) {
            ActivityUtils.pickPhoto(this, REQUEST_CODE_CHOOSE_PHOTO);
        }

        if (id == R.id.menu_calibration) {
            runCalibration();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CODE_CHOOSE_PHOTO == requestCode) {
                String path = ActivityUtils.getPathFromResult(this, data);
                mBitmap = BitmapFactory.decodeFile(path);
                // the imported photo is decoded at full size
                m_scale = 1;
                mZoomImageView.setImageBitmap(mBitmap);
            }

            if (REQUEST_CODE_CALIBRATION == requestCode) {
                if (data != null) {
                    // The settings screen returns its CaliBeen under this extra key; a missing
                    // extra gives null, which applyCalibrationSettings ignores.
                    CaliBeen newCalibration = data.getParcelableExtra("com.lanreno.digilab.activity.CalibrationSettingsActivity");
                    applyCalibrationSettings(newCalibration);
                }
            }
        }
    }

    // Decodes the image downsampled to roughly the screen size and remembers the sample size.
    private Bitmap loadBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        options.inDither = false;
        options.inSampleSize = 1;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // A size of zero means the bounds pass could not read the file, and the sample size then
        // stays 1.
        if (outWidth != 0 && outHeight != 0) {
            // Averages the rounded width and height ratios to the screen using integer division;
            // for a 4000x3000 image on a 1080x1920 screen, 4000/1080 rounds to 4 and 3000/1920
            // rounds to 2, giving (4+2)/2 = 3.
            int secondScale = (Math.round((float) outWidth / (float) ScreenUtils.getScreenWidth(this))
                    + Math.round((float) outHeight / (float) ScreenUtils.getScreenHeight(this))) / 2;
            // A result of 0 or 1 keeps the sample size at 1.
            if (secondScale > 1) {
                options.inSampleSize = secondScale;
                m_scale = secondScale;
            }
        }
        // m_scale always ends equal to the requested sample size, which is 1 when no downsampling
        // applies.
        m_scale = options.inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private void updateBitmap(Bitmap bitmap) {
        if (mZoomImageView == null || bitmap == null) {
            return;
        }

        mZoomImageView.setImageBitmap(bitmap);
        mBitmap = bitmap;
    }

    private void inverseImage() {
        if (mBitmap == null) {
            return;
        }

        // The pixel work runs off the calling thread, and the result reaches the screen only
        // through mHandler.
        new Thread() {
            @Override
            public void run() {
                int w = mBitmap.getWidth();
                int h = mBitmap.getHeight();
                int []pixels = new int[w * h];
                mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                if (invertPixels(pixels, w, h)) {
                    // The result goes into a fresh ARGB_8888 bitmap, so mBitmap is replaced only
                    // when the handler calls updateBitmap.
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                    ActivityUtils.sendMessage(mHandler, MSG_INVERSE_SUCCESS, bitmap);
                }
            }
        }.start();
    }

    // Inverts the RGB channels and makes every pixel opaque.
    private boolean invertPixels(int []pixels, int w, int h) {
        for (int i = 0; i < h * w; i++) {
            // Each channel becomes 255 minus its value, so red 0x30 becomes 0xCF; the low 8 bits
            // of 255 - (pixel >> 16) equal 255 minus red whatever the alpha and sign bits hold,
            // and alpha is forced to 0xff.
            pixels[i] = 0xff000000
                    | (((255-(pixels[i] >> 16)&0xff) << 16) & 0x00ff0000)
                    | (((255-(pixels[i] >> 8)&0xff) << 8) & 0x0000ff00)
                    | (((255-(pixels[i]&0xff)) & 0x000000ff));
        }

        return true;
    }

    private void runCalibration() {
        if (mBitmap == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                int w = mBitmap.getWidth();
                int h = mBitmap.getHeight();
                int []pixels = new int[w * h];
                mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                m_outSize = new int[2];
                boolean result = libCalibrationCircle.Calibration(pixels, w, h, m_outSize);

                if (result) {
                    // A zero in either result counts as failure, which also keeps
                    // applyCalibrationSettings from dividing by zero.
                    if (m_outSize[0] == 0 || m_outSize[1] == 0) {
                        ActivityUtils.sendEmptyMessage(mHandler, MSG_CALIBRATION_FAILED);
                        return;
                    }
                    // The bitmap is rebuilt from the pixel array after the call, so whatever the
                    // call leaves in the array is what gets displayed.
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
                    ActivityUtils.sendMessage(mHandler, MSG_CALIBRATION_SUCCESS, bitmap);
                } else {
                    ActivityUtils.sendEmptyMessage(mHandler, MSG_CALIBRATION_FAILED);
                }
            }
        }.start();
    }

    private static class CalibrationHandler extends Handler {

        /**
         * Held weakly so that pending messages don't keep a finished activity in memory; messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<Activity> activityRef = null;

        public CalibrationHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateCalibrationActivity activity = (CreateCalibrationActivity) activityRef.get();

            if (activity == null) {
                return;
            }

            Bitmap bitmap = null;
            switch (msg.what) {
                case MSG_CALIBRATION_SUCCESS:
                    bitmap = (Bitmap) msg.obj;
                    // Starts the settings screen for the unit and length; its answer comes back
                    // through onActivityResult with REQUEST_CODE_CALIBRATION.
                    ActivityUtils.startForResult(activity, CalibrationSettingsActivity.class, REQUEST_CODE_CALIBRATION);
                    activity.updateBitmap(bitmap);
                    break;
                case MSG_CALIBRATION_FAILED:
                    ActivityUtils.showToast(activity, R.string.calibrate_failed);
                    break;
                case MSG_INVERSE_SUCCESS:
                    bitmap = (Bitmap) msg.obj;
                    activity.updateBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyCalibrationSettings(CaliBeen newCalibration) {
        // Needs a settings result, a bitmap and a finished calibration run; if any of them is
        // missing, nothing is saved.
        if (newCalibration == null || mBitmap == null || m_outSize == null) {
            return;
        }

        // Multiplying by m_scale reports the original image size; for example, a bitmap 1000
        // pixels wide decoded at scale 3 is stored with width 3000.
        newCalibration.setWidth(String.valueOf(mBitmap.getWidth() * m_scale));
        newCalibration.setHeight(String.valueOf(mBitmap.getHeight() * m_scale));

        // Factor that converts the entered unit to micrometres: 1 for µm, 1000 for mm, 10000 for
        // cm and 25400 for inch; any other unit also stays at 1.
        int nUnit = 1;
        if(!newCalibration.getUnit().equals("\u00b5m")) {
            if (newCalibration.getUnit().equals("mm")) {
                nUnit = 1000;
            } else if (newCalibration.getUnit().equals("cm")) {
                nUnit = 10000;
            } else if (newCalibration.getUnit().equals("inch")) {
                nUnit = 254*100;
            }
        }

        // Divides the converted length by the result in original pixels; for example, a length of
        // 1 in mm with m_outSize[0] of 250 at scale 2 gives 1000 / 500 = 2.00000 micrometres per
        // pixel. A length that isn't an integer string throws NumberFormatException.
        float pixX = Integer.parseInt(newCalibration.getLength())*nUnit / ((float)m_outSize[0] * m_scale);
        float pixY = Integer.parseInt(newCalibration.getLength()) * nUnit / ((float)m_outSize[1] * m_scale);
        newCalibration.setPixX(String.format("%.5f", pixX));
        newCalibration.setPixY(String.format("%.5f", pixY));
        SaveCalibrationActivity.launch(this, newCalibration);
    }
}
