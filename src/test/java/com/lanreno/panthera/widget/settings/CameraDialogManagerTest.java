/*
 * Checks CameraDialogManager and the setting buttons that open its dialogs, for a local preview
 * camera and for network cameras talking to standIn, a local server. The server is started in
 * setUp and records the parameter posts and commands it receives. Camera replies arrive on
 * background threads, so tests poll with await, which idles the main looper between checks.
 * Messages the dialogs send to the screen are collected by a main-thread handler. The hub is
 * enabled in setUp, and the hub test relies on that starting state.
 */
package com.lanreno.panthera.widget.settings;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.hub.HubManager;
import com.lanreno.camera.preview.PreviewCamera;
import com.lanreno.camera.wifi.HttpCamera;
import com.lanreno.camera.wifi.SocketCamera;
import com.lanreno.panthera.R;
import com.lanreno.panthera.db.CameraPropertyRepository;
import com.lanreno.panthera.settings.CameraPropertiesSettings;
import com.lanreno.panthera.settings.HubSettings;
import com.lanreno.panthera.settings.ImageTransferSettings;
import com.lanreno.panthera.widget.CrossLineView;
import com.lanreno.panthera.widget.DateView;
import com.lanreno.panthera.widget.GridLineView;
import com.lanreno.panthera.widget.ImageSettingButtons;
import com.lanreno.panthera.widget.RulerOverlayManager;
import com.lanreno.panthera.widget.ScaleBarView;
import com.lanreno.standin.camera.StandInCamera;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraDialogManagerTest {

    /** A local camera that keeps what reaches it. */
    private static class LocalCamera extends PreviewCamera {
        /**
         * Each setParam call adds a "param=value" entry, in call order.
         */
        final List<String> params = new ArrayList<>();

        LocalCamera() {
            super("local", "", 0);
        }

        @Override
        public void setParam(float value, CameraParameter param) {
            params.add(param + "=" + value);
        }

        /**
         * Left empty so no capture reaches a real device.
         */
        @Override
        public void capture(SnapshotCallback snapshotCallBack) {
        }

        /**
         * Exposes the flip and mirror mode the dialog applied to this camera.
         */
        int combineMode() {
            return mCombineMode;
        }
    }

    private Activity activity;
    private StandInCamera standIn;
    private final List<Integer> messages = new ArrayList<>();
    /**
     * Keeps only msg.what for each message; entries appear only after the main looper is idled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme must be set before setup() creates the activity, so the dialogs inflate with
        // the app's theme attributes.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        standIn = new StandInCamera("127.0.0.1", 0, -1);
        standIn.start();
        // Every test starts with the hub enabled.
        HubManager.getInstance().enableHub();
    }

    @After
    public void tearDown() {
        // Null when setUp failed before the server was created.
        if (standIn != null) {
            standIn.stop();
        }
    }

    /**
     * The manager shows the dialog picked by flag, and idling lets the show finish, so the latest
     * dialog is the one just opened.
     */
    private Dialog show(Camera2 camera, int flag) {
        CameraDialogManager manager = new CameraDialogManager(activity, camera);
        manager.setHandler(handler);
        manager.setShowFlag(flag);
        manager.show();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the class name of the newest dialog, so a click that opens nothing returns the name
     * of the one opened before it.
     */
    private String clickAndName(View parent, int id) {
        parent.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getClass().getSimpleName();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to five seconds, failing with "timed out" when the deadline
        // passes; idling lets callbacks posted from camera threads run between checks.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void eachSettingButtonOpensItsDialog() {
        FrameLayout preview = new FrameLayout(activity);
        ImageSettingButtons buttons = new ImageSettingButtons(activity, null);
        // The manager finds the buttons by this id under the preview parent.
        buttons.setId(R.id.imageSettingBtns);
        preview.addView(buttons);
        View[] overlays = {new CrossLineView(activity, null), new GridLineView(activity, null), new ScaleBarView(activity, null), new DateView(activity, null)};
        int[] ids = {R.id.crosslineview, R.id.gridlineview, R.id.scalebarview, R.id.dateview};
        for (int i = 0; i < overlays.length; i++) {
            overlays[i].setId(ids[i]);
            preview.addView(overlays[i]);
        }
        RulerOverlayManager manager = new RulerOverlayManager(activity);
        // The buttons are bound first and the overlays second, both from the same parent.
        manager.bindSettingButtons(preview);
        manager.initRulerOverlay(preview);

        LocalCamera local = new LocalCamera();
        local.startPreview();
        // With a local camera, the camera setting and resolution buttons open the image size and
        // hub setting dialogs.
        manager.setCamera(local);
        assertEquals("PropertiesDialog", clickAndName(buttons, R.id.exposure_btn));
        assertEquals("FlipMirrorDialog", clickAndName(buttons, R.id.image_adjust_btn));
        assertEquals("ImageSizeDialog", clickAndName(buttons, R.id.camera_setting_btn));
        assertEquals("RulerSettingsDialog", clickAndName(buttons, R.id.ruler_btn));
        assertEquals("HubSettingDialog", clickAndName(buttons, R.id.resolution_btn));

        HttpCamera wifi = new HttpCamera("127.0.0.1", standIn.getPort());
        wifi.startPreview();
        manager.setCamera(wifi);
        // The same two buttons open different dialogs once a Wi-Fi camera is set.
        assertEquals("HubWhiteBalanceDialog", clickAndName(buttons, R.id.camera_setting_btn));
        assertEquals("HubInfoDialog", clickAndName(buttons, R.id.resolution_btn));
        // and on a device with no Wi-Fi network type
        Shadows.shadowOf(activity.getApplicationContext().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // Removing the Wi-Fi network info does not change which dialog opens.
        assertEquals("HubInfoDialog", clickAndName(buttons, R.id.resolution_btn));
        wifi.stopPreview();
    }

    @Test
    public void flipAndMirrorCombineForLocalCamerasOnly() {
        LocalCamera local = new LocalCamera();
        Dialog dialog = show(local, CameraDialogManager.FLAG_SHOW_IMAGE_TRANSFER);
        // The dialog has two check boxes: the first is flip and the second is mirror.
        CheckBox flip = first(dialog, CheckBox.class, 0);
        CheckBox mirror = first(dialog, CheckBox.class, 1);
        flip.performClick();
        assertEquals(ImageTransferSettings.MODE_FLIP, local.combineMode());
        mirror.performClick();
        assertEquals(ImageTransferSettings.MODE_MIRROR_FLIP, local.combineMode());
        flip.performClick();
        // Flip, then mirror, then flip again leaves only mirror.
        assertEquals(ImageTransferSettings.MODE_MIRROR, local.combineMode());
        ShadowLooper.idleMainLooper();
        // One message per click, in click order, delivered once the looper is idled.
        assertEquals(Arrays.asList(73, 75, 71), messages);

        // A Wi-Fi camera's choice is dropped: the stored mode stays as it was.
        Dialog wifiDialog = show(new HttpCamera("127.0.0.1", standIn.getPort()), CameraDialogManager.FLAG_SHOW_IMAGE_TRANSFER);
        // Clicks every touchable view of the Wi-Fi dialog, toggling both boxes.
        for (View v : wifiDialog.getWindow().getDecorView().getTouchables()) {
            v.performClick();
        }
        // Still MIRROR, the mode the local camera part left.
        assertEquals(ImageTransferSettings.MODE_MIRROR, ImageTransferSettings.getMode());
    }

    @Test
    public void hubSwitchTurnsTheHubOffAndTellsTheScreen() {
        Dialog dialog = show(new LocalCamera(), CameraDialogManager.FLAG_SHOW_HUB_SETTING);
        CheckBox hub = (CheckBox) dialog.findViewById(R.id.hub_cb);
        // Checked because setUp enabled the hub.
        assertTrue(hub.isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hub_network_layout).getVisibility());

        hub.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(HubManager.getInstance().isHubEnabled());
        assertFalse(HubSettings.isHubEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.hub_network_layout).getVisibility());
        // A single hub state message reaches the handler.
        assertEquals(Arrays.asList(HubSettings.MSG_HUB_STATE_CHANGED), messages);
    }

    @Test
    public void propertyChangesAndPresetsReachTheCamera() throws Exception {
        HttpCamera camera = new HttpCamera("127.0.0.1", standIn.getPort());
        final Dialog dialog = show(camera, CameraDialogManager.FLAG_SHOW_PREVIEW_PROPERTIES);
        // The sliders appear only after the camera's values are loaded, so the test waits for the
        // brightness slider, found by its tag.
        await(() -> dialog.getWindow().getDecorView().findViewWithTag(CameraParameter.Brightness) != null);

        // A tap on the brightness slider sends its new value to the camera.
        IndicatorSeekBar brightness = (IndicatorSeekBar) dialog.getWindow().getDecorView().findViewWithTag(CameraParameter.Brightness);
        assertEquals(128, brightness.getProgress());
        // A tap at a quarter of the width moves the slider away from 128.
        tap(brightness);
        final int value = brightness.getProgress();
        assertTrue(value != 128);
        await(() -> !standIn.getParamPosts().isEmpty());
        String post = standIn.getParamPosts().get(0);
        // The post carries the brightness parameter id and the new value written as a float, such
        // as "64.0".
        assertTrue(post, post.contains("\"id\":\"9963776\"") && post.contains("\"value\":\"" + (float) value + "\""));

        // Saved as a preset of Wi-Fi cameras, beside the default found on opening.
        first(dialog, EditText.class, 0).setText("mine");
        withText(dialog, activity.getString(R.string.save_preset)).performClick();
        assertEquals("mine", CameraPropertiesSettings.getCameraPropertiesName());
        CameraPropertyRepository repository = new CameraPropertyRepository();
        assertEquals(value, repository.findByName("mine").getBrightness());
        // The default preset holds the brightness of 128 read when the dialog opened.
        assertEquals(128, repository.findByName("default").getBrightness());

        // Choosing the default preset from the list sends its values again.
        withText(dialog, activity.getString(R.string.presets)).performClick();
        ShadowLooper.idleMainLooper();
        final Dialog list = ShadowDialog.getLatestDialog();
        await(() -> withText(list, "default") != null);
        withText(list, "default").performClick();
        // Choosing an entry closes the list.
        assertFalse(list.isShowing());
        assertEquals("default", CameraPropertiesSettings.getCameraPropertiesName());
        // A second post with 128.0 shows the default preset's values were sent to the camera
        // again.
        await(() -> standIn.getParamPosts().size() > 1 && standIn.getParamPosts().toString().contains("\"value\":\"128.0\""));
    }

    @Test
    public void whiteBalanceChangesReachASocketCamera() throws Exception {
        final Dialog dialog = show(new SocketCamera("127.0.0.1", standIn.getPort()), CameraDialogManager.FLAG_SHOW_WHITE_BALANCE);
        final CheckBox auto = (CheckBox) dialog.findViewById(R.id.cb_wb);
        // Auto white balance reads as on once the camera's state arrives, and while it is on the
        // red gain slider is disabled.
        await(() -> auto.isChecked());
        IndicatorSeekBar red = (IndicatorSeekBar) dialog.findViewById(R.id.seekbar_red_gain);
        assertFalse(red.isEnabled());

        // Turning auto off enables the red gain slider before it is tapped and sends the auto
        // value 0.
        auto.performClick();
        tap(red);
        // %f writes six decimal places, the same form the command uses.
        final String expected = "id=9963807&group=1&value=" + String.format("%f", (float) red.getProgress());
        // the two commands travel on their own threads: either may come first
        await(() -> standIn.getCommands().toString().contains(expected)
                && standIn.getCommands().toString().contains("id=9963788&group=1&value=0.000000"));
    }

    /**
     * Sends a press and a release at a quarter of the bar's width and 5 pixels down, 10 ms apart;
     * the bar must already have a width, or both land at x = 0.
     */
    private static void tap(View bar) {
        float x = bar.getWidth() * 0.25f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** The first touchable view of the type, e.g. the first of two switches or the only button. */
    private static <T extends View> T first(Dialog dialog, Class<T> type, int skip) {
        // skip counts down on each match, so skip 1 returns the second view of the type; returns
        // null if there are fewer matches.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (type.isInstance(v) && skip-- == 0) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** The view showing the text, or the row around it that takes the tap (the swipe list wraps rows). */
    private static View withText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        // Walks up from the view with the text to the nearest parent with a click listener, and
        // returns null if no view matched.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
