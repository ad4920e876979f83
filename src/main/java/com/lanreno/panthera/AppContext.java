/*
 * Application start-up: initializes MMKV and Realm, builds every component listed in
 * ComponentList, optionally clears the cache, then configures LanrenoSdk with receiver class names
 * and sets up web and file-transfer paths through ComponentManager. Chat, experiment and
 * web-client set-up happen only when their feature flags are on. The component build runs before
 * any ComponentManager call in onCreate, so the listed components already exist when their APIs
 * are requested.
 */
package com.lanreno.panthera;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.LanrenoSdk;
import com.lanreno.gallery3d.app.GalleryAppImpl;
import com.lanreno.media.util.MediaPrefs;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.util.FeatureFlags;
import com.lanreno.panthera.util.StorageDirs;
import com.tencent.mmkv.MMKV;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class AppContext extends GalleryAppImpl implements Component {
    @Override
    public void onCreate() {
        super.onCreate();

        // MMKV and Realm are initialized before the components are built, so code run in their
        // onBuild can use them.
        MMKV.initialize(this);

        initRealm();

        AppContext.this.onBuild(this);

        // Once per start, when its switch is on, the cache is cleared as switching user does.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP, false)) {
            ClearCacheSettingsFragment.clearCache(this);
        }

        // Receivers are named by fully qualified class-name strings, so renaming a class breaks
        // the link without a compile error.
        LanrenoSdk.initialize(this, StorageDirs.getFileDir(this));
        LanrenoSdk.setTeachingReceiver("com.lanreno.teaching.TeachingReceiver");
        LanrenoSdk.setFileReceiver("com.lanreno.file.files.FileReceiver");
        LanrenoSdk.setUploadFilesReceiver("com.lanreno.file.upload.UploadFilesReceiver");
        LanrenoSdk.setTeacherSideStateReceiver("com.lanreno.panthera.receiver.TeacherSideStateReceiver");

        if (FeatureFlags.isExperimentEnabled(this)) {
            LanrenoSdk.setExperimentalReceiver("com.lanreno.experiment.ExperimentalReceiver");
        }

        if (FeatureFlags.isChatEnabled(this)) {
            LanrenoSdk.setChatReceiver("com.lanreno.chat.ChatReceiver");
        }

        if (FeatureFlags.isUsbOrWebClientEnabled(this)) {
            loadWebClient(this);
        }
        loadDigiLabConfig();
    }

    @Override
    public void onTerminate() {
        stopService();
        super.onTerminate();
    }

    public void startService() {
        if (!FeatureFlags.isDigilabEnabled(this)) {
            return;
        }

        ComponentManager.getInstance().getDigiLabApi().connect();
    }

    private void initRealm() {
        String dbName = FeatureFlags.getDbName(this);
        Realm.init(this);
        // deleteRealmIfMigrationNeeded drops the database file instead of migrating it when the
        // schema changes, so stored data is lost in that case; the file name comes from the
        // feature flags.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name(dbName)
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    // Instantiates every listed component by class name and lets it register itself
    @Override
    public void onBuild(Application application) {
        // Each name is loaded and created through its no-argument constructor; a class that is not
        // a Component is created and then ignored, and a lookup or creation failure is printed
        // before the loop moves on to the next name.
        for (String component : ComponentList.COMPONENTS) {
            try {
                Class<?> cls = Class.forName(component);
                Object obj = cls.newInstance();
                if (obj instanceof Component) {
                    ((Component) obj).onBuild(application);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopService() {

    }

    public static void loadWebClient(Context context) {
        // Assets are copied only when needsCopy says so; the web server path is set to the web
        // directory before the copy fills it.
        if (MediaPrefs.needsCopy(context, "web")) {
            File web = StorageDirs.getWebDir(context);
            String path = web.getAbsolutePath();
            ComponentManager.getInstance().getCameraSourceApi().configWebServerPath(path);
            MediaPrefs.copyAssets(context, "web", path);
        }
    }

    protected void loadDigiLabConfig() {
        File temp = StorageDirs.getTempDir(this);
        String path = temp.getAbsolutePath();
        // The same file-provider authorities go to both file transfer and chat, and file transfer
        // also gets the temp directory path.
        String authorities = FeatureFlags.getFileProviderAuthorities(this);

        ComponentManager.getInstance().getFileTransferApi().config(path, authorities);
        ComponentManager.getInstance().getChatApi().configFileProviderAuthorities(authorities);
    }
}
