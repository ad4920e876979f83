/*
 * shouldRequest checks each permission against the Context given at construction and answers
 * whether a runtime request is still needed. Below Android M it skips the check entirely.
 */
package com.lanreno.scan.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether runtime permissions still have to be asked for.
 */
public class PermissionChecker {

    private final Context mContext;

    public PermissionChecker(Context context) {
        mContext = context;
    }

    /**
     * True when any of the permissions is not granted yet. Below Android M they are granted at
     * install, so never.
     */
    public boolean shouldRequest(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Stops at the first permission not granted; an empty list has nothing to check and gives
        // false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
