/*
 * A dialog with a checkbox that turns the camera's hub on or off. While the hub is on, it also
 * shows the Wi-Fi network name, this device's IP and a tip with the hub URL. setUiBeforShow
 * matches the checkbox to the camera's current state. A change listener then applies each toggle
 * to the camera, the UI, HubSettings and the handler. showHubOpen and showHubClosed swap the icon
 * and show or hide the network section.
 */
package com.lanreno.panthera.widget.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.common.util.NetworkUtils;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.util.DeviceUtils;

public class HubSettingDialog extends BaseDialog<HubSettingDialog> {
    private TextView mHubTv = null;
    private CheckBox mHubCb = null;
    private LinearLayout mHubNetworkLayout = null;
    private TextView mSSIDTv = null;
    private TextView mIpTv = null;
    private TextView mTipTv = null;

    private Camera2 mCamera = null;

    /**
     * Optional target for MSG_HUB_STATE_CHANGED; it must be set before the user toggles to receive
     * that message.
     */
    private Handler mHandler = null;

    public HubSettingDialog(Context context, Camera2 camera) {
        super(context);
        mCamera = camera;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        View inflate = View.inflate(mContext, R.layout.dialog_hub_setting, null);

        //设置圆角的背景
        inflate.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext,
                R.color.translucent_black), dp2px(5)));

        mHubNetworkLayout = inflate.findViewById(R.id.hub_network_layout);
        mSSIDTv = inflate.findViewById(R.id.hub_ssid);
        mIpTv = inflate.findViewById(R.id.hub_ip);
        mTipTv = inflate.findViewById(R.id.hub_tip);
        mHubTv = inflate.findViewById(R.id.hub_tv);
        mHubCb = inflate.findViewById(R.id.hub_cb);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The checked state is set before the listener is attached, so matching the camera's
        // current state does not enable or disable the hub again or send a message.
        boolean enabled = mCamera.isHubEnabled();
        if(enabled) {
            mHubCb.setChecked(true);
            showHubOpen();
        } else {
            mHubCb.setChecked(false);
            showHubClosed();
        }

        mHubCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The camera changes first, then the UI, then the stored setting in HubSettings.
                if(isChecked) {
                    mCamera.enableHub();
                    showHubOpen();
                    HubSettings.enableHub();
                } else {
                    mCamera.disableHub();
                    showHubClosed();
                    HubSettings.disableHub();
                }
                // MSG_HUB_STATE_CHANGED goes to the handler on both switch-on and switch-off. With no
                // handler set, this depends on how DeviceUtils handles null.
                DeviceUtils.sendMessage(mHandler, HubSettings.MSG_HUB_STATE_CHANGED);
            }
        });
    }

    private void showHubOpen() {
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_hub_open);
        mHubTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Visibility is only switched when the section is not already shown.
        if(!mHubNetworkLayout.isShown()) {
            mHubNetworkLayout.setVisibility(View.VISIBLE);
        }

        // Shows this device's own IP from NetworkUtils, not the camera address that HubInfoDialog
        // shows.
        mIpTv.setText(NetworkUtils.getIpAddress(mContext));
        ConnectivityManager connManager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if(connManager != null) {
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            String ssid = wifiNetworkInfo.getExtraInfo();
            mSSIDTv.setText(ssid);
            String url = String.format("http://%s:%d", NetworkUtils.getIpAddress(mContext), 8080);
            String format = mContext.getString(R.string.tip_hub);
            String tip = String.format(format, ssid, url);
            mTipTv.setText(tip);
        }
    }

    private void showHubClosed() {
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_hub_closed);
        mHubTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // GONE rather than invisible, so the section takes no space while the hub is off.
        if(mHubNetworkLayout.isShown()) {
            mHubNetworkLayout.setVisibility(View.GONE);
        }
    }
}
