/*
 * A process-wide holder of the application context that init sets; isInitialized tells whether
 * init has run.
 */
package com.lanreno.common.manager;

import android.content.Context;

/**
 * The common parameters that LanrenoSdk sets up once: here, the application context.
 */
public class CommonManager {

    private static final CommonManager INSTANCE = new CommonManager();

    private Context mContext;

    public static CommonManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String databaseFolder, boolean logEnabled) {
        // Only the application context is kept, so an Activity passed in is not held past its
        // life.
        mContext = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return mContext != null;
    }
}
