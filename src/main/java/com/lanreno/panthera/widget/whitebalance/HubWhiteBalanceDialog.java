/*
 * Shows a dialog for a hub camera's white balance, with one seek bar for the white-balance value
 * and one check box for automatic white balance. onCreateView inflates the layout and keeps both
 * controls. setUiBeforShow asks a WifiCamera for its properties, and the reply is handed to the UI
 * thread, where listeners are attached and the controls are filled from the property map. From
 * then on, check box changes and calls of b write values to the camera through setParam.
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
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.d;

import java.util.Map;

public class HubWhiteBalanceDialog extends BaseDialog<HubWhiteBalanceDialog> implements d {
    private CheckBox mWbCb = null;
    private IndicatorSeekBar mWBSeekBar = null;

    /**
     * Camera that receives every setParam write; only a WifiCamera is also queried for current
     * values.
     */
    private Camera2 mCamera = null;

    public HubWhiteBalanceDialog(Context context, Camera2 camera) {
        super(context);

        mCamera = camera;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        View view = View.inflate(mContext, R.layout.dialog_hub_white_balance, null);
        view.setBackground(com.flyco.dialog.utils.CornerUtils.cornerDrawable(ContextCompat.getColor(mContext, R.color.translucent_black), e(5)));

        mWbCb = view.findViewById(R.id.cb_wb);

        mWBSeekBar = view.findViewById(R.id.seekbar_wb);

        return view;
    }

    @Override
    public void setUiBeforShow() {
        // Only a WifiCamera is queried. For any other camera updateFromProperties never runs, so
        // no listener is attached and the controls send nothing.
        if (mCamera instanceof WifiCamera) {
            ((WifiCamera)mCamera).requestProperties(new WifiCamera.PropertiesListener() {
                @Override
                public void onPropertiesReceived(final Map<String, CameraProperty> propertiesMap) {
                    // View.post queues the update on the UI thread, so the views are changed there
                    // whatever thread delivers the reply.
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
        // Stays null if the seek bar's id is not matched below, and is then passed to setParam
        // unchanged.
        CameraParameter parameter = null;

        int value = seekBar.getProgress();

        int id = seekBar.getId();

        switch (id) {
            case R.id.seekbar_wb:
                parameter = CameraParameter.HUB_WB;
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
                // While auto white balance is on, the manual slider is disabled. The flag is sent
                // as 1 or 0, which matches the 1.0 test in updateFromProperties.
                mWBSeekBar.setEnabled(!isChecked);

                sendCommand(isChecked ? 1 : 0, CameraParameter.HUB_AutoWB);
            }
        });

        mWBSeekBar.setOnSeekChangeListener(this);
    }

    private void updateFromProperties(Map<String, CameraProperty> properties) {
        // Listeners are attached before values are set. So when setChecked below changes the
        // state, it fires onCheckedChanged, which syncs the slider's enabled state and sends
        // HUB_AutoWB back to the camera.
        setListeners();

        CameraProperty property;

        property = properties.get(CameraParameter.HUB_WB.getId());
        // Each property is optional here; a missing key leaves that control as the layout defined
        // it.
        if (property != null) {
            // The bar takes the camera's range before its value. For example, min 2000, max 8000
            // and value 5000 put the thumb halfway.
            mWBSeekBar.setMin(property.min);
            mWBSeekBar.setMax(property.max);
            mWBSeekBar.setProgress(property.value);
        }

        property = properties.get(CameraParameter.HUB_AutoWB.getId());
        if (property != null) {
            // Auto counts as on only when the value is exactly 1.0; any other value unchecks the
            // box.
            mWbCb.setChecked(property.value == 1.0f);
        }
    }

    private void sendCommand(int progress, CameraParameter parameter) {
        mCamera.setParam(progress, parameter);
    }
}
