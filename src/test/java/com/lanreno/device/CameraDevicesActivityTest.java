/*
 * Drives CameraDevicesActivity and the CameraDeviceApi behind it under Robolectric, with the
 * device database placed in a temporary folder for each test. open starts the list screen from the
 * intent the api starts for a caller. list lays out the RecyclerView so its rows exist as views,
 * and clickSwipeButton and fillDialog act as the user on swipe menus and on the add or edit
 * dialog. stored reads the database through a fresh CameraDeviceDao. The tests cover adding,
 * editing, deleting and choosing devices, the fallback when the current device is deleted, a
 * refused bad port, and the api's name-keyed storage.
 */
package com.lanreno.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.device.db.CameraDeviceDao;
import com.lanreno.device.model.CameraDevice;
import com.lanreno.device.swipelist.SwipeListManager;
import com.lanreno.device.ui.CameraDeviceDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraDevicesActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private CameraDeviceApi api;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        api = ComponentManager.getInstance().getCameraDeviceApi();
        // Pointing the api at a new file in each test's temporary folder keeps every test's
        // devices apart.
        api.configDatabase("cameras.db", folder.getRoot().getPath());
    }

    private CameraDevicesActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The api starts the screen for a result with request code 7; the intent it started is
        // read back from the caller's shadow and used to build the real activity.
        api.toCameraDevices(caller, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CameraDevicesActivity activity = Robolectric.buildActivity(CameraDevicesActivity.class, intent)
                .setup().get();
        // Idling the main looper runs work the activity posted while starting, before the test
        // looks at it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // An explicit 480x800 measure and layout makes the RecyclerView create row views, which
        // getChildAt and findViewHolderForAdapterPosition rely on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Opens a row's right swipe menu, as a swipe does, and clicks its button at index. */
    private static void clickSwipeButton(Activity activity, int row, int index) {
        SwipeMenuLayout item = (SwipeMenuLayout) list(activity).getChildAt(row);
        ViewGroup menu = (ViewGroup) item.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // Scrolling by exactly the menu's width leaves the right menu fully open before its button
        // is clicked.
        item.scrollTo(menu.getWidth(), 0);
        menu.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void fillDialog(String name, String ip, String port) {
        // This reads the dialog shown last, so it must follow right after the action that opened
        // it; the port goes in as text, so a non-number can be tried.
        CameraDeviceDialog dialog = (CameraDeviceDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_name_edt)).setText(name);
        ((EditText) dialog.findViewById(R.id.device_ip_edt)).setText(ip);
        ((EditText) dialog.findViewById(R.id.device_port_edt)).setText(port);
        dialog.findViewById(R.id.device_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<CameraDevice> stored() {
        // Each call opens a new DAO to read what the activity has stored, and closes it so no
        // database stays open between checks.
        CameraDeviceDao dao = new CameraDeviceDao(app);
        List<CameraDevice> devices = dao.queryAll();
        dao.close();
        return devices;
    }

    @Test
    public void addEditDeleteAndSelectDevices() {
        // This device is stored before the screen opens, so it becomes row 0.
        api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        CameraDevicesActivity activity = open();

        shadowOf(activity).clickMenuItem(R.id.menu_add);
        fillDialog("Bench", "127.0.0.2", "8081");
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        fillDialog("Spare", "127.0.0.3", "8082");
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertEquals(3, stored().size());

        // Row 0 has no swipe menu; on the others, edit is button 0 and delete button 1.
        clickSwipeButton(activity, 1, 0);
        fillDialog("Bench 2", "127.0.0.4", "9000");
        // An edit keeps the device's place: the edited device is still second in storage.
        CameraDevice edited = stored().get(1);
        assertEquals("Bench 2", edited.getName());
        assertEquals("127.0.0.4", edited.getIp());
        assertEquals(9000, edited.getPort());

        // Button 1 on row 2 deletes Spare from both the list and the database.
        clickSwipeButton(activity, 2, 1);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(2, stored().size());

        // Clicking a row chooses that device: the activity finishes with RESULT_OK, returns the
        // device as a CamDevice under EXTRA_DATA, and makes it the api's current device.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CamDevice chosen = (CamDevice) shadowOf(activity).getResultIntent()
                .getSerializableExtra(CameraDevicesActivity.EXTRA_DATA);
        assertEquals("Bench 2", chosen.getName());
        CamDevice current = api.getCameraDevice();
        assertEquals(chosen.getId(), current.getId());
        assertEquals("127.0.0.4", current.getIp());
        assertEquals(9000, current.getPort());
    }

    @Test
    public void deletingTheCurrentDeviceClearsTheChoice() {
        api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        // newCameraDevice returns the stored device, and setCameraDevice then makes it current.
        api.setCameraDevice(api.newCameraDevice("Bench", "127.0.0.2", 8081, 1));
        assertEquals("Bench", api.getCameraDevice().getName());

        // Deleting row 1, the current device, leaves the api with the device named Demo and id 0,
        // not the other stored device.
        clickSwipeButton(open(), 1, 1);

        CamDevice current = api.getCameraDevice();
        assertEquals("Demo", current.getName());
        assertEquals(0, current.getId());
    }

    @Test
    public void aDialogWithABadPortStaysOpenAndStoresNothing() {
        CameraDevicesActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        // "80a" is not a number, so the OK click is refused: the dialog stays showing and nothing
        // is stored.
        fillDialog("Bench", "127.0.0.2", "80a");

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stored().isEmpty());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void theApiKeysDevicesByNameInTheConfiguredDatabase() {
        CamDevice first = api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        // A second device with the same name updates the first one's ip and port under the same id
        // instead of adding a row.
        CamDevice again = api.newCameraDevice("Wi-Fi Camera", "127.0.0.5", 8085, 1);
        assertTrue(new File(folder.getRoot(), "cameras.db").isFile());
        assertEquals(first.getId(), again.getId());
        assertEquals(1, api.queryCameraDevices().size());
        assertEquals("127.0.0.5", api.queryCameraDevice("Wi-Fi Camera").getIp());

        again.setIp("127.0.0.6");
        api.updateCameraDevice(again);
        assertEquals("127.0.0.6", api.queryCameraDevices().get(0).getIp());
        // Creating and updating devices makes none of them current, so the current id is not above
        // 0.
        assertFalse(api.getCameraDevice().getId() > 0);
    }

    @Test
    public void aNameWithNoStoredDeviceGivesNull() {
        api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        assertNull(api.queryCameraDevice("Bench"));
    }

    @Test
    public void theEditButtonWithNoEditListenerDeletesNothing() {
        api.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1);
        api.newCameraDevice("Bench", "127.0.0.2", 8081, 1);
        CameraDevicesActivity activity = open();
        ((SwipeListManager<?>) ReflectionHelpers.getField(activity, "mSuperRecycler")).setOnItemEditClickListener(null);

        clickSwipeButton(activity, 1, 0);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(2, stored().size());
    }
}
