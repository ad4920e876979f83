/*
 * Robolectric tests that drive the more-settings screen as a user would: each of its three
 * preference panes is found by its container id, rows are clicked through the pane's list view,
 * and the clicks are checked against shared preferences, started intents and enabled state. The
 * second test ties the screen to the app's start. It stores camera, objective and ruler values,
 * restarts the application object, turns on clearing at launch through the main menu, and restarts
 * again to see the values reset. The third test seeds preferences before the screen is built, to
 * check what it shows on opening.
 */
package com.lanreno.panthera.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.common.utils.AppInfo;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.AboutFragment;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.fragment.GeneralSettingsFragment;
import com.lanreno.panthera.settings.CameraPropertiesSettings;
import com.lanreno.panthera.settings.RulerSettings;
import com.lanreno.panthera.settings.SwitchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoreSettingsActivityTest {

    /**
     * Panes are framework fragments placed in the activity's layout, so they are found through
     * getFragmentManager by their container id. The cast fails if a pane is of another kind.
     */
    private static PreferenceFragment pane(MoreSettingsActivity activity, int id) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(id);
    }

    /** Clicks a preference the way the list does, by its row. */
    private static void clickRow(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity with the preference object, so a key not shown in the list
        // ends in the AssertionError rather than passing silently.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                // performItemClick goes through the list's item-click listener, the same path a
                // tap takes, so the preference's own click handling and listeners run.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void showsTheThreePanesAndTheirPreferencesTakeEffect() {
        Application app = RuntimeEnvironment.getApplication();
        MoreSettingsActivity activity = Robolectric.setupActivity(MoreSettingsActivity.class);

        PreferenceFragment general = pane(activity, R.id.general_settings);
        PreferenceFragment clear = pane(activity, R.id.clear_cache_settings);
        PreferenceFragment about = pane(activity, R.id.about);
        assertTrue(general instanceof GeneralSettingsFragment);
        assertTrue(clear instanceof ClearCacheSettingsFragment);
        assertTrue(about instanceof AboutFragment);

        // About: the app's name and version, from AppInfo.
        assertEquals(AppInfo.getAppName(app), about.findPreference("key_category_version").getTitle());
        assertEquals("1.0", about.findPreference("key_version").getSummary());

        // About: the links open the download page and the store's page of this app.
        clickRow(about, "key_software_upgrade_download_url");
        // getNextStartedActivity takes the oldest recorded start, so each link's intent is read
        // right after its click.
        Intent download = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(app.getString(R.string.app_download_url), download.getDataString());
        clickRow(about, "key_software_upgrade_google_play");
        Intent market = Shadows.shadowOf(app).getNextStartedActivity();
        // The store link is addressed by the package name and pinned by setPackage to the store
        // app's package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        // General: the clarity list follows the projection switch, and both are stored.
        ListPreference clarity = (ListPreference) general.findPreference(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_CLARITY);
        // With nothing stored, the projection switch is off and the dependent clarity list starts
        // disabled. One click on the switch row both stores true and enables the list.
        assertFalse(clarity.isEnabled());
        clickRow(general, GeneralSettingsFragment.KEY_PROJECTION_SCREEN_SWITCH);
        assertTrue(SwitchSettings.isProjectionScreenSwitchOn(app));
        assertTrue(clarity.isEnabled());

        clickRow(general, GeneralSettingsFragment.KEY_PROJECTION_SCREEN_CLARITY);
        // Clicking a ListPreference opens its choice dialog, which is the latest dialog here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is expected to come back as stored clarity 2 with summary "High", just as the
        // stored value "1" shows "Medium" in the last test.
        dialog.getListView().performItemClick(null, 2, 2);
        // The list closes itself through a post on its window; here it is closed directly.
        dialog.dismiss();
        // Idling runs the dismiss handling queued on the main looper; only after that is the
        // choice saved and the summary updated.
        ShadowLooper.idleMainLooper();
        assertEquals(2, SwitchSettings.getProjectionScreenClarity(app));
        assertEquals("High", clarity.getSummary().toString());

        clickRow(general, GeneralSettingsFragment.KEY_LASER_POINTER_TEACHING);
        assertTrue(SwitchSettings.isLaserPointerTeachingOn(app));

        // Above Android P the screenshot shortcut is not offered.
        assertNull(general.findPreference(GeneralSettingsFragment.KEY_SCREENSHOT_SHORTCUT_SWITCH));

        // Clear cache: the switch that switching user reads.
        clickRow(clear, ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_SWITCH_USER);
        // The key is read as a literal, so the stored name itself is checked. The false default
        // makes the assertion fail if nothing was written.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("key_clear_cache_when_switch_user", false));
    }

    @Test
    public void clearWhenTheAppStartsClearsTheCacheAtTheNextStartOnlyWhenOn() throws Exception {
        // The cast relies on the test application being AppContext; its onCreate is called by hand
        // below to act as a new start.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        MicroImageActivityTest.joinLoopbackWifi();
        CameraPropertiesSettings.setCameraPropertiesName("mine");
        ObjectiveXStore.setCurrentObjective("40X");
        RulerSettings.setCrossLineVisible(true);

        // Off: a new start keeps them.
        app.onCreate();
        // The clear-at-launch switch is still off, so the values set above survive this start.
        ActivityController<MicroImageActivity> main = MicroImageActivityTest.startAtTheLauncher();
        assertEquals("mine", CameraPropertiesSettings.getCameraPropertiesName());
        assertEquals(40f, ObjectiveXStore.getObjectiveX(), 0f);
        assertTrue(RulerSettings.isCrossLineVisible());

        // Main menu, More: switched on.
        main.get().findViewById(R.id.main_menu).performClick();
        // The main menu opens as a popup window. Its More item starts the settings screen, and
        // that recorded intent is used to build it.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more).performClick();
        MoreSettingsActivity more = Robolectric.buildActivity(MoreSettingsActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The switch is stored now and takes effect at the following start.
        clickRow(pane(more, R.id.clear_cache_settings), ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP);
        // The main screen is torn down so that the next launcher start builds a new one.
        main.pause().stop().destroy();

        app.onCreate();
        main = MicroImageActivityTest.startAtTheLauncher();
        // After the restart with the switch on, every value is back to its default: preset
        // "default", objective 1 and no cross line.
        assertEquals("default", CameraPropertiesSettings.getCameraPropertiesName());
        assertEquals(1f, ObjectiveXStore.getObjectiveX(), 0f);
        assertFalse(RulerSettings.isCrossLineVisible());
        main.pause().stop().destroy();
    }

    @Test
    public void clarityShowsTheStoredChoiceWhenOpened() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the screen reads them on
        // creation. Clarity is stored as the string "1".
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_projection_screen_switch", true)
                .putString("key_projection_screen_clarity", "1").commit();

        MoreSettingsActivity activity = Robolectric.setupActivity(MoreSettingsActivity.class);
        PreferenceFragment general = pane(activity, R.id.general_settings);
        ListPreference clarity = (ListPreference) general.findPreference(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_CLARITY);
        SwitchPreference projection = (SwitchPreference) general.findPreference(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_SWITCH);
        // Both come from storage: the switch shows as checked, and since clarity depends on it,
        // the list is enabled.
        assertTrue(projection.isChecked() && clarity.isEnabled());
        assertEquals("Medium", clarity.getSummary().toString());
    }
}
