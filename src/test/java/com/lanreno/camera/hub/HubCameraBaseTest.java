/*
 * Checks how HubCameraBase gates parameters. A recording subclass queues every onStart and
 * onParamChanged call it gets, and the test reads that queue with a timed poll, so events
 * delivered on another thread are still seen in order.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.Camera2;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HubCameraBaseTest {

    /** A hub that writes down what reaches it. */
    private static class RecordingHub extends HubCameraBase {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        protected void onStart() {
            events.add("start");
        }

        @Override
        protected void onParamChanged(int id, float value) {
            events.add(id + "=" + value);
        }

        @Override
        public void bindCamera(Camera2 camera) {
        }

        @Override
        public void setHubParam(float value, Object type) {
        }
    }

    private static String next(RecordingHub hub) throws InterruptedException {
        return hub.events.poll(2, TimeUnit.SECONDS);
    }

    @Test
    public void parametersPassToTheSubclassOnlyWhileStartedAndOnlyWhenChanged() throws Exception {
        RecordingHub hub = new RecordingHub();
        // This value is set before start, so it must never reach onParamChanged; the first queued
        // event is therefore "start".
        hub.setParam(4101, 10f);

        hub.start();
        // A second start must not call onStart again; if it did, a second "start" would appear
        // where the 4101 event is expected.
        hub.start();
        assertEquals("start", next(hub));
        hub.setParam(4101, 20f);
        // Repeating the same value for 4101 queues nothing, while another id with the same value
        // still passes, so change tracking is kept per id.
        hub.setParam(4101, 20f);
        hub.setParam(4111, 20f);
        assertEquals("4101=20.0", next(hub));
        assertEquals("4111=20.0", next(hub));

        hub.stop();
        hub.setParam(4101, 30f);
        // After stop, a changed value produces no event within 200 ms.
        assertNull(hub.events.poll(200, TimeUnit.MILLISECONDS));
    }
}
