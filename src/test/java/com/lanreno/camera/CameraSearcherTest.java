package com.lanreno.camera;

import com.lanreno.camera.wifi.SnapshotHttpCamera;
import com.lanreno.camera.wifi.SocketCamera;
import com.lanreno.standin.camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraSearcherTest {
    private StandInCamera mStandIn;
    /**
     * Copy-on-write lists are used because the searcher's callbacks arrive on other threads while
     * the test thread polls and reads these lists.
     */
    private final List<Camera2> mFound = new CopyOnWriteArrayList<>();
    private final List<Integer> mRetries = new CopyOnWriteArrayList<>();

    private final CameraSearcher.SearchListener mListener = new CameraSearcher.SearchListener() {
        @Override
        public void onCameraFound(Camera2 camera) {
            mFound.add(camera);
        }

        @Override
        public void onSearchRetry(int count) {
            mRetries.add(count);
        }
    };

    @After
    public void tearDown() {
        // The searcher is a singleton, so a search left running would keep calling this listener
        // during later tests and change their counts.
        CameraSearcher.getInstance().stopSearch();
        if (mStandIn != null) {
            mStandIn.stop();
        }
    }

    @Test
    public void aCameraServingInputJsonIsASocketCameraFoundAtOnce() throws Exception {
        mStandIn = new StandInCamera("127.0.0.1", 0, -1);
        mStandIn.start();

        CameraSearcher.getInstance().startSearch("127.0.0.1", mStandIn.getPort(), mListener);

        Wait.waitFor("camera", () -> !mFound.isEmpty());
        assertTrue(mFound.get(0) instanceof SocketCamera);
        assertEquals(mStandIn.getPort(), mFound.get(0).getPort());
        assertTrue(mRetries.isEmpty());
    }

    @Test
    public void withoutInputJsonTheModelAtCameraPicksTheHttpCameraAfterOneRetry() throws Exception {
        mStandIn = new StandInCamera("127.0.0.1", 0, -1);
        mStandIn.setServeInputJson(false);
        mStandIn.setModel("PantheraCloud");
        mStandIn.start();

        CameraSearcher.getInstance().startSearch("127.0.0.1", mStandIn.getPort(), mListener);

        Wait.waitFor("camera", () -> !mFound.isEmpty());
        assertTrue(mFound.get(0) instanceof SnapshotHttpCamera);
        assertEquals(1, mRetries.size());
    }

    @Test
    public void withNothingListeningRetriesCountUpUntilStopped() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so probes to it find nothing listening and every attempt becomes a retry.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }

        CameraSearcher.getInstance().startSearch("127.0.0.1", port, mListener);
        // Waiting for more than ten retries makes sure the first eleven counts exist for the
        // ordered check below.
        Wait.waitFor("eleven retries", () -> mRetries.size() > 10);
        CameraSearcher.getInstance().stopSearch();
        // The first pause lets a probe already in flight finish before the count is taken; the
        // second pause then shows that no further retry arrives after stopSearch.
        Thread.sleep(200);
        int stoppedAt = mRetries.size();
        Thread.sleep(300);

        assertTrue(mFound.isEmpty());
        // Retry counts start at 1 and rise by one each time, with no gaps or repeats; here 1
        // through 11 are checked in order.
        for (int i = 0; i < 11; i++) {
            assertEquals(i + 1, (int) mRetries.get(i));
        }
        assertEquals(stoppedAt, mRetries.size());
    }

    @Test
    public void aSearchStartedAgainEndsTheProbesOfTheOneBefore() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        mStandIn = new StandInCamera("127.0.0.1", 0, -1);
        mStandIn.start();

        CameraSearcher.getInstance().startSearch("127.0.0.1", port, mListener);
        Wait.waitFor("a retry", () -> !mRetries.isEmpty());
        CameraSearcher.getInstance().stopSearch();
        CameraSearcher.getInstance().startSearch("127.0.0.1", mStandIn.getPort(), mListener);
        Wait.waitFor("camera", () -> !mFound.isEmpty());
        Thread.sleep(200);
        int retries = mRetries.size();
        Thread.sleep(300);

        assertEquals(retries, mRetries.size());
        assertEquals(1, mFound.size());
    }
}
