package com.lanreno.panthera.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.EmptyCameraDeviceApi;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.service.LanrenoServiceProxy;
import com.lanreno.sdk.service.ClassroomService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.Charset;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportCameraIpTest {

    private ClassroomService mService;
    private final CamDevice mCamera = new CamDevice();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(ClassroomService.class);
        Intent bind = new Intent(LanrenoServiceProxy.ACTION_BIND).setPackage(app.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ClassroomService.class), mService.onBind(bind));
        ComponentManager.getInstance().getDigiLabApi().connect();
        ShadowLooper.idleMainLooper();

        ComponentManager.getInstance().setCameraDeviceApi(new EmptyCameraDeviceApi() {
            @Override
            public CamDevice getCameraDevice() {
                return mCamera;
            }
        });
    }

    @After
    public void tearDown() {
        ComponentManager.getInstance().setCameraDeviceApi(new EmptyCameraDeviceApi());
    }

    @Test
    public void reportsTheSelectedWifiCameraOnly() throws Exception {
        mCamera.setIp("127.0.0.1");
        mCamera.setPort(8080);
        mCamera.setType(1);

        DeviceUtils.reportCameraIp();

        List<DataPacket> packets = mService.getPackets();
        assertEquals(1, packets.size());
        assertEquals(LanrenoServiceProxy.CMD_REPORT_IP, packets.get(0).cmdType);
        JSONObject json = new JSONObject(new String(packets.get(0).data, Charset.forName("UTF-8")));
        assertEquals("127.0.0.1", json.getString("ip"));
        assertEquals("8080", json.getString("port"));

        mCamera.setType(2);
        DeviceUtils.reportCameraIp();
        assertEquals(1, mService.getPackets().size());
    }
}
