package com.lanreno.panthera.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.component.sdk.digilab.EmptyDigiLabApi;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.util.FeatureFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Stands in for the classroom service: records the log-in. */
    static class RecordingDigiLabApi extends EmptyDigiLabApi {
        /**
         * Set by a test before the screen starts, to choose whether the launcher path logs in.
         */
        boolean connected = false;
        /**
         * Stays null until login is called, so assertNull shows that no log-in happened. Otherwise
         * it holds "name/number", e.g. "Ann/7".
         */
        String loggedIn = null;

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void login(String name, String no) {
            loggedIn = name + "/" + no;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingDigiLabApi digiLab = new RecordingDigiLabApi();
    private DigiLabApi startApi = null;

    @Before
    public void setUp() {
        startApi = ComponentManager.getInstance().getDigiLabApi();
        ComponentManager.getInstance().setDigiLabApi(digiLab);
        // An empty name and number make the launcher path fall back to its default student.
        StudentSettings.setName("");
        StudentSettings.setStudentNo("");
    }

    @After
    public void tearDown() {
        ComponentManager.getInstance().setDigiLabApi(startApi);
    }

    /**
     * A home-screen style launch intent, which gives the timer mode rather than the form.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private void assertStarted(Class<?> cls) {
        // Takes the oldest started intent and compares its target class by name. A
        // NullPointerException results if nothing was started.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fromTheLauncherStoresStu01AndOpensTheMainScreenAfterTheTimer() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();

        assertEquals("Stu01", StudentSettings.getName());
        assertEquals("1", StudentSettings.getStudentNo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());

        // Two ticks of two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the first two seconds nothing has started. The second idle completes the four
        // seconds.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertStarted(MicroImageActivity.class);
        // The welcome screen is finishing once the main screen has started.
        assertTrue(activity.isFinishing());
        // Not connected: no log-in.
        assertNull(digiLab.loggedIn);
    }

    @Test
    public void aScreenRecreatedDuringTheWaitOpensTheMainScreenOnce() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
        // Recreating one second into the wait leaves an old instance and a new one that could each
        // start the main screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.recreate();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertStarted(MicroImageActivity.class);
        // The queue must be empty after the single start, so a second launch from either instance
        // fails the test.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fromTheLauncherLogsInWithTheStoredStudentWhenConnected() {
        StudentSettings.setName("Ann");
        StudentSettings.setStudentNo("7");
        digiLab.connected = true;

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        assertEquals("Ann/7", digiLab.loggedIn);
        assertStarted(MicroImageActivity.class);
        assertTrue(activity.isFinishing());
        // The stored student is kept, not replaced by the default.
        assertEquals("Ann", StudentSettings.getName());
    }

    @Test
    public void theFormRefusesEmptyFieldsAndLogsIn() {
        StudentSettings.setName("Ann");
        StudentSettings.setStudentNo("7");
        // As switching user starts it.
        FeatureFlags.launchStartActivity(app);
        // The intent that launchStartActivity records, not the launcher's, builds the screen, so
        // it opens in form mode.
        Intent start = Shadows.shadowOf(app).getNextStartedActivity();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        EditText name = (EditText) activity.findViewById(R.id.student_name_edt);
        EditText no = (EditText) activity.findViewById(R.id.student_no_edt);
        // The form is prefilled with the stored student.
        assertEquals("Ann", name.getText().toString());
        assertEquals("7", no.getText().toString());
        View login = activity.findViewById(R.id.login_btn);
        String required = app.getString(R.string.required_field);

        name.setText("");
        // With the name empty, the click sets the required-field error on the name field and goes
        // no further.
        login.performClick();
        assertEquals(required, name.getError().toString());
        no.setText("");
        name.setText("Bob");
        login.performClick();
        // Now only the number is empty, so its field gets the error. Neither refused click stored,
        // logged in or finished anything.
        assertEquals(required, no.getError().toString());
        assertNull(digiLab.loggedIn);
        assertFalse(activity.isFinishing());
        assertEquals("Ann", StudentSettings.getName());

        no.setText("9");
        login.performClick();
        assertEquals("Bob", StudentSettings.getName());
        assertEquals("9", StudentSettings.getStudentNo());
        assertEquals("Bob/9", digiLab.loggedIn);
        assertStarted(MicroImageActivity.class);
        assertTrue(activity.isFinishing());

        // The form starts no timer.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five idle seconds start nothing more, so the form path runs no timer.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
