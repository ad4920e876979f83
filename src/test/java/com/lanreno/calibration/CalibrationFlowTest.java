/*
 * Robolectric tests that drive the calibration screens the way a user would. CalibrationApiImpl
 * opens the create screen, a menu item runs circle detection in the background, its result intent
 * is fed to CalibrationSettingsActivity, and that screen's result starts SaveCalibrationActivity.
 * Robolectric only records activity starts, so each step's activity is built by hand from the
 * intent the previous one recorded. The checks then read the stored calibration back through
 * getCalibration and ObjectiveXStore, or set up rows directly with CalibrationDao.
 */
package com.lanreno.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.prefs.ObjectiveXStore;
import com.lanreno.component.sdk.calibration.CalibrationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Creating, saving and choosing calibrations through the screens and CalibrateApi. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalibrationFlowTest {

    private Application app;
    /**
     * The API under test; the tests start screens through it and read the current calibration back
     * from it.
     */
    private final CalibrationApiImpl api = new CalibrationApiImpl();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A white 300 x 200 PNG, with a black disk 100 px across when withCircle. */
    private String imageFile(String name, boolean withCircle) throws Exception {
        // 300 x 200 matches the width and height the saved calibration is expected to report. The
        // disk has radius 50 at the centre, so it lies wholly inside the image.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (withCircle) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(150, 100, 50, paint);
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Opens the create screen the way CalibrateApi does. */
    private CreateCalibrationActivity openCreate(String path) {
        api.toCreateCalibration(app, path);
        // The start is only recorded on the application, so the test takes its intent and builds
        // the activity itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        CreateCalibrationActivity activity = Robolectric.buildActivity(CreateCalibrationActivity.class, intent).setup().get();
        // Drains every start-for-result the activity recorded during setup, so runUntilStarted
        // later sees only the one the menu item causes.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the start above is recorded here too
        }
        return activity;
    }

    /** Runs the background work of a menu item until the main thread has something to show. */
    private Intent runUntilStarted(CreateCalibrationActivity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, letting the background
        // thread post to the main looper. A start-for-result or any toast ends the wait. A toast
        // alone gives null, which is how a failed run is recognised.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (shadow.peekNextStartedActivityForResult() != null || ShadowToast.getLatestToast() != null) {
                ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
                return next == null ? null : next.intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the calibration run did not finish");
    }

    @Test
    public void imageWithCircleSavesTheCurrentCalibration() throws Exception {
        CreateCalibrationActivity create = openCreate(imageFile("circle.png", true));
        assertTrue(shadowOf(create).clickMenuItem(R.id.menu_calibration));
        Intent settingsIntent = runUntilStarted(create);
        assertEquals(CalibrationSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

        // the circle is 100 µm across, seen with the 10X objective
        CalibrationSettingsActivity settings = Robolectric.buildActivity(CalibrationSettingsActivity.class, settingsIntent)
                .setup().get();
        ((Spinner) settings.findViewById(R.id.calibration_objective)).setSelection(1);
        ((EditText) settings.findViewById(R.id.calibration_length)).setText("100");
        // With an objective and a length entered, OK is expected to finish the screen with a
        // result.
        settings.findViewById(R.id.ok).performClick();
        assertTrue(settings.isFinishing());
        // Hands the settings result to the create screen as onActivityResult would, and that is
        // what starts the save screen.
        shadowOf(create).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        Intent saveIntent = shadowOf(create).getNextStartedActivity();
        SaveCalibrationActivity save = Robolectric.buildActivity(SaveCalibrationActivity.class, saveIntent).setup().get();
        ((EditText) save.findViewById(R.id.calibration_name)).setText("Stage 100");
        save.findViewById(R.id.ok).performClick();
        assertTrue(save.isFinishing());

        CalibrationInfo info = api.getCalibration(app);
        assertEquals("Stage 100", info.getName());
        assertEquals("10X", info.getObject());
        assertEquals("\u00b5m", info.getUnit());
        // Width and height come from the image, which is 300 x 200 px.
        assertEquals("300", info.getWidth());
        assertEquals("200", info.getHeight());
        // 100 µm over a circle 100 px across (one pixel either way for the anti-aliased edge)
        assertEquals(1.0f, Float.parseFloat(info.getPixX()), 0.011f);
        assertEquals(1.0f, Float.parseFloat(info.getPixY()), 0.011f);
        // Saving with 10X also sets the stored objective magnification to 10.
        assertEquals(10f, ObjectiveXStore.getObjectiveX(), 0f);
    }

    @Test
    public void failedRunShowsCalibrateFailedAndInvertingFindsABrightCircle() throws Exception {
        CreateCalibrationActivity create = openCreate(imageFile("blank.png", false));
        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        // A plain white image has no circle, so the run ends in a toast and no screen is started.
        assertNull(runUntilStarted(create));
        assertEquals(app.getString(R.string.calibrate_failed), ShadowToast.getTextOfLatestToast());

        // a photo of a bright circle on black: imported, it fails as it is and works inverted
        Bitmap bright = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bright);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(150, 100, 40, paint);
        File file = new File(app.getCacheDir(), "bright.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bright.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The import item asks for an image with startActivityForResult; answering with a file URI
        // loads bright.png in place of the blank image.
        shadowOf(create).clickMenuItem(R.id.menu_import);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));

        // Cleared so that the toast checked next comes from this run and not the earlier failure.
        // runUntilStarted also stops on any toast, so a stale one would end it at once.
        ShadowToast.reset();
        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        assertNull(runUntilStarted(create));
        assertEquals(app.getString(R.string.calibrate_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(create).clickMenuItem(R.id.menu_inverse);
        // Inverting has no result to wait for, so the test simply gives it about a second of
        // main-looper turns.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(create).clickMenuItem(R.id.menu_calibration);
        Intent settingsIntent = runUntilStarted(create);
        assertNotNull(settingsIntent);
        assertEquals(CalibrationSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
    }

    @Test
    public void incompleteInputSavesNothing() {
        // Built without an intent extra; pressing OK with the fields left empty must keep the
        // screen open.
        CalibrationSettingsActivity settings = Robolectric.buildActivity(CalibrationSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ok).performClick();
        assertFalse(settings.isFinishing());

        CaliBeen info = new CaliBeen();
        info.setObject("10X");
        info.setPixX("1.00000");
        info.setPixY("1.00000");
        Intent intent = new Intent(app, SaveCalibrationActivity.class);
        intent.putExtra("ccom.lanreno.digilab.activity.SaveCalibrationActivity", info);
        // The calibration given has an objective and pixel sizes but no name, so the empty name
        // alone has to stop the save.
        SaveCalibrationActivity save = Robolectric.buildActivity(SaveCalibrationActivity.class, intent).setup().get();
        ((EditText) save.findViewById(R.id.calibration_name)).setText("");
        save.findViewById(R.id.ok).performClick();
        assertFalse(save.isFinishing());
        // Nothing was stored, so the current calibration is still the default one, named Default.
        assertEquals("Default", api.getCalibration(app).getName());
    }

    @Test
    public void choosingInTheListMakesACalibrationCurrent() {
        CalibrationDao dao = new CalibrationDao(app);
        CaliBeen first = new CaliBeen();
        first.setName("first");
        first.setObject("4X");
        dao.insert(first);
        CaliBeen second = new CaliBeen();
        second.setName("second");
        second.setObject("40X");
        // Marked selected, so second is the current calibration once inserted, as the next check
        // confirms.
        second.setSelected("true");
        dao.insert(second);
        dao.close();
        assertEquals("second", api.getCalibration(app).getName());

        api.toCalibrationList(app);
        CalibrationListActivity list = Robolectric.buildActivity(CalibrationListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.calibration_list);
        // The default calibration comes first.
        assertEquals(3, listView.getCount());
        // Position 0 is the default row, so first is at 1 and second, checked as current, is at 2.
        assertEquals(2, listView.getCheckedItemPosition());
        shadowOf(listView).performItemClick(1);

        assertEquals("first", api.getCalibration(app).getName());
        // Choosing 4X sets the stored magnification to 4.
        assertEquals(4f, ObjectiveXStore.getObjectiveX(), 0f);
    }

    @Test
    public void noCurrentCalibrationGivesNullAndASaveScreenWithoutOneCloses() {
        CalibrationDao dao = new CalibrationDao(app);
        // An id of -1 leaves no row current, so getCalibration answers null.
        dao.setCurrent(-1);
        dao.close();
        assertNull(api.getCalibration(app));

        // Without the calibration extra, the save screen must get through setup and destroy
        // without throwing.
        Robolectric.buildActivity(SaveCalibrationActivity.class).setup().destroy();
    }
}
