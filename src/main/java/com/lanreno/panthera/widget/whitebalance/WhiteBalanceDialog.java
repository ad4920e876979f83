/*
 * Shows a dialog for a socket camera's white balance, with red, green and blue gain seek bars, an
 * automatic white-balance check box and a check box for maximum-resolution capture. onCreateView
 * inflates the layout and keeps the controls. setUiBeforShow asks a WifiCamera for its properties,
 * and on the UI thread updateFromProperties attaches listeners and loads the three gain ranges,
 * the auto flag and the capture setting. Gain and auto changes go to the camera through setParam,
 * while the capture box writes to PictureSettings instead.
 */
package com.lanreno.panthera.widget.whitebalance;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.PictureSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.d;

import java.util.Map;

public class WhiteBalanceDialog extends BaseDialog<WhiteBalanceDialog> implements d {
    private CheckBox mWbCb = null;
    private IndicatorSeekBar mRedGainSeekBar = null;
    private IndicatorSeekBar mGreenGainSeekBar = null;
    private IndicatorSeekBar mBlueGainSeekBar = null;
    /**
     * Reflects and changes an app setting held in PictureSettings, not a camera parameter.
     */
    private CheckBox mMaxResolutionCaptureCb = null;

    private Camera2 mCamera = null;

    public WhiteBalanceDialog(Context context, Camera2 camera) {
        super(context);

        mCamera = camera;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        View view = View.inflate(mContext, R.layout.dialog_white_balance, null);
        view.setBackground(com.flyco.dialog.utils.CornerUtils.cornerDrawable(ContextCompat.getColor(mContext, R.color.translucent_black), e(5)));

        mWbCb = view.findViewById(R.id.cb_wb);

        mRedGainSeekBar = view.findViewById(R.id.seekbar_red_gain);
        mGreenGainSeekBar = view.findViewById(R.id.seekbar_green_gain);
        mBlueGainSeekBar = view.findViewById(R.id.seekbar_blue_gain);

        mMaxResolutionCaptureCb = view.findViewById(R.id.cb_max_resolution_capture);

        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Only a WifiCamera is asked for properties; otherwise updateFromProperties never runs and
        // no control gets a listener.
        if (mCamera instanceof WifiCamera) {
            ((WifiCamera)mCamera).requestProperties(new WifiCamera.PropertiesListener() {
                @Override
                public void onPropertiesReceived(final Map<String, CameraProperty> propertiesMap) {
                    // View.post moves the update onto the UI thread whatever thread delivers the
                    // reply.
                    mWbCb.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFromProperties(propertiesMap);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void a(IndicatorSeekBar seekBar) {

    }

    @Override
    public void b(IndicatorSeekBar seekBar) {
        // Stays null when the id matches none of the three gain bars, and is then passed to
        // setParam unchanged.
        CameraParameter parameter = null;

        int value = seekBar.getProgress();

        int id = seekBar.getId();

        // The seek bar's view id picks the colour channel, so one handler serves all three bars.
        switch (id) {
            case R.id.seekbar_red_gain:
                parameter = CameraParameter.WB_Red;
                break;
            case R.id.seekbar_green_gain:
                parameter = CameraParameter.WB_Green;
                break;
            case R.id.seekbar_blue_gain:
                parameter = CameraParameter.WB_Blue;
                break;
        }

        sendCommand(value, parameter);
    }

    @Override
    public void a(com.warkiz.widget.e seekParams) {

    }

    private void setListeners() {
        mWbCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Auto white balance disables all three manual gains. The flag is sent as 1 for on
                // and 0 for off.
                mRedGainSeekBar.setEnabled(!isChecked);
                mGreenGainSeekBar.setEnabled(!isChecked);
                mBlueGainSeekBar.setEnabled(!isChecked);

                sendCommand(isChecked ? 1 : 0, CameraParameter.AutoWB);
            }
        });

        mRedGainSeekBar.setOnSeekChangeListener(this);
        mGreenGainSeekBar.setOnSeekChangeListener(this);
        mBlueGainSeekBar.setOnSeekChangeListener(this);

        mMaxResolutionCaptureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the stored setting changes; no camera command is sent.
                if (isChecked) {
                    PictureSettings.enableMaxResolutionCapture();
                } else {
                    PictureSettings.disableMaxResolutionCapture();
                }
            }
        });
    }

    private void updateFromProperties(Map<String, CameraProperty> properties) {
        // Listeners go on first, so the setChecked calls below fire onCheckedChanged whenever they
        // change state. The auto box then updates the gain bars' enabled state and sends AutoWB
        // back, and the capture box writes its value to PictureSettings.
        setListeners();

        CameraProperty property;

        // Every key is read without a null check, so the map must contain WB_Red, WB_Green,
        // WB_Blue and AutoWB; if one is missing, reading property throws NullPointerException.
        property = properties.get(CameraParameter.WB_Red.getId());
        // Each bar gets the camera's range before its current value. For example, min 0, max 255
        // and value 128 put the thumb about halfway.
        mRedGainSeekBar.setMin(property.min);
        mRedGainSeekBar.setMax(property.max);
        mRedGainSeekBar.setProgress(property.value);

        property = properties.get(CameraParameter.WB_Green.getId());
        mGreenGainSeekBar.setMin(property.min);
        mGreenGainSeekBar.setMax(property.max);
        mGreenGainSeekBar.setProgress(property.value);

        property = properties.get(CameraParameter.WB_Blue.getId());
        mBlueGainSeekBar.setMin(property.min);
        mBlueGainSeekBar.setMax(property.max);
        mBlueGainSeekBar.setProgress(property.value);

        property = properties.get(CameraParameter.AutoWB.getId());
        // On only when the camera reports exactly 1.0.
        mWbCb.setChecked(property.value == 1.0f);

        // The box's starting state comes from PictureSettings.isMaxResolutionCaptureSupported
        // rather than from the property map.
        mMaxResolutionCaptureCb.setChecked(PictureSettings.isMaxResolutionCaptureSupported());
    }

    /**
     * All camera writes from this dialog pass through here.
     */
    private void sendCommand(int progress, CameraParameter parameter) {
        mCamera.setParam(progress, parameter);
    }
}
