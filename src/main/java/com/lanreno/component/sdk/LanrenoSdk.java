/*
 * Static entry points for the SDK: one call sets up shared common state, and six setters hand a
 * broadcast receiver name to the DigiLab API that ComponentManager returns. Each setter forwards
 * its string unchanged to the matching config method of that API, so the effect depends on the
 * implementation in place; with EmptyDigiLabApi the calls do nothing.
 */
package com.lanreno.component.sdk;

import android.content.Context;

import com.lanreno.common.manager.CommonManager;
import com.lanreno.common.util.DeviceUtils;
import com.lanreno.component.ComponentManager;

import java.io.File;

public class LanrenoSdk {

    /** 初始公用參數。 */
    public static void initialize(Context context, File databaseFolder) {

        // Runs the CommonManager setup only when DeviceUtils reports this context as not yet set
        // up, so calling initialize again does not repeat it.
        if(!DeviceUtils.isInitialized(context)) {
            // databaseFolder must be non-null, since its absolute path is read here and passed on
            // as a string.
            CommonManager.getInstance().init(context, databaseFolder.getAbsolutePath(), true);
        }

    }

    /**
     * 設定系統接收教學訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setTeachingReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configTeachingReceiver(receiver);

    }

    /**
     * 設定系統接收聊天訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setChatReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configChatReceiver(receiver);

    }

    /**
     * 設定系統接收實驗訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setExperimentalReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configExperimentalReceiver(receiver);

    }

    /**
     * 設定系統接收老師端連線狀態訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setTeacherSideStateReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configTeacherSideStateReceiver(receiver);

    }

    /**
     * 設定系統接收檔案訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setFileReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configFileReceiver(receiver);

    }

    /**
     * 設定系統接收上傳檔案訊息處理程式廣播接收元件
     * 任何人想要處理系統事件，都必須要註冊廣播接收程式
     * @param receiver 廣播接收者
     */
    public static void setUploadFilesReceiver(String receiver) {

        ComponentManager.getInstance().getDigiLabApi().configUploadFilesReceiver(receiver);

    }

}
