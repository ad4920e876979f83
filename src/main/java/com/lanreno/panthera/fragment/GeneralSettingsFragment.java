/*
 * Shows the general settings screen from a preference XML resource and keeps the projection
 * clarity list in step with its switch. The list is enabled only while the projection switch is
 * on, and its summary shows the label of the chosen entry. The fragment itself listens for changes
 * to both preferences. On Android versions above P, the screenshot shortcut switch is removed from
 * the "key_category" group.
 */
package com.lanreno.panthera.fragment;

import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.SwitchSettings;

/**
 * A simple {@link Fragment} subclass.
 */
public class GeneralSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    public GeneralSettingsFragment() {
        // Required empty public constructor
    }

    public static final String KEY_PROJECTION_SCREEN_SWITCH = "key_projection_screen_switch";
    public static final String KEY_PROJECTION_SCREEN_CLARITY = "key_projection_screen_clarity";

    public static final String KEY_LASER_POINTER_TEACHING = "key_laser_pointer_teaching_switch";
    public static final String KEY_SCREENSHOT_SHORTCUT_SWITCH = "key_screenshot_shortcut_switch";

    public static final String KEY_PUSH_SERVICE_SWITCH = "key_push_ip_switch";


    private SwitchPreference screenClaritySwitch = null;
    private ListPreference screenClarityPreference = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_general_settings);

        // Both casts assume the XML resource declares these keys with these preference types; a
        // missing key gives null, and the listener calls below need both to exist.
        screenClaritySwitch = (SwitchPreference) findPreference(KEY_PROJECTION_SCREEN_SWITCH);
        screenClarityPreference = (ListPreference) findPreference(KEY_PROJECTION_SCREEN_CLARITY);

        screenClaritySwitch.setOnPreferenceChangeListener(this);
        screenClarityPreference.setOnPreferenceChangeListener(this);

        // The initial enabled state comes from the stored switch value, because onPreferenceChange
        // fires only on later user changes.
        boolean isScreenSwitchOn = SwitchSettings.isProjectionScreenSwitchOn(getActivity());
        screenClarityPreference.setEnabled(isScreenSwitchOn);
        // Passing null makes updateSummary fall back to the value the list already holds.
        updateSummary(null, screenClarityPreference);

        // Above P means API 29 and up, where the screenshot shortcut entry is taken out of its
        // group.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            PreferenceGroup preferenceGroup = (PreferenceGroup)findPreference("key_category");

            Preference preference = findPreference(KEY_SCREENSHOT_SHORTCUT_SWITCH);

            preferenceGroup.removePreference(preference);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Matched by identity against the two fields; newValue is a Boolean for the switch and a
        // String for the list, as the casts require.
        if (screenClaritySwitch == preference) {
            boolean isChecked = (boolean) newValue;
            screenClarityPreference.setEnabled(isChecked);
        }

        if (screenClarityPreference == preference) {
            updateSummary((String) newValue, screenClarityPreference);
        }
        // Returning true lets the framework store the new value.
        return true;
    }

    /**
     * During onPreferenceChange the list still holds the old value, so the incoming one is looked
     * up instead. An empty or null value uses the stored one. If the list has values
     * ["480","720"], "720" gives index 1 and that entry's label; an unknown value gives -1 and a
     * null summary.
     */
    private void updateSummary(String newValue, ListPreference listPreference) {
        int index = -1;
        if (TextUtils.isEmpty(newValue)) {
            index = listPreference.findIndexOfValue(listPreference.getValue());
        } else {
            index = listPreference.findIndexOfValue(newValue);
        }

        CharSequence summary = null;
        if (index >= 0) {
            summary = listPreference.getEntries()[index];
        }

        listPreference.setSummary(summary);
    }
}
