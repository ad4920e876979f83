/*
 * Picks the white-balance dialog that matches the camera's connection type, from one lazily
 * created factory instance. A SocketCamera gets the RGB-gain WhiteBalanceDialog and an HttpCamera
 * gets HubWhiteBalanceDialog. Any other camera gets null, so callers must check the result before
 * showing it.
 */
package com.lanreno.panthera.widget.whitebalance;

import android.content.Context;

import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.wifi.HttpCamera;
import com.lanreno.camera.wifi.SocketCamera;

public class WhiteBalanceDialogFactory {
    /**
     * volatile makes sure the double-checked locking in getInstance sees a fully built instance
     * from any thread.
     */
    private static volatile WhiteBalanceDialogFactory mInstance = null;

    public static WhiteBalanceDialogFactory getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, taken under
        // the lock, stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (WhiteBalanceDialogFactory.class) {
                if (mInstance == null) {
                    mInstance = new WhiteBalanceDialogFactory();
                }
            }
        }

        return mInstance;
    }

    private WhiteBalanceDialogFactory() {}

    public BaseDialog createDialog(Context context, Camera2 camera) {
        BaseDialog dialog = null;

        if (camera instanceof SocketCamera) {
            dialog = new WhiteBalanceDialog(context, camera);
        } else if (camera instanceof HttpCamera) {
            dialog = new HubWhiteBalanceDialog(context, camera);
        }

        return dialog;
    }
}
