package com.lanreno.camera;

import android.content.Context;
import android.content.Intent;

import com.lanreno.camera.wifi.Microscope;
import com.lanreno.common.util.AppUtils;

public class MicroscopeStateSender {

    private static final String ACTION_MICROSCOPE_STATE_FILTER = "com.lanreno.sdk.microscope.state";

    /**
     * Receivers must register for this exact action and read the extra under
     * "com.lanreno.sdk.protocol.Microscope".
     */
    public static void send(Context context, Microscope microscope) {
        Intent intent = new Intent(ACTION_MICROSCOPE_STATE_FILTER);
        intent.putExtra(Microscope.EXTRA, microscope);
        AppUtils.sendBroadcast(context, intent);
    }

}
