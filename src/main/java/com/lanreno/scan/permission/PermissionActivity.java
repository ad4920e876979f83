/*
 * A caller starts PermissionActivity through requestPermission with its own request code. onCreate
 * makes one platform request under a fixed internal code, and onRequestPermissionsResult folds
 * every answer into a single result code before finishing. The caller then reads
 * PERMISSIONS_GRANTED or PERMISSIONS_DENIED as the resultCode in its onActivityResult.
 */
package com.lanreno.scan.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for runtime permissions and finishes with the answer as its result: PERMISSIONS_GRANTED,
 * or PERMISSIONS_DENIED when any one was refused.
 */
public class PermissionActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "com.lanreno.scan.permission.EXTRA_PERMISSIONS";
    /**
     * Used only between this activity and the platform; the caller's requestCode travels
     * separately through startActivityForResult.
     */
    private static final int REQUEST_CODE = 0;

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked once; a re-created activity waits for the answer to the request already made.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int result = PERMISSIONS_GRANTED;
        // There is no early exit: one refusal anywhere makes the whole answer PERMISSIONS_DENIED,
        // so granted, denied, granted gives DENIED.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        // An empty answer means the request was interrupted: nothing was granted.
        if (grantResults.length == 0) {
            result = PERMISSIONS_DENIED;
        }
        // The result must be set before finish so that it reaches the caller's onActivityResult.
        setResult(result);
        finish();
    }
}
