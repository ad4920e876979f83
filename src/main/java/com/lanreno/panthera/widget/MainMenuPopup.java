/*
 * Shows the main drop-down menu under a button and sends each item to an action: QR scanning, file
 * upload, file list, more settings, or switching user. show inflates the menu layout and wires one
 * shared click listener through setupClickListeners. It then builds and displays the popup and
 * keeps it in mCustomPopWindow so the listener can close it. Switching user runs LogoutTask in the
 * background, which may clear the cache first, logs out, then opens the start screen and finishes
 * the calling activity. The static action methods can also be called without a popup instance.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.example.zhouwei.library.CustomPopWindow;
import com.lanreno.component.ComponentManager;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.CameraDeviceScannerActivity;
import com.lanreno.panthera.activity.MoreSettingsActivity;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.util.StorageDirs;

import java.lang.ref.WeakReference;

public class MainMenuPopup {
    /**
     * Host activity used to inflate the menu, to launch screens and to own the logout task; it is
     * held for as long as this popup object lives.
     */
    private Activity mActivity = null;

    /**
     * Replaced on each show call, so the click listener always dismisses the most recently shown
     * popup.
     */
    private CustomPopWindow mCustomPopWindow = null;

    public MainMenuPopup(Activity activity) {
        mActivity = activity;
    }

    public void show(View menuBtn) {
        // Inflated without a parent; the popup builder takes it as its content view.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_menus, null);

        // The listener reads mCustomPopWindow only when a click arrives, so it sees the popup
        // assigned by the next statement.
        setupClickListeners(contentView);
        //创建并显示popWindow
        mCustomPopWindow= new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(contentView)
                .create()
                .showAsDropDown(menuBtn,0,-10);
    }

    private void setupClickListeners(View contentView) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动调用关闭popwindow
                if(mCustomPopWindow != null) {
                    // Dismiss before dispatching so the menu is gone when a new screen opens or
                    // logout starts. The null check covers a click that arrives before
                    // mCustomPopWindow is assigned.
                    mCustomPopWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.qrcode_scan:
                        openScanner();
                        break;
                    case R.id.upload_files:
                        uploadFiles(mActivity);
                        break;
                    case R.id.open_files:
                        openFiles(mActivity);
                        break;
                    case R.id.switch_user:
                        switchUser(mActivity);
                        break;
                    case R.id.more:
                        openMoreSettings(mActivity);
                        break;
                    // An id without a case only closes the menu.
                    default:
                        break;
                }
            }
        };

        // qrcode_scan and switch_user keep their layout visibility, while the other three items
        // are forced visible before their listeners are attached.
        contentView.findViewById(R.id.qrcode_scan).setOnClickListener(clickListener);
        contentView.findViewById(R.id.switch_user).setOnClickListener(clickListener);
        contentView.findViewById(R.id.upload_files).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.open_files).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.more).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.upload_files).setOnClickListener(clickListener);
        contentView.findViewById(R.id.open_files).setOnClickListener(clickListener);
        contentView.findViewById(R.id.more).setOnClickListener(clickListener);
    }

    private void openScanner() {
        DeviceUtils.startActivity(mActivity, CameraDeviceScannerActivity.class);
    }

    /**
     * Logs out off the main thread, optionally clearing the cache first, then restarts at the
     * start screen. The activity is held weakly so it can be collected while the task runs. Every
     * callback checks it again and stops early if it is gone or finishing.
     */
    private static class LogoutTask extends AsyncTask<Void, Integer, Boolean> {

        private final WeakReference<Activity> mActivity;

        ProgressDialog mLoadingDialog = null;

        private boolean isClear = false;

        LogoutTask(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Read once here, so the preference value at task creation decides the whole run. The
            // loading dialog exists only when this is true, which is why each later use of
            // mLoadingDialog sits behind an isClear check.
            isClear = sharedPref.getBoolean("key_clear_cache_when_switch_user", false);
            if(isClear) {
                mLoadingDialog = new LoadingDialog(activity);
                mLoadingDialog.setMessage(activity.getString(R.string.loading));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = mActivity.get();
            if(activity == null || activity.isFinishing()) return;

            if(isClear && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Activity activity = mActivity.get();
            // Returning here also skips the logout call.
            if(activity == null || activity.isFinishing()) return false;

            boolean result = false;

            if(isClear) {
                // The result is taken before clearCache runs.
                result = StorageDirs.allDirsExist(activity);

                ClearCacheSettingsFragment.clearCache(activity);
            }

            // Logout runs whether or not the cache was cleared.
            ComponentManager.getInstance().getDigiLabApi().logout();
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) return;

            if(isClear) {
                if(mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
            }
            // The start screen is launched before this activity finishes, so the logged-out screen
            // is removed after its replacement is requested.
            FeatureFlags.launchStartActivity(activity);
            activity.finish();
        }
    }

    public static void switchUser(Activity activity) {
        // Returns at once; logout and restart happen asynchronously.
        new LogoutTask(activity).execute();
    }

    public static void uploadFiles(Context context) {
        // Delegates to the file transfer component obtained from ComponentManager.
        ComponentManager.getInstance().getFileTransferApi().toUploadFiles();
    }

    public static void openFiles(Context context) {
        ComponentManager.getInstance().getFileTransferApi().toFileList();
    }

    public static void openMoreSettings(Context context) {
        DeviceUtils.startActivity(context, MoreSettingsActivity.class);
    }
}
