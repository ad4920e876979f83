/*
 * startFromApp adds a boolean extra that isFromApp reads back, so a subclass can tell an in-app
 * start from any other.
 */
package com.lanreno.panthera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen that knows whether the app started it (startFromApp) or the launcher did.
 */
public class FromActivity extends AppCompatActivity {
    private static final String EXTRA_FROM_APP = "com.lanreno.panthera.extra.FROM_APP";

    public static void startFromApp(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_FROM_APP, true);
        if (!(context instanceof Activity)) {
            // Android needs a new task flag to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected boolean isFromApp(Intent intent) {
        // A missing intent or extra counts as not from the app.
        return null != intent && intent.getBooleanExtra(EXTRA_FROM_APP, false);
    }
}
