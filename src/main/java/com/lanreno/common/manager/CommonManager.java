package com.lanreno.common.manager;

import android.content.Context;

/**
 * The common parameters that LanrenoSdk sets up once: the application context, the folder that
 * the SDK's databases are kept in, and whether it logs.
 */
public class CommonManager {

    private static final CommonManager INSTANCE = new CommonManager();

    private Context mContext;
    private String mDatabaseFolder;
    private boolean mLogEnabled;

    public static CommonManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String databaseFolder, boolean logEnabled) {
        mContext = context.getApplicationContext();
        mDatabaseFolder = databaseFolder;
        mLogEnabled = logEnabled;
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseFolder() {
        return mDatabaseFolder;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }
}
