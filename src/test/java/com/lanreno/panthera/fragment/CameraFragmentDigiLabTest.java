package com.lanreno.panthera.fragment;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.utils.PreferenceUtils;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.media.decoder.StandInAvcEncoder;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.settings.MacroSwitchSettings;
import com.lanreno.panthera.widget.CameraView;
import com.lanreno.sdk.server.TeacherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentDigiLabTest {

    /**
     * Hosts CameraFragment in a BaseActivity with no views of its own.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        protected Fragment getContentFragment() {
            return CameraFragment.newInstance();
        }

        @Override
        protected void initView(View view) {
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private TeacherServer mServer = null;

    @Before
    public void setUp() throws Exception {
        // The server address points at this machine so that frames reach the local server.
        PreferenceUtils.putString(mApp, AppUtils.KEY_SERVER_ADDRESS, "127.0.0.1");
        // The encoder is sized to 352 x 288, the size the preview takes once the macro channel
        // opens.
        StandInAvcEncoder.install(352, 288);
        // CameraFragment's port: another test run on this machine may hold it for a while
        for (int i = 0; mServer == null; i++) {
            try {
                mServer = new TeacherServer(21003);
            } catch (BindException e) {
                // Up to 101 tries 200 ms apart, about 20 seconds in all, before the bind failure
                // is rethrown.
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.close();
        }
        // Macro state lives in MacroSwitchSettings, not in the activity, so it is reset here;
        // otherwise later tests would start with the channel open.
        MacroSwitchSettings.turnOffChannel();
        MacroSwitchSettings.updateBigScreen(0, 0);
    }

    private void sendMacro(String action) {
        Intent intent = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        intent.putExtra("connectivity_Flags", 2);
        // The JSON names the action and a 1920 x 1080 screen. It travels as UTF-8 bytes inside a
        // DataPacket extra, under the key the receiver reads.
        String json = "{\"item\":{\"action\":\"" + action + "\",\"width\":1920,\"height\":1080}}";
        intent.putExtra("com.lanreno.sdk.protocol.DataPacket",
                new DataPacket(1, json.getBytes(Charset.forName("UTF-8"))));
        mApp.sendBroadcast(intent);
        // Idling lets the registered receiver handle the broadcast before the caller checks state.
        ShadowLooper.idleMainLooper();
    }

    private ShadowCamera startPreview(HostActivity activity) {
        CameraView cameraView = activity.findViewById(R.id.camera);
        Camera.Parameters parameters = cameraView.getCamera().getParameters();
        // Adds 352 x 288 to the supported sizes, so the big-screen size is available alongside the
        // 320-wide size the preview starts at.
        Shadows.shadowOf(parameters).addSupportedPreviewSize(352, 288);
        cameraView.getCamera().setParameters(parameters);
        // Robolectric never creates the surface, so each holder callback is called by hand to
        // start the preview.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
        return Shadows.shadowOf(cameraView.getCamera());
    }

    @Test
    public void videoGoesToTheTeacherOnlyWhileTheMacroChannelIsOpen() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ShadowCamera camera = startPreview(activity);
        CameraView cameraView = activity.findViewById(R.id.camera);
        assertEquals(320, cameraView.getCameraSize().width);
        // An NV21 frame is width × height × 3/2 bytes: 320 × 240 gives 115200.
        byte[] frame = new byte[320 * 240 * 3 / 2];

        camera.invokePreviewCallback(frame);
        // Before the channel opens, nothing reaches the server within 300 ms.
        assertNull(mServer.poll(300));

        // The macro channel turns the preview to the big-screen size.
        sendMacro("open_channel");
        assertTrue(MacroSwitchSettings.isMacroOn());
        assertTrue(MacroSwitchSettings.isBigScreen());
        assertEquals(352, cameraView.getCameraSize().width);
        assertEquals(288, cameraView.getCameraSize().height);

        // 352 × 288 × 3/2 = 152064 bytes at the new size.
        frame = new byte[352 * 288 * 3 / 2];
        camera.invokePreviewCallback(frame);
        // The poll allows up to five seconds for the encoded packet to arrive.
        byte[] packet = mServer.poll(5000);
        assertNotNull(packet);
        ByteBuffer header = ByteBuffer.wrap(packet);
        // The packet starts with width and height as big-endian ints, ByteBuffer's default order.
        assertEquals(352, header.getInt());
        assertEquals(288, header.getInt());

        sendMacro("close_channel");
        assertFalse(MacroSwitchSettings.isMacroOn());
        camera.invokePreviewCallback(frame);
        // After close_channel the same frame produces nothing.
        assertNull(mServer.poll(300));
    }
}
