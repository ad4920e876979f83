/*
 * Drives the main menu popup on a running MicroImageActivity and checks what each entry starts. It
 * also checks what "switch user" does, both with and without the cache-clearing preference. The
 * classroom and chat components are global state held by ComponentManager. setUp swaps in
 * recording versions and tearDown puts the earlier ones back, so other tests see the ones they
 * expect. Each click is followed by idling the main looper, and the started intents are read from
 * the application's queue in order.
 */
package com.lanreno.panthera.widget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;

import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.chat.ChatApi;
import com.lanreno.component.sdk.chat.EmptyChatApi;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.component.sdk.digilab.EmptyDigiLabApi;
import com.lanreno.file.files.FileListActivity;
import com.lanreno.file.upload.UploadFilesActivity;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.CameraDeviceScannerActivity;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.activity.MicroImageActivityTest;
import com.lanreno.panthera.activity.MoreSettingsActivity;
import com.lanreno.panthera.activity.WelcomeActivity;
import com.lanreno.panthera.settings.CameraPropertiesSettings;
import com.lanreno.panthera.settings.RulerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuPopupTest {

    /** Stand-ins for the classroom service and the chat: they record what the menu asks. */
    static class RecordingDigiLabApi extends EmptyDigiLabApi {
        /**
         * Set by logout, so a test can tell whether the menu logged out of the classroom service.
         */
        boolean loggedOut = false;

        @Override
        public void logout() {
            loggedOut = true;
        }
    }

    /**
     * Records the last clear call as "name/studentNo"; it stays null if the menu never cleared the
     * chat.
     */
    static class RecordingChatApi extends EmptyChatApi {
        String cleared = null;

        @Override
        public void clear(Context context, String name, String studentNo) {
            cleared = name + "/" + studentNo;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingDigiLabApi digiLab = new RecordingDigiLabApi();
    private final RecordingChatApi chat = new RecordingChatApi();
    /**
     * The components ComponentManager held before this test; kept here so tearDown can restore
     * them.
     */
    private DigiLabApi startDigiLab = null;
    private ChatApi startChat = null;
    private ActivityController<MicroImageActivity> controller = null;
    private MicroImageActivity activity = null;

    @Before
    public void setUp() throws IOException {
        // These are read before they are replaced; reading them after the set calls below would
        // capture the recording versions instead.
        startDigiLab = ComponentManager.getInstance().getDigiLabApi();
        startChat = ComponentManager.getInstance().getChatApi();
        ComponentManager.getInstance().setDigiLabApi(digiLab);
        ComponentManager.getInstance().setChatApi(chat);
        MicroImageActivityTest.selectLoopbackCamera();
        // The task's background work runs in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so the menu button is laid
        // out and clickable.
        controller = Robolectric.buildActivity(MicroImageActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Pausing stops the camera search.
        controller.pause().stop().destroy();
        // The components are restored only after the activity is destroyed, so nothing in its
        // shutdown sees the earlier ones while the test's are still expected.
        ComponentManager.getInstance().setDigiLabApi(startDigiLab);
        ComponentManager.getInstance().setChatApi(startChat);
    }

    /** Opens the menu with the main screen's button and clicks an entry. */
    private PopupWindow choose(int entry) {
        // Each call opens a fresh popup, and getLatestPopupWindow returns the one just shown.
        activity.findViewById(R.id.main_menu).performClick();
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        // Runs the work the click posted, such as starting an activity or dismissing the popup,
        // before the test checks the result.
        ShadowLooper.idleMainLooper();
        return popup;
    }

    private void assertStarted(Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // activities in the order they were started.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachEntryOpensWhatItNames() {
        assertFalse(choose(R.id.qrcode_scan).isShowing());
        assertStarted(CameraDeviceScannerActivity.class);
        choose(R.id.upload_files);
        assertStarted(UploadFilesActivity.class);
        choose(R.id.open_files);
        assertStarted(FileListActivity.class);
        choose(R.id.more);
        assertStarted(MoreSettingsActivity.class);
        // None of these entries closes the main screen; only switching user does.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchUserLogsOutKeepsTheCacheAndReturnsToTheForm() {
        // Turned on so the test can see whether switching user resets the ruler settings.
        RulerSettings.setCrossLineVisible(true);

        choose(R.id.switch_user);

        assertTrue(digiLab.loggedOut);
        assertTrue(RulerSettings.isCrossLineVisible());
        // With the clear-cache preference at its default the chat is not cleared and the settings
        // keep their values.
        assertEquals(null, chat.cleared);
        assertTrue(activity.isFinishing());
        Intent start = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
        // The welcome screen is built from the exact intent the menu sent, so any extras that ask
        // for the login form reach it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void switchUserClearsTheCacheWhenTheSettingIsOn() {
        // commit() writes synchronously, so the preference is set before the menu reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_clear_cache_when_switch_user", true).commit();
        CameraPropertiesSettings.setCameraPropertiesName("mine");
        ObjectiveXStore.setCurrentObjective("40X");
        RulerSettings.setCrossLineVisible(true);

        choose(R.id.switch_user);

        // The reset values are the "default" properties name, a 1x objective and the cross line
        // hidden.
        assertEquals("default", CameraPropertiesSettings.getCameraPropertiesName());
        assertEquals(1f, ObjectiveXStore.getObjectiveX(), 0f);
        assertFalse(RulerSettings.isCrossLineVisible());
        // The chat is cleared for the current user, whose name and student number arrive here as
        // "Stu01" and "1".
        assertEquals("Stu01/1", chat.cleared);
        assertTrue(digiLab.loggedOut);
        // A loading dialog was shown during the clearing and is dismissed by the time the looper
        // is idle.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertStarted(WelcomeActivity.class);
        assertTrue(activity.isFinishing());
    }
}
