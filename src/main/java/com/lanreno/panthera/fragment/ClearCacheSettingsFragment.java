package com.lanreno.panthera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.component.ComponentManager;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.CameraPropertiesSettings;
import com.lanreno.panthera.settings.RulerSettings;
import com.lanreno.panthera.settings.StudentSettings;

/**
 * A simple {@link Fragment} subclass.
 */
public class ClearCacheSettingsFragment extends PreferenceFragment {

    /**
     * These strings must match the keys in pref_settings_clear_files, since the framework stores
     * each value under its preference key.
     */
    public final static String KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP = "key_clear_cache_when_launching_app";
    public final static String KEY_CLEAR_CACHE_WHEN_SWITCH_USER = "key_clear_cache_when_switch_user";


    public ClearCacheSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Clears the camera properties, the objective, the ruler settings and the student's chat data:
     * on switching user, and when the app starts, each as its switch says.
     */
    public static void clearCache(Context context) {
        CameraPropertiesSettings.clear();

        ObjectiveXStore.clear();

        RulerSettings.clear();

        ComponentManager.getInstance().getChatApi().clear(context, StudentSettings.getName(),
                StudentSettings.getStudentNo());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_settings_clear_files);
    }
}
