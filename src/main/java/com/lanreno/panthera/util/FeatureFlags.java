/*
 * Reads build-time boolean and string resources to turn app features on or off. Most methods
 * return one resource value directly. A few combine a flag with a run-time check: USB camera
 * support reported by AppInfo, or the attached USB device list. The class also chooses which image
 * fragment to create and whether the app starts at the welcome screen or the login screen.
 */
package com.lanreno.panthera.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.lanreno.common.utils.AppInfo;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.LoginActivity;
import com.lanreno.panthera.activity.WelcomeActivity;
import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.UsbImageFragment;
import com.lanreno.panthera.fragment.UvcImageFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通过res下bools中的布尔量来控制功能开关
 */

public class FeatureFlags {

    public static boolean isDefaultIp151Enabled(Context context) {
        return context.getResources().getBoolean(R.bool.default_ip_151);
    }

    /**
     * 是否打开实验功能
     */
    public static boolean isExperimentEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.experiment_enabled);
    }

    /**
     * 聊天室是否打开
     */
    public static boolean isChatEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.chat_enabled);
    }

    /**
     * 是否允许USB相机
     */
    public static boolean isUsbCameraEnabled(Context context) {
        // Either condition is enough: device support for USB cameras, or the usb_camera_enabled
        // flag.
        return AppInfo.isUsbCameraSupported(context)
                || context.getResources().getBoolean(R.bool.usb_camera_enabled);
    }


    /**
     * 是否允许数字实验室
     */
    public static boolean isDigilabEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.digilab_enabled);
    }

    public static boolean isOverRightNowEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.over_right_now);
    }

    /**
     * 是否允许USB关联web
     */
    public static boolean isUsbOrWebClientEnabled(Context context) {
        boolean webClientEnabled = context.getResources().getBoolean(
                R.bool.web_client_enabled);

        // True if USB cameras are enabled by the rule above or the web client flag is set.
        return isUsbCameraEnabled(context) || webClientEnabled;
    }

    /**
     * 是否连接了Motic USB设备
     */
    public static boolean isLanrenoUsbConnected(Context context) {
        // Copies the attached devices into a list and compares only the first device the iteration
        // yields against a fixed vendor and product id. Other attached devices are not checked.
        // Returns false when there is no USB service or no devices.
        UsbManager manager =
                (UsbManager) context.getSystemService(Context.USB_SERVICE);

        if (manager != null) {
            Iterator<UsbDevice> iterator = manager.getDeviceList().values().iterator();
            List<UsbDevice> devices = new ArrayList<UsbDevice>();

            //取出所有设备
            while (iterator.hasNext()) {
                devices.add(iterator.next());
            }

            if (!devices.isEmpty()) {
                UsbDevice device = devices.get(0);
                int vendorId = 0x2757;
                int productId = 0x1303;

                if (device.getVendorId() == vendorId
                        && device.getProductId() == productId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否显示hub信息
     */
    public static boolean isShowHubInfoEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.show_hub_info_enabled);
    }

    /**
     * 是否打开录屏
     */
    public static boolean isScreenRecordEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.screen_record_enabled);
    }

    /**
     * 通用相机引擎创建
     */
    public static ImageFragment createImageFragment(Context context) {
        // Returns null when USB cameras are not enabled, so callers must handle a missing
        // fragment. Otherwise the universal_uvc_camera_engine flag chooses the UVC fragment over
        // the USB one.
        if (isUsbCameraEnabled(context)) {
            boolean universal = context.getResources().getBoolean(
                    R.bool.universal_uvc_camera_engine);

            return universal
                    ? UvcImageFragment.newInstance() :
                    UsbImageFragment.newInstance();
        }

        return null;
    }


    /**
     * 拿到db名
     */
    public static String getDbName(Context context) {
        return context.getResources().getString(R.string.db_name);
    }

    /**
     * 拿到FileProvider码
     */
    public static String getFileProviderAuthorities(Context context) {
        return context.getResources().getString(
                R.string.file_provider_authorities);
    }


    /**
     * 启动欢迎界面或者登陆界面
     */
    public static void launchStartActivity(Context context) {
        // The to_welcome_activity flag alone decides which activity starts: welcome when true,
        // login when false.
        boolean toWelcome = context.getResources().getBoolean(R.bool.to_welcome_activity);

        if (toWelcome) {
            WelcomeActivity.startFromApp(context, WelcomeActivity.class);
        } else {
            LoginActivity.startFromApp(context, LoginActivity.class);
        }
    }
}
