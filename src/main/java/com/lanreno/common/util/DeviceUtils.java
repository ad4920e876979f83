/*
 * Answers whether CommonManager's shared instance reports itself initialized; the Context
 * parameter is accepted but never read.
 */
package com.lanreno.common.util;

import android.content.Context;

import com.lanreno.common.manager.CommonManager;

public class DeviceUtils {

    /** Whether the common parameters have been set up (CommonManager.init) in this process. */
    public static boolean isInitialized(Context context) {
        return CommonManager.getInstance().isInitialized();
    }
}
