package com.lanreno.camera.wifi;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.Wait;
import com.lanreno.standin.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketCameraTest {
    /**
     * Only broadcasts with this action are read for a Microscope under Microscope.EXTRA; any other
     * broadcasts the application recorded are skipped.
     */
    private static final String ACTION = "com.lanreno.sdk.microscope.state";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private StandInCamera mStandIn;
    private SocketCamera mCamera;

    @Before
    public void setUp() throws Exception {
        mStandIn = new StandInCamera("127.0.0.1", 0, -1);
        mStandIn.start();
        mCamera = new SocketCamera("127.0.0.1", mStandIn.getPort());
    }

    @After
    public void tearDown() {
        mCamera.stopPreview();
        mStandIn.stop();
    }

    private List<Microscope> broadcastStates() {
        List<Microscope> states = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(mApp).getBroadcastIntents()) {
            if (ACTION.equals(intent.getAction())) {
                states.add((Microscope) intent.getParcelableExtra(Microscope.EXTRA));
            }
        }
        return states;
    }

    @Test
    public void parseStatusReadsSeqNoAndMcuStatusAndSendsOnlyChanges() throws Exception {
        int closedPort;
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        // startPreview makes the state that parseStatus fills; here no stream comes in.
        mCamera = new SocketCamera("127.0.0.1", closedPort);
        // The application context given here is what the camera broadcasts through, and
        // broadcastStates reads those broadcasts back from its shadow.
        mCamera.setContext(mApp);
        mCamera.startPreview();
        mCamera.stopPreview();

        // Text without both a numeric SeqNo and an MCU-status returns true and sends nothing.
        assertTrue(mCamera.parseStatus("Content-Length: 3\r\n"));
        assertTrue(mCamera.parseStatus("SeqNo: 12"));
        assertTrue(mCamera.parseStatus("SeqNo: x\r\n"));
        // Each text with an MCU-status returns false. Only "2.75.9" yields a broadcast, with
        // objective lens 2 and light intensity 75. "2.75" under a new SeqNo carries the same
        // values and sends nothing. The single field "3" sends nothing either.
        assertFalse(mCamera.parseStatus("SeqNo: 12\r\nMCU-status: 2.75.9\r\n"));
        assertFalse(mCamera.parseStatus("SeqNo: 13\r\nMCU-status: 2.75\r\n"));
        assertFalse(mCamera.parseStatus("SeqNo: 14\r\nMCU-status: 3\r\n"));

        List<Microscope> states = broadcastStates();
        assertEquals(1, states.size());
        assertEquals(2, states.get(0).objectiveLens);
        assertEquals(75, states.get(0).lightIntensity);
    }

    @Test
    public void setParamSendsACommandInItsGroupAndCaptureTakesASnapshot() throws Exception {
        mCamera.setParam(1.5f, CameraParameter.Brightness);
        mCamera.setParam(2, CameraParameter.Resolution);
        final Bitmap[] captured = new Bitmap[1];
        mCamera.capture(new Camera2.SnapshotCallback() {
            @Override
            public void onCapture(Bitmap bitmap) {
                captured[0] = bitmap;
            }
        });

        // Both commands and the snapshot arrive on other threads, so one wait covers all three;
        // contains checks each command wherever it stands in the list.
        Wait.waitFor("commands and snapshot", () -> mStandIn.getCommands().size() == 2 && captured[0] != null);
        // A command is a query string holding the parameter's id, its group and its value with six
        // decimals: Brightness 1.5 goes out in group 1, Resolution 2 in group 2.
        assertTrue(mStandIn.getCommands().contains("action=command&dest=0&plugin=0&id=9963776&group=1&value=1.500000"));
        assertTrue(mStandIn.getCommands().contains("action=command&dest=0&plugin=0&id=1&group=2&value=2.000000"));
        assertNotNull(captured[0]);
    }

    @Test
    public void aCommandValueKeepsItsDecimalPointWhereTheLocaleWritesAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the German locale, default number formatting writes a decimal comma. The command
        // must still read 1.500000, and the finally block restores the old default for the tests
        // that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            mCamera.setParam(1.5f, CameraParameter.Contrast);
            Wait.waitFor("command", () -> mStandIn.getCommands().size() == 1);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(mStandIn.getCommands().get(0).endsWith("&group=1&value=1.500000"));
    }

    @Test
    public void stoppingThePreviewClosesTheStatusConnection() throws Exception {
        // The status socket is port 8088 of the camera's address: another run may hold it a while.
        ServerSocket status = null;
        // Binding is retried every 200 ms up to 100 times, about twenty seconds, before the test
        // fails.
        for (int i = 0; status == null; i++) {
            try {
                status = new ServerSocket(8088, 1, InetAddress.getByName("127.0.0.131"));
            } catch (BindException e) {
                assertTrue("port 8088 stays taken", i < 100);
                Thread.sleep(200);
            }
        }
        try (ServerSocket server = status) {
            // The camera is created on the listener's address, so its status connection on port
            // 8088 comes to this server socket.
            mCamera = new SocketCamera("127.0.0.131", mStandIn.getPort());
            mCamera.startPreview();
            server.setSoTimeout(10000);
            // accept returns once startPreview has opened the status connection; the 10 s timeout
            // fails the test if that never happens.
            Socket client = server.accept();
            mCamera.stopPreview();
            client.setSoTimeout(4000);
            // A read of -1 means the camera closed its side; the 4 s timeout turns a connection
            // left open into an exception instead of a hang.
            assertEquals(-1, client.getInputStream().read());
        }
    }
}
