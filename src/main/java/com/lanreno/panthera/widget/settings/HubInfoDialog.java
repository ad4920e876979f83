/*
 * A read-only dialog showing the camera's IP and port, the current Wi-Fi network name, and a tip
 * built from tip_hub with that name and the camera's URL. Everything is filled once in
 * setUiBeforShow, so it shows the values from when the dialog opened.
 */
package com.lanreno.panthera.widget.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.panthera.R;

public class HubInfoDialog extends BaseDialog<HubInfoDialog> {
    private TextView mSSIDTv = null;
    private TextView mIpTv = null;
    private TextView mPortTv = null;
    private TextView mTipTv = null;

    private Camera2 mCamera = null;

    public HubInfoDialog(Context context, Camera2 camera) {
        super(context);
        mCamera = camera;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        View inflate = View.inflate(mContext, R.layout.dialog_hub, null);

        //设置圆角的背景
        inflate.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext,
                R.color.translucent_black), dp2px(5)));

        mSSIDTv = inflate.findViewById(R.id.hub_ssid);
        mIpTv = inflate.findViewById(R.id.hub_ip);
        mPortTv = inflate.findViewById(R.id.hub_port);
        mTipTv = inflate.findViewById(R.id.hub_tip);

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        updateInfo();
    }

    private void updateInfo() {
        mIpTv.setText(mCamera.getIp());
        mPortTv.setText(String.valueOf(mCamera.getPort()));
        ConnectivityManager connManager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, the SSID and tip keep their layout text, while IP and
        // port are already set.
        if(connManager != null) {
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Missing Wi-Fi network info gives a null SSID, which leaves the SSID view empty.
            String ssid = wifiNetworkInfo == null ? null : wifiNetworkInfo.getExtraInfo();
            mSSIDTv.setText(ssid);
            String url = String.format("http://%s:%d", mCamera.getIp(), mCamera.getPort());
            String format = mContext.getString(R.string.tip_hub);
            String tip = String.format(format, ssid, url);
            mTipTv.setText(tip);
        }
    }
}
