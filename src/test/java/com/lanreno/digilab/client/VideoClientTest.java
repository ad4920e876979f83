/*
 * Tests VideoClient against a TeacherServer on a free loopback port. Status and error callbacks
 * are pushed into blocking queues, so each assertion waits up to five seconds for the callback it
 * needs rather than assuming it has already come. The tests cover packets that keep their
 * boundaries, a dropped link, a listener attached after the status was first reported, and a port
 * where nothing listens. tearDown disconnects the client and then closes the server, whichever of
 * the two a test created.
 */
package com.lanreno.digilab.client;

import com.lanreno.digilab.client.listener.ConnectionListener;
import com.lanreno.digilab.client.listener.OnErrorListener;
import com.lanreno.sdk.server.TeacherServer;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class VideoClientTest {

    private TeacherServer mServer = null;
    private VideoClient mClient = null;
    /**
     * Holds every status the connection listener reports, in order; poll with a timeout blocks the
     * test thread until the next one arrives or five seconds pass.
     */
    private final BlockingQueue<Integer> mStatuses = new LinkedBlockingQueue<>();
    /**
     * Holds the error codes from OnErrorListener; the first test only needs one to arrive, the
     * last one checks that it is ERROR_CONNECT.
     */
    private final BlockingQueue<Integer> mErrors = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        // A field stays null when a test never sets it: aServerThatIsNotThereIsAnError has no
        // server.
        if (mClient != null) {
            mClient.disconnect();
        }
        if (mServer != null) {
            mServer.close();
        }
    }

    /**
     * Both listeners are attached before connect(), so no early status or error is missed. Storing
     * the client in mClient lets tearDown disconnect it.
     */
    private VideoClient client(int port) {
        mClient = new VideoClient("127.0.0.1", port);
        mClient.setChannel("videoForTeacher");
        mClient.setConnectionListener(new ConnectionListener() {
            @Override
            public void onStatusChanged(int status, String message) {
                mStatuses.add(status);
            }
        });
        mClient.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(int errorCode, String description) {
                mErrors.add(errorCode);
            }
        });
        return mClient;
    }

    @Test
    public void packetsReachTheTeacherServerAndALostLinkIsReported() throws Exception {
        // Port 0 binds any free port, and getPort returns the one actually bound.
        mServer = new TeacherServer(0);
        VideoClient client = client(mServer.getPort());
        client.connect();

        // Sending waits for the connected status first.
        assertEquals(Integer.valueOf(VideoClient.STATUS_TEACHER_CONNECTED), mStatuses.poll(5, TimeUnit.SECONDS));
        client.send(new byte[]{1, 2, 3});
        client.send(new byte[]{4});
        // Each poll returns one packet as sent, so {1, 2, 3} and {4} must arrive as two arrays and
        // in order, not merged.
        assertArrayEquals(new byte[]{1, 2, 3}, mServer.poll(5000));
        assertArrayEquals(new byte[]{4}, mServer.poll(5000));

        // Closing the server side must make the client report STATUS_TEACHER_LOST and raise some
        // error; the error code is not checked here.
        mServer.close();
        assertEquals(Integer.valueOf(VideoClient.STATUS_TEACHER_LOST), mStatuses.poll(5, TimeUnit.SECONDS));
        assertNotNull(mErrors.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aListenerSetAfterConnectIsToldTheStatusThatCameFirst() throws Exception {
        // the app's fragments set the listener after connect(), and the server may answer first
        mServer = new TeacherServer(0);
        // No listener is attached yet, so the connected status has nobody to be told.
        mClient = new VideoClient("127.0.0.1", mServer.getPort());
        mClient.connect();
        mClient.send(new byte[]{1});
        // Once the server holds the packet the link is up, and the sleep gives the client time to
        // report its status while it still has no listener.
        assertArrayEquals(new byte[]{1}, mServer.poll(5000));
        Thread.sleep(500);
        mClient.setConnectionListener(new ConnectionListener() {
            @Override
            public void onStatusChanged(int status, String message) {
                mStatuses.add(status);
            }
        });

        // The status arrives only because setting the listener replays the latest one.
        assertEquals(Integer.valueOf(VideoClient.STATUS_TEACHER_CONNECTED), mStatuses.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aServerThatIsNotThereIsAnError() throws Exception {
        // Binding port 0 and closing it again leaves a port number with nothing listening, so
        // connect() has to fail.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();

        client(port).connect();

        assertEquals(Integer.valueOf(VideoClient.ERROR_CONNECT), mErrors.poll(5, TimeUnit.SECONDS));
    }
}
