/*
 * Robolectric tests that drive the LAN camera scanner the way the app opens it, and check what
 * ends up as the current camera. setUp grants camera and location, adds a fake back camera, and
 * fakes a Wi-Fi connection to "Lab-51" at loopback. openScanner builds
 * CameraDeviceScannerActivity, takes the intent it started for a result, and builds the scanner
 * from that same intent. Each test then feeds the scanner a preview frame or a raw string and
 * polls with waitFor until it finishes. It hands the result back with returnResult and reads the
 * current CamDevice from ComponentManager. Other tests cover the scanner's network callback, the
 * auto finder's timeout broadcast and the QR code generator.
 */
package com.lanreno.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.flyco.dialog.d.b_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.panthera.activity.CameraDeviceScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanrenoDeviceScannerActivityTest {

    private Application app;
    private WifiManager wifi;
    /**
     * Every scanner controller a test builds, so tearDown can close it; a test that closes one
     * itself removes it from here first, so it is not closed twice.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Configured before any activity is built, because the tests read the saved camera back
        // through this same camera device API.
        ComponentManager.getInstance().getCameraDeviceApi().configDatabase("scan-test.db");

        // Robolectric then reports these permissions as granted, and GPS as enabled, to whatever
        // code checks them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing; QRCodeView.B() looks for a back camera among
        // Camera.getNumberOfCameras() and opens it, so without this no camera is found.
        ShadowCamera.addCameraInfo(0, back);

        // On the network "Lab-51", at loopback: a student camera's address is 127.0.0.(100 + no).
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo gives UTF-8 SSIDs wrapped in double quotes, so the quotes are part of the
        // value.
        shadowOf(info).setSSID("\"Lab-51\"");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Goes through pause, stop and destroy because the controllers were left resumed by
            // setup().
            controller.pause().stop().destroy();
        }
    }

    /** The scanner as the main menu's QR entry starts it, through CameraDeviceScannerActivity. */
    private LanrenoDeviceScannerActivity openScanner(CameraDeviceScannerActivity[] caller) {
        ActivityController<CameraDeviceScannerActivity> callerController =
                Robolectric.buildActivity(CameraDeviceScannerActivity.class).setup();
        caller[0] = callerController.get();
        Intent intent = shadowOf(caller[0]).getNextStartedActivityForResult().intent;
        ActivityController<LanrenoDeviceScannerActivity> controller =
                Robolectric.buildActivity(LanrenoDeviceScannerActivity.class, intent).setup();
        started.add(controller);
        // Runs main-thread work the scanner posted during setup before the test continues.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then polls up to 200 times at 50 ms, about 10 s in all,
        // idling the main looper each round. The looper is idled because results from other
        // threads are posted there. On timeout it simply returns, so the assertions that follow
        // report the failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Hands the scanner's result back to the activity that asked for it. */
    private static void returnResult(CameraDeviceScannerActivity caller, Activity scanner) {
        ShadowActivity shadow = shadowOf(scanner);
        // receiveResult finds the request code the caller used for this intent and delivers the
        // scanner's result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(scanner.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** An NV21 preview frame showing the code in the middle of a white field. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        // The code takes half the shorter side and is centred. For example, a 640x480 preview
        // gives side 240, with the code at x 200..439 and y 120..359.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a width*height luma plane followed by width*height/2 interleaved chroma
        // bytes. Filling with 128 leaves the chroma neutral, and the loop below overwrites only
        // the luma plane.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - side) / 2;
                int cy = y - (height - side) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // Luma 0 for a dark module and 255 everywhere else, giving a white field around
                // the code.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aScannedJsonCodeForTheConnectedNetworkBecomesTheCurrentCamera() throws Exception {
        CameraDeviceScannerActivity[] caller = new CameraDeviceScannerActivity[1];
        final LanrenoDeviceScannerActivity scanner = openScanner(caller);

        // Reads the protected mCamera of the scanning view, which is only non-null once the
        // scanner has opened the camera during setup.
        Camera camera = ReflectionHelpers.getField(scanner.findViewById(R.id.zxingview), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Calls the callback installed with setPreviewCallback, that is QRCodeView.onPreviewFrame.
        // It decodes on its own thread and posts the text to the main looper, which is why the
        // test waits next.
        shadowOf(camera).invokePreviewCallback(frameOf(
                "{\"device\":\"Bench\",\"ip\":\"127.0.0.9\",\"ssid\":\"Lab-51\",\"port\":8089}",
                size.width, size.height));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        returnResult(caller[0], scanner);
        CamDevice current = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
        assertEquals("Bench", current.getName());
        assertEquals("127.0.0.9", current.getIp());
        assertEquals(8089, current.getPort());
        // The scanned JSON gives name, ip and port directly; the test also expects type 1 for a
        // camera scanned this way.
        assertEquals(1, current.getType());
        // The caller finishes once it has handled the scanner's OK result.
        assertTrue(caller[0].isFinishing());
    }

    @Test
    public void returningToTheScannerKeepsOneNetworkRequest() {
        openScanner(new CameraDeviceScannerActivity[1]);
        // Two pause/resume cycles must still leave exactly one registered network callback; after
        // destroy, none may remain.
        started.get(0).pause().resume().pause().resume();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // Removed from started before closing it here, so tearDown does not close it a second
        // time.
        started.remove(0).pause().stop().destroy();
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void aRawSsidOutOfReachIsLookedForOnTheNetwork() throws Exception {
        // The camera of student 51 answers at 127.0.0.151 with a name that holds the code.
        final ServerSocket server = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.151"));
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body = "{\"name\":\"Lab-77 microscope\"}".getBytes();
                // Answers every connection with the same HTTP/1.0 200 reply after one read of at
                // most 4096 request bytes. accept() throws once the socket is closed in the
                // finally block, which ends the thread.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                        out.write(body);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        serverThread.start();
        try {
            CameraDeviceScannerActivity[] caller = new CameraDeviceScannerActivity[1];
            final LanrenoDeviceScannerActivity scanner = openScanner(caller);
            // Calls the delegate method directly, skipping the camera. "Lab-77" is neither JSON
            // nor the connected SSID, so the scanner has to search the network.
            scanner.onScanQRCodeSuccess("Lab-77");
            // A dialog is already showing while that search runs.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return scanner.isFinishing();
                }
            });

            returnResult(caller[0], scanner);
            CamDevice current = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
            assertEquals("Stu51", current.getName());
            assertEquals("127.0.0.151", current.getIp());
            assertEquals(8080, current.getPort());
        } finally {
            server.close();
            // Bounded join so a thread stuck in accept or read cannot hang the test.
            serverThread.join(2000);
        }
    }

    @Test
    public void aRawSsidEndsInTheConnectedCameraOrTheNoDeviceDialog() {
        CameraDeviceScannerActivity[] caller = new CameraDeviceScannerActivity[1];
        LanrenoDeviceScannerActivity scanner = openScanner(caller);
        scanner.onScanQRCodeSuccess("Lab-51");
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("Stu51", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_NAME));
        assertEquals("127.0.0.151", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_IP));

        // With Wi-Fi off, an SSID that is not the connected one leads to the no-device dialog
        // instead.
        wifi.setWifiEnabled(false);
        scanner = openScanner(caller);
        scanner.onScanQRCodeSuccess("Lab-77");
        ShadowLooper.idleMainLooper();
        b_2 dialog = (b_2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The left button cancels the scan.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // Walks the dialog's own layout: the content view's first child, then that child's last
        // child as the button row. Any change to the dialog's layout breaks this lookup.
        ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        buttons.getChildAt(0).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    @Test
    public void theFinderReportsTheTimeoutAndNothingOnceStopped() throws Exception {
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // The cast to AutoFinderApiImpl is needed only for getSearchFilter(), the action its
        // broadcasts use.
        AutoFinderApiImpl finder = (AutoFinderApiImpl) ComponentManager.getInstance().getAutoFinderApi();
        app.registerReceiver(receiver, new IntentFilter(finder.getSearchFilter()));

        // Starts and immediately stops a search. It then sleeps 1.5 s and runs the main looper,
        // expecting no broadcast from the stopped search.
        finder.startSearching(1);
        finder.stopSearching();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());

        finder.startSearching(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !received.isEmpty();
            }
        });
        // An unstopped search sends exactly one broadcast, whose TIMEOUT extra equals the 1 passed
        // to startSearching.
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getIntExtra("TIMEOUT", 0));
    }

    @Test
    public void createQRCodeMakesACodeThatReadsBack() throws Exception {
        String text = "{\"device\":\"Bench\",\"ip\":\"127.0.0.9\",\"ssid\":\"Lab-51\",\"port\":8089}";
        Bitmap bitmap = ComponentManager.getInstance().getQrCodeScanApi().createQRCode(text, 300);

        int[] pixels = new int[300 * 300];
        // Copies the bitmap's ARGB pixels row by row, with stride 300, for zxing's
        // RGBLuminanceSource.
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        // decode() throws if no code is found, so an unreadable image fails the test with an
        // exception rather than the assertion.
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
