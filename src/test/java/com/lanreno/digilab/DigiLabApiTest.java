/*
 * Tests the DigiLabApi from ComponentManager against a ClassroomService bound through
 * FromTheLauncher, checking what the service records: user name, student id and sent DataPackets.
 * setUp binds the service and connects the api, then idles the main looper before any call.
 * tearDown destroys the service. The tests cover login from the welcome screen and logout, the
 * camera address report, calls dropped while disconnected, a submitted experiment answered through
 * a teacher-server broadcast, and which broadcasts count as that answer.
 */
package com.lanreno.digilab;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.digilab.service.LanrenoServiceProxy;
import com.lanreno.panthera.FromTheLauncher;
import com.lanreno.panthera.activity.WelcomeActivity;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.sdk.service.ClassroomService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DigiLabApiTest {

    private Application mApp;
    private ServiceController<ClassroomService> mController;
    private ClassroomService mService;
    private DigiLabApi mApi;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mController = FromTheLauncher.bindClassroomService(null);
        mService = mController.get();

        mApi = ComponentManager.getInstance().getDigiLabApi();

        mApi.connect();
        // Calls made before the connection is in place are dropped, as
        // callsWithoutTheServiceAreDropped shows, so the looper is idled here first.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    @Test
    public void theWelcomeLoginAndTheLogoutReachTheClassroomService() {
        // The welcome screen binds the service itself, as at the start.
        mApi.disconnect();
        StudentSettings.setName("Ann");
        StudentSettings.setStudentNo("42");
        // The launcher intent starts the screen as an app start does; idling four seconds of
        // looper time lets the work it schedules, including the login, run.
        Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Ann", mService.getUserName());
        assertEquals("42", mService.getStudentId());

        mApi.logout();
        assertNull(mService.getUserName());
    }

    @Test
    public void reportCameraIpReportsTheSelectedWifiCameraOnly() throws Exception {
        CameraDeviceApi devices = ComponentManager.getInstance().getCameraDeviceApi();
        devices.setCameraDevice(devices.newCameraDevice("Wi-Fi Camera", "127.0.0.1", 8080, 1));
        // One report sends a single CMD_REPORT_IP packet whose data is UTF-8 JSON with the ip, and
        // with the port as a string.
        DeviceUtils.reportCameraIp();

        List<DataPacket> packets = mService.getPackets();
        assertEquals(1, packets.size());
        assertEquals(LanrenoServiceProxy.CMD_REPORT_IP, packets.get(0).cmdType);
        JSONObject json = new JSONObject(new String(packets.get(0).data, Charset.forName("UTF-8")));
        assertEquals("127.0.0.1", json.getString("ip"));
        assertEquals("8080", json.getString("port"));

        devices.setCameraDevice(devices.newCameraDevice("USB Camera", "127.0.0.1", 8080, 2));
        // With the USB Camera device selected, the report sends nothing, so the packet count stays
        // at one.
        DeviceUtils.reportCameraIp();
        assertEquals(1, mService.getPackets().size());
    }

    @Test
    public void callsWithoutTheServiceAreDropped() {
        mApi.disconnect();
        assertFalse(mApi.isConnected());
        // While disconnected, neither call reaches the service: no user name is set and no packet
        // is sent.
        mApi.login("Ann", "42");
        mApi.acceptTeaching();
        assertNull(mService.getUserName());
        assertTrue(mService.getPackets().isEmpty());

        // Reconnecting and idling the looper restores delivery, so the next login arrives.
        mApi.connect();
        ShadowLooper.idleMainLooper();
        mApi.login("Bob", "7");
        assertEquals("Bob", mService.getUserName());
    }

    @Test
    public void aSubmittedExperimentIsAnsweredAsSuccessful() {
        final List<Intent> received = new ArrayList<>();
        // The receiver is registered through the api, and the service's answer to submitExperiment
        // reaches it once the main looper runs.
        mApi.registerTeacherServerLocalBroadcast(mApp, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        });

        mApi.submitExperiment(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 640, "cells", new byte[]{1, 2, 3});
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        // The answer the service sent back is accepted by submitExperimentSuccessful.
        assertTrue(mApi.submitExperimentSuccessful(received.get(0)));
    }

    @Test
    public void onlyAnExperimentAnswerCountsAsSuccess() {
        // Both intents carry the teacher-server action yet are rejected. One has
        // connectivity_Flags 2 and a packet built from 1; the other has a packet built from 2 and
        // no flag. The action alone is therefore not enough.
        Intent macro = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        macro.putExtra("connectivity_Flags", 2);
        macro.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(1, new byte[0]));
        assertFalse(mApi.submitExperimentSuccessful(macro));

        Intent noFlag = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        noFlag.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(2, new byte[0]));
        assertFalse(mApi.submitExperimentSuccessful(noFlag));
    }
}
